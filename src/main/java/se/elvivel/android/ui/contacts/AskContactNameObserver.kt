/*
 * Asks the user to name the contact for a phone number, then creates a chat with that contact and
 * closes the dialog when creation calls back.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.ui.chatcreation.ChatCreationViewModel
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.util.extensions.showAddContactDialogWithDefaults

class AskContactNameObserver(
    val activity: ContactsActivity,
) : (ChatCreationViewModel.AskContactNameData) -> Unit {
    override fun invoke(data: ChatCreationViewModel.AskContactNameData) {
        // The same cleaned phone number goes to both the dialog and createChatWithContact, so both
        // use one form of the number.
        activity.showAddContactDialogWithDefaults(
            true,
            data.phoneNumber.cleanPhoneNumber,
        ) { sendInvite: Boolean, username: String, dialog: ImageDialog ->
            activity.viewModel.createChatWithContact(
                data.phoneNumber.cleanPhoneNumber,
                username,
                sendInvite,
            ) { dialog.dismiss() }
            // Ending with Unit makes Unit the lambda's value, whatever the last call returns.
            Unit
        }
    }
}
