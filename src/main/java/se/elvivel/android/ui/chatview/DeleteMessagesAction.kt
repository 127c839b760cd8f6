/*
 * Deletes the messages from the local database, then recomputes the last message of the first
 * message's chat. An empty list makes first() throw.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

internal suspend fun MessageActionViewModel.deleteMessagesAction(messages: List<Message>) {
    val messageChatSyncs = messages.map { it.messageIds.localDbId }
    messageRepository.deleteLocalMessages(messageChatSyncs)

    // Update lastmessage
    val chatId = messages.first().chatId
    messageRepository.updateChatLastMessageFromDb(chatId)
}
