/*
 * Posts an add-to-phonebook request with the number formatted for the selected country, or the
 * clean number when there is none, and sets the contact filter.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.util.formatDisplay

fun ChatCreationViewModel.requestAddToPhonebook(contact: Contact) {
    val country = selectedCountry

    val formatted = if (country != null) {
        contact.phoneNumber!!.formatDisplay(country)
    } else {
        contact.phoneNumber!!.cleanPhoneNumber
    }

    addInPhonebookRequest.value = AddInPhonebookRequest(formatted, contact.nicknameOrFallback)

    contactFilter.value = contact
}
