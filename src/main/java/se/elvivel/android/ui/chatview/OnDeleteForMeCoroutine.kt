package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

private suspend fun deleteForMe(messageVm: MessageActionViewModel, messages: List<Message>) {
	// One repository call per chat. Each group is reported with its own result.
	messages
		.groupBy { it.chatId }
		.forEach { (chatId, messagesInChat) ->
			val result = messageVm.messageRepository.deleteMessages(
				chatId = chatId.value,
				messageIds = messagesInChat.map { it.messageIds.serverId },
			)
			messageVm.onMessagesDeleted(messagesInChat, result)
		}
}
