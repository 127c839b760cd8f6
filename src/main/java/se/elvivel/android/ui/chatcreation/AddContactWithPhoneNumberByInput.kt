/*
 * Looks up the supertext status for a contact and stores it on the selected contact.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.contact.Contact

suspend fun ChatCreationViewModel.addContactWithPhoneNumberByInput(contact: Contact) {
    val status = chatCreationRepository.getContactSupertextStatus(contact)
    // Matching is by display name only; without a match nothing changes.
    selectedContacts.find { it.displayName == contact.displayName }?.apply {
        kind = status
    }
}
