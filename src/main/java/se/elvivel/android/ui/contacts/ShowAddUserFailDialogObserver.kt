/*
 * Shows a dialog that lists each add-user failure message through an array adapter, together with
 * the message's optional action.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.ui.chatcreation.AddUserFailArrayAdapter
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.android.util.extensions.showAddUserFailDialog

class ShowAddUserFailDialogObserver(
    val activity: ContactsActivity,
) : (ChatCreationWarningMessage) -> Unit {
    override fun invoke(message: ChatCreationWarningMessage) {
        val adapter = AddUserFailArrayAdapter(
            activity,
            message.messages,
        )
        // A missing action is replaced by an empty lambda, so the dialog always gets something it
        // can call.
        activity.showAddUserFailDialog(adapter, message.action ?: {})
    }
}
