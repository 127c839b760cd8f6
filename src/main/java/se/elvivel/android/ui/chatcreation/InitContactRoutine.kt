/*
 * Copies the given contact, fills its nickname from the local contact store by cleaned phone
 * number, then selects the copy, passing false to selectContact.
 */
package se.elvivel.android.ui.chatcreation

import android.text.TextUtils
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder

suspend fun ChatCreationViewModel.initContact(
    contact: Contact,
) {
    val builder = ContactBuilder(contact)

    // Throws if the contact has no phone number.
    val phone = contact.phoneNumber!!
        .cleanPhoneNumber

    // An empty cleaned number skips the lookup and leaves the nickname null.
    builder.nickname =
        if (TextUtils.isEmpty(phone)) null else chatCreationRepository.repository.database.contactDao()
            .findNicknameByPhoneNumber(phone)

    selectContact(Contact(builder), false)
}
