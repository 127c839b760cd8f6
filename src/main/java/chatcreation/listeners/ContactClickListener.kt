/*
 * Toggles a contact's check mark in the selection list when its row is tapped, mirrors that new
 * state onto the contact, then tells the adapter's contact listener.
 */
package chatcreation.listeners

import android.view.View
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionAdapter
import se.elvivel.android.ui.common.CheckableImageView

class ContactClickListener @JvmOverloads constructor(
    private val viewHolder: ContactsSelectionAdapter.ChatCreationViewHolder,
    private val contact: Contact,
    private val adapter: ContactsSelectionAdapter,
    kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val checkBox: CheckableImageView = viewHolder.checkBox
        checkBox.setChecked(!checkBox.isChecked())
        // This reads the check box after the toggle, so the contact takes the new state; swapping
        // these two lines would store the old one.
        contact.isHidden = checkBox.isChecked()

        // If the adapter has no contact listener set, the tap only changes the check box and the
        // contact.
        adapter.contactClickListener?.onContactClick(contact)
    }
}
