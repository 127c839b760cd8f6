/*
 * Shows the app version label and lets it open the debug screen. Each non-null version from the
 * view model fills the text and starts collecting clicks on it. Filtered clicks post the view
 * model's openDebugEvent, and its observer starts DebugActivityV2. The toolbar and both observers
 * are set up before loadAppVersion is called at the end.
 */
package se.elvivel.android.ui.appsettings.appinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsAppinfoBinding
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment
import se.elvivel.android.ui.misc.debug.DebugActivityV2
import se.elvivel.android.util.extensions.clicks
import se.elvivel.android.util.extensions.filterFirstEvents

class AppInfoFragment : BaseAppSettingFragment(R.layout.fragment_appsettings_appinfo) {

	companion object {
		fun newInstance(): AppInfoFragment {
			return AppInfoFragment()
		}
	}

	private val viewModel by viewModel<AppInfoViewModel>()
	private val viewBinding by viewBinding(FragmentAppsettingsAppinfoBinding::bind)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewModel.appVersion.observe(viewLifecycleOwner, NotNullObserver {
			viewBinding.appVersion.text = it
			// Every version emission starts another click collection, tied to the fragment's
			// lifecycleScope rather than the view lifecycle.
			viewBinding.appVersion.clicks()
				.filterFirstEvents()
				.onEach {
					// Navigation goes through the view model's event instead of starting the
					// activity directly from the click.
					viewModel.openDebugEvent.postEmptyEvent()
				}
				.launchIn(lifecycleScope)
		})

		viewModel.openDebugEvent.observe(viewLifecycleOwner, EventObserver {
			requireActivity().run {
				startActivity(Intent(this, DebugActivityV2::class.java))
			}
		})

		setupToolbar(viewBinding.toolbar.toolbarView)

		viewModel.loadAppVersion()
	}
}
