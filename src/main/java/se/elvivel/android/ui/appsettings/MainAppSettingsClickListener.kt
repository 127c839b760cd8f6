/*
 * Turns clicks on the main settings screen into one-shot events on the fragment's view model,
 * which observers then act on; the listener only posts and does no UI work itself.
 */
package se.elvivel.android.ui.appsettings

import android.view.View
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.app.LocaleUtils

class MainAppSettingsClickListener(
    private val fragment: MainAppSettingsFragment,
    private val target: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Target 0 opens language selection; every other target opens the theme picker.
        when (target) {
            0 -> {
                // The locale list is fetched at click time, so each event carries the supported
                // set as it is at that moment.
                fragment.viewModel.supportedLocales.postEvent(LocaleUtils.getSupportedLocales())
            }
            1 -> {
                fragment.viewModel.themeClicked.postUnitEvent()
            }
            else -> {
                fragment.viewModel.themeClicked.postUnitEvent()
            }
        }
    }
}
