/*
 * Handles two click sources chosen by kind. Kind 0 passes the contact's cleaned phone number to
 * the adapter's invite handler. Any other kind dismisses the dialog and then runs the stored
 * callback. The owner and payload are cast per branch, so they must match the kind.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View

import java.io.Serializable

import se.elvivel.android.domain.contact.Contact

class ContactOrDialogClickListener(
    val kind: Int,
    val owner: Any,
    val payload: Serializable
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val owner = owner as ChatCreationContactsDataAdapter
                val contact = payload as Contact
                // A contact without a phone number passes null.
                owner.onInviteClick(contact.phoneNumber?.cleanPhoneNumber)
            }
            else -> {
                val owner = owner as FancyImageDialog
                @Suppress("UNCHECKED_CAST") val listener = payload as () -> Unit
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                owner.dialog.dismiss()
                listener()
            }
        }
    }
}
