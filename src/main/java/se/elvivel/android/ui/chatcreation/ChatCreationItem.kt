/*
 * Rows for the chat-creation list: headers are labelled by enum name, contacts by display name,
 * and contact hashes use the display name only.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.contact.Contact

sealed class ChatCreationItem(val label: String) {

    data class Header(val type: ChatCreationItemHeaderType) : ChatCreationItem(type.name)

    data class ContactItem(val contact: Contact) : ChatCreationItem(contact.displayName) {
        override fun hashCode(): Int = contact.displayName.hashCode()
    }
}
