/*
 * Orders contacts by nickname-or-fallback, delegating entirely to the supplied string comparator.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.contact.Contact

class ContactNameComparator(
    private val comparator: Comparator<String>,
) : Comparator<Contact> {

    override fun compare(o1: Contact, o2: Contact): Int {
        return comparator.compare(o1.nicknameOrFallback, o2.nicknameOrFallback)
    }

}
