/*
 * Callbacks the contact long-press dialog invokes on its parent fragment or hosting activity.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.domain.contact.Contact

interface ContactLongClickListener {
    fun addToPhonebook(phoneNumber: String, text: String)
    fun renameContact(phoneNumber: String)
    fun blockContact(contact: Contact)
    fun unblockContact(contact: Contact)
}
