/*
 * Builds the version label by appending the configured server environment to the build name, and
 * publishes it through appVersion; openDebugEvent carries requests to open the debug screen.
 */
package se.elvivel.android.ui.appsettings.appinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.BuildValues
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.util.extensions.isNotNullOrBlank

class AppInfoViewModel(
	private val repository: AppConfigSyncRepository
) : ViewModel() {

	val appVersion = MutableLiveData<String>()
	val openDebugEvent = MutableEventUnitLiveData()

	fun loadAppVersion() {
		viewModelScope.launch {
			val version = BuildValues.buildName
			// Falls back to "0" when the server environment setting is missing or blank
			val serverEnv = repository.getAppConfiguration().appSettings.settings["server_env"]
				?.value
				?.takeIf { it.isNotNullOrBlank() }
				?: "0"

			// There is no separator: build name 1.2 with server_env 3 gives 1.23, and a missing
			// setting gives 1.20.
			val s = "$version$serverEnv"

			// viewModelScope runs on the main thread, so value can be set directly.
			appVersion.value = s
		}
	}
}
