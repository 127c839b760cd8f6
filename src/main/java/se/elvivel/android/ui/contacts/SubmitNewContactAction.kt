/*
 * Handles submit in the add-contact dialog: a blank username posts an error event and keeps the
 * dialog open; otherwise the contact is submitted under the stored id and the dialog closes.
 */
package se.elvivel.android.ui.contacts

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.ui.chatcreation.ImageDialog

class SubmitNewContactAction(
    val activity: ContactsActivity,
    val id: String,
) : (Boolean, String, ImageDialog) -> Unit {
    override fun invoke(
        sendInvite: Boolean,
        username: String,
        dialog: ImageDialog,
    ) {
        val viewModel = activity.viewModel
        // isBlank also counts a whitespace-only name such as three spaces as empty.
        if (username.isBlank()) {
            viewModel.errorMessage.postEvent(viewModel.resourceProvider.getString(R.string.error_enter_username),
            )
        } else {
            viewModel.submitNewContact(
                id,
                username,
            )
            dialog.dismiss()
        }
    }
}
