package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.ui.chatcreation.AddUserFailArrayAdapter
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.android.util.extensions.showAddUserFailDialog

internal class AddUserFailDialogObserver(
    private val activity: GroupSettingsActivity,
) : (ChatCreationWarningMessage) -> Unit {
    /**
     * Each failed user is listed through the adapter; the message's action runs on OK (a message
     * without one only closes the dialog).
     */
    override fun invoke(message: ChatCreationWarningMessage) {
        activity.showAddUserFailDialog(
            AddUserFailArrayAdapter(activity, message.messages),
            message.action ?: {},
        )
    }
}
