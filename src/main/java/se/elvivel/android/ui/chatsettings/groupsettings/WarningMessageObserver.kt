/*
 * Shows a warning as an alert dialog with the message's title and text; no buttons are set here.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.appcompat.app.AlertDialog

internal class WarningMessageObserver(
    private val activity: GroupSettingsActivity,
) : (WarningMessage) -> Unit {
    override fun invoke(message: WarningMessage) {
        with(AlertDialog.Builder(activity)) {
            setTitle(message.title)
            setMessage(message.text)
            show()
        }
    }
}
