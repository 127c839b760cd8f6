/*
 * Deletes messages on the server for everyone, sending one bulk request per chat and handing each
 * chat's result to the view model.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.api.CommentsIdsApi
import se.elvivel.android.domain.api.MessagesIdsApi
import se.elvivel.android.domain.api.PostsIdsApi
import se.elvivel.android.domain.message.Message

private suspend fun deleteForEverybody(messageVm: MessageActionViewModel, messages: List<Message>) {
	messages
		.groupBy { it.chatId }
		.forEach { (_, messagesInChat) ->
			val message = messagesInChat.first()
			val channelData = message.channelData
			val postId = channelData?.postId
			// Channel data where isChannelOnly() is true deletes posts, channel data with a postId
			// deletes comments under that post, and anything else deletes conversation messages,
			// always sending server ids as strings.
			val result = if (channelData != null && channelData.isChannelOnly()) {
				// Mass-delete posts
				messageVm.messageRepository.serviceApi.deletePosts(
					channelId = channelData.channelId,
					body = PostsIdsApi(messagesInChat.map { it.messageIds.serverId.toString() })
				)
			} else if (channelData != null && postId != null) {
				// Mass-delete comments
				messageVm.messageRepository.serviceApi.deleteComments(
					channelId = channelData.channelId,
					body = CommentsIdsApi(
						postId,
						messagesInChat.map { it.messageIds.serverId.toString() }
					)
				)
			} else {
				// Mass-delete messages
				messageVm.messageRepository.serviceApi.deleteMessages(
					conversationId = message.chatId.value,
					body = MessagesIdsApi(messagesInChat.map { it.messageIds.serverId.toString() })
				)
			}
			messageVm.handleMessagesDeleted(messagesInChat, result)
		}
}
