/*
 * Deletes messages through the repository using local database ids, with one call per chat.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

private suspend fun deleteForMe(messageVm: MessageActionViewModel, messages: List<Message>) {
	messages
		.groupBy { it.chatId }
		.forEach { (chatId, messagesInChat) ->
			val result = messageVm.messageRepository.deleteMessages(
				chatId = chatId.value,
				localDbIds = messagesInChat.map { it.messageIds.localDbId },
			)
			// Each result is reported together with exactly the messages of its own chat.
			messageVm.handleMessagesDeleted(messagesInChat, result)
		}
}
