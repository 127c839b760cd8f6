/*
 * Turns each MessageChatJoin row from the database into a MessageUsersDlr and forwards it to the
 * wrapped collector. The result combines the message, its chat, its users and their delivery
 * reports. The current user from DLRModule supplies the viewer id and name for the message and
 * chat models.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.MentionUserEntity
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.join.ReactionUserEntity
import se.elvivel.android.db.entity.join.MessageUsersDlr
import se.elvivel.android.domain.ListDlr
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

class MessageUsersDlrCollector(
    private val collector: FlowCollector<MessageUsersDlr>,
    private val dlrModule: DLRModule
) : FlowCollector<MessageChatJoin> {

    override suspend fun emit(value: MessageChatJoin) {
        with(value) {
            val messageDbEntity = message
            // Reactions and mentions are wrapped with null as their second value.
            val messageBuilder = MessageBuilder.fromMessageEntity(
                messageDbEntity = messageDbEntity,
                viewerId = dlrModule.currentUser.userId,
                viewerName = dlrModule.currentUser.userIdSt3,
                reactionsEntity = reactions.map { ReactionUserEntity(it, null) },
                mentionsEntity = mentions.map { MentionUserEntity(it, null) }
            )
            val messageModel = Message(messageBuilder)
            val chatModel =
                Chat(
                    ChatBuilder.fromMessageJoin(
                        value,
                        dlrModule.currentUser.userId
                    )
                )
            val usersModel = ListUser.fromBlockStatusJoins(
                dlrModule.currentUser.userId,
                users
            )
            val chatId = ChatID(message.chatId)
            // The chat id comes from the message row, so the report list is tied to the message's
            // own chat.
            val dlrModel = ListDlr(dlrs, chatId)
            val messageUsersDlr = MessageUsersDlr(
                message = messageModel,
                chat = chatModel,
                users = usersModel,
                dlrs = dlrModel
            )
            collector.emit(messageUsersDlr)
        }
    }
}
