package se.elvivel.android.ui.appsettings

import android.view.View
import se.mitarix.utils.livedata.postUnitEvent

class MainAppSettingsClickListener(
    private val fragment: MainAppSettingsFragment,
    private val target: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Target 0 opens language selection; every other target posts customization.
        when (target) {
            0 -> {
                fragment.viewModel.changeLanguage.postUnitEvent()
            }
            1 -> {
                fragment.viewModel.customization.postUnitEvent()
            }
            else -> {
                fragment.viewModel.customization.postUnitEvent()
            }
        }
    }
}
