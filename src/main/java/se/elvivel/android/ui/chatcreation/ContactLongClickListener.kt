/*
 * On a long press, reports the contact to the view holder's listener as a plain click and returns
 * true, so the press counts as consumed.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import se.elvivel.android.domain.contact.Contact

class ContactLongClickListener(
        private val viewHolder: ContactsAdapter.ContactViewHolder,
        private val contact: Contact
) : View.OnLongClickListener
{
    override fun onLongClick(v: View): Boolean
    {
        viewHolder.contactClickListener.onContactClicked(contact)
        return true
    }
}
