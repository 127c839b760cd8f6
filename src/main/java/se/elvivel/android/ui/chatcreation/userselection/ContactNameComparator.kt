/*
 * Orders contacts by their nicknameOrFallback values through compareValues, which puts a null
 * first.
 */
package se.elvivel.android.ui.chatcreation.userselection

import se.elvivel.android.domain.contact.Contact

class ContactNameComparator : Comparator<Contact> {
    override fun compare(first: Contact, second: Contact) = compareValues(first.nicknameOrFallback, second.nicknameOrFallback)
}
