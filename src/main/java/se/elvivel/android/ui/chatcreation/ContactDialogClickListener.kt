/*
 * Handles the two buttons of the contact dialog built in ChatCreationObserver: kind 0 deselects
 * the contact in the view model, any other kind posts it to showNewContactDialog for a follow-up
 * dialog, and both dismiss the dialog.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import se.elvivel.android.domain.contact.Contact

class ContactDialogClickListener(val activity: ChatCreationActivity, val contact: Contact, val dialog: ImageDialog, val kind: Int
) : View.OnClickListener {


    override fun onClick(v: View?) {
        with(activity) {
            when( kind ) {
                0 -> {
                    viewModel.deselectContact(contact)
                    dialog.dismiss()
                }
                else -> {
                    viewModel.showNewContactDialog.value = contact
                    dialog.dismiss()
                }
            }
        }

    }
}
