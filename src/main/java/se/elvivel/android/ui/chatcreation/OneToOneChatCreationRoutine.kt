/*
 * If a one-to-one chat already exists for the contact and cannot be managed, publishes its id.
 * Otherwise it asks the repository to create a chat and passes the response to
 * processRequestResult.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.contact.Contact

suspend fun ChatCreationViewModel.finalizeOneToOneChatCreation(
    contact: Contact,
) {
    val existingChat: Chat? = chatCreationRepository.getOneToOneChatByContactPhoneNumber(contact)
    if (existingChat != null && !existingChat.canBeManaged) {
        chatCreationResult.value = ChatCreationResult(existingChat.id)
    } else {
        processRequestResult(chatCreationRepository.repository.createChatForContact(contact), null)
    }
}
