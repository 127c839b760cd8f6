/*
 * Wraps each contact in a contact item, keeping the input order, and hands the whole new list to
 * the activity's adapter.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationItem

class ContactListObserver(
    val activity: ContactsActivity,
) : (List<Contact>) -> Unit {
    override fun invoke(contacts: List<Contact>) {
        val arrayList = mutableListOf<ChatCreationItem>()
        val iterator = contacts.iterator()
        // An empty contact list gives an empty item list, which is still passed to setContacts.
        while (iterator.hasNext()) {
            val element = iterator.next()
            val item = ChatCreationItem.ContactItem(element)
            arrayList.add(item)
        }
        activity.contactsAdapter.setContacts(arrayList)
    }
}
