/*
 * Shows the given string resource as a long toast and then finishes the group settings activity.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.widget.Toast

internal class ToastAndFinishObserver(
    private val activity: GroupSettingsActivity,
) : (Int) -> Unit {
    override fun invoke(resource: Int) {
        Toast.makeText(
            activity,
            activity.getString(resource),
            Toast.LENGTH_LONG
        ).show()
        activity.finish()
    }
}
