/*
 * Adds the selected contacts to the existing chat, then processes the result without a title.
 */
package se.elvivel.android.ui.chatcreation

suspend fun ChatCreationViewModel.finalizeAddMembersToChat() {
    // The options must hold a chat id, or this throws.
    val result = chatCreationRepository.repository.addUsersToChat(options.chatID!!, selectedContacts, false)
    processRequestResult(result, null)
}
