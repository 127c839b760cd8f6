/*
 * Marks a message as the reply target, looks up its author in the chat, and posts both as
 * reply-preview data.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatview.ChatViewModel.ReplyData

import se.elvivel.android.domain.message.Message

internal suspend fun ChatViewModel.onReplyClicked(message: Message) {
    messagePreview.replyTo = message
    val user = chatRepository.getChatUser(message.userId, message.chatId)
    replyPreview.postValue(ReplyData(message, user))
}
