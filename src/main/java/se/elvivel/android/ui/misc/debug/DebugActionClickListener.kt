/*
 * Action 0 toggles the debug options panel; any other value writes an empty string to the forced
 * SIM country ISO preference.
 */
package se.elvivel.android.ui.misc.debug

import android.view.View

class DebugActionClickListener(private val activity: DebugActivityV2, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.toggleOptionsVisibility()
            else -> activity.simCardModule.appPrefs.putDebugString(
                "sim_forced_country_iso", ""
            )
        }
    }
}
