/*
 * Holds the dependencies and three event streams used by DeleteAccountConfirmationActivity, which
 * reads these public fields directly and posts every event itself, so this view model has no logic
 * of its own.
 */
package se.elvivel.android.ui.appsettings.editaccount

import se.mitarix.utils.livedata.MutableEventLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.app.App
import se.elvivel.android.repository.AccountDeleteRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule

class DeleteAccountViewModel(
    val app: App,
    val stats: StatsModule,
    val repository: AccountDeleteRepository,
    val resources: ResourceProvider,
) : ViewModel() {
    val errorMessage = MutableEventLiveData<String>()
    val finishEvent = MutableEventLiveData<Unit>()
    val inputUnlocked = MutableEventLiveData<Boolean>()
}
