/*
 * Handles each contacts-flow response. A first-time failure with no cached contacts sets an error
 * message. A success rebuilds the contact list: it marks favorites and hidden entries, sorts by
 * name, then publishes the list and updates the loading and chat-creation state. Any other
 * response kind is ignored.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder

fun ChatCreationViewModel.loadContactsCollector(
    contactsFlowResponse: SupertextContactsManager.ContactsFlowResponse
) {
    if (contactsFlowResponse == SupertextContactsManager.ContactsFlowResponse.FirstTimeNoCachedContactsException) {
        errorMessage.value = R.string.error_loading_contacts
    } else if (contactsFlowResponse is SupertextContactsManager.ContactsFlowResponse.Success) {
        val contactsMap = contactsFlowResponse.contacts
        val contactsList = ArrayList<Contact>()

        if (contactsMap.isNotEmpty()) {
            val selectedContact = options.contact
            // The flag is set on the map's own object, before the loop below reads it.
            if (selectedContact != null && contactsMap.containsKey(selectedContact.displayName)) {
                contactsMap[selectedContact.displayName]?.isHidden = true
            }

            for (contact in contactsMap.values) {
                val contactBuilder = ContactBuilder(contact)

                // A contact is a favorite when any non-removed user of the options list user has
                // the same cleaned phone number. Throws if the contact has no phone number.
                val matchingUser = options.listUser?.usersNotRemoved?.values?.find {
                    it.phoneNumber?.cleanPhoneNumber == contact.phoneNumber!!.cleanPhoneNumber
                }

                if (matchingUser != null) {
                    contactBuilder.isFavorite = true
                }

                if (selectedContacts.contains(contact)) {
                    contactBuilder.isHidden = true
                }

                val builtContact = Contact(contactBuilder)

                contactsList.add(builtContact)
            }

            // Sorts case-insensitively, so "anna" sorts before "Bob".
            contactsList.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName })
        }

        contacts = contactsList
        contactListUpdates.value = contactsList

        // Loading stays true while a success carries an empty map, and chat creation stays
        // disabled then.
        val isLoading = contactsFlowResponse.contacts.isEmpty()

        contactsLoading.value = isLoading
        canCreateChat.value = !isLoading && canCreateChatNow()
    }
}
