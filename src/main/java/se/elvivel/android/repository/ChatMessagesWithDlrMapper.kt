/*
 * Converts chat message rows into view data that carries delivery report details for each message.
 * For each row it builds the Message for the current user and merges reaction data. It then copies
 * the result into a builder to attach MessageDlrDetails, computed from the row's dlrs scoped to
 * the chat id.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.domain.ListDlr
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageDlrDetails

internal class ChatMessagesWithDlrMapper(
    private val repository: Repository,
) {
    operator fun invoke(
        chat: Chat,
        messages: List<MessageDataDbJoin>,
    ): Repository.ChatViewData {
        val msgs = ArrayList<Message>()

        val currentUser = repository.currentUser
        for (messageDbJoin in messages) {
            val m =
                Message(MessageBuilder.fromMessageDataDbJoin(messageDbJoin, currentUser.userId, currentUser.userIdSt3))
            val message =
                repository.communitySimulatedData.mergeReactionData(m)
            val dlr = ListDlr(messageDbJoin.dlrs, chat.id)
            // dlrDetails is set on a builder copy of the merged message, which is then rebuilt
            // into the final Message.
            val builder = MessageBuilder.copyOf(message)
            builder.dlrDetails =
                MessageDlrDetails.forMessage(
                    currentUser.userId,
                    message,
                    chat,
                    dlr,
                )
            val msg = Message(builder)
            msgs.add(msg)
        }
        val listData = ListMessages.fromList(msgs)
        // No quoted message or channel member applies here, so both are passed as null.
        return Repository.ChatViewData(chat, listData, null, null)
    }
}
