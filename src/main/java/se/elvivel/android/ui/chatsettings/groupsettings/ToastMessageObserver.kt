/*
 * Shows each received message string as a toast on the group settings activity.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.showToast

internal class ToastMessageObserver(
    private val activity: GroupSettingsActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showToast(message)
    }
}
