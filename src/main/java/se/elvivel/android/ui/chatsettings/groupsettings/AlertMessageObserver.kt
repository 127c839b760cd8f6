/*
 * Shows each received message string in an alert dialog on the group settings activity.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.showAlertDialog

internal class AlertMessageObserver(
    private val activity: GroupSettingsActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showAlertDialog(message)
    }
}
