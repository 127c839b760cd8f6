/*
 * Room result type for one message with what is needed to show it: its chat, the chat's users with
 * block status, delivery reports, the quoted message, reactions and mentions. toMessageAndChatData
 * turns a loaded row into domain objects in a set order: the message, then the chat, then the
 * delivery list keyed by the chat id, and last a copy of the message with delivery details. That
 * last step reads all three earlier results, so it must run after them.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MentionEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.domain.ListDlr
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageDlrDetails
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * As a data class, its equality and hashCode cover all seven constructor parts.
 */
data class MessageChatJoin(
    @Embedded val message: MessageDbEntity,
    @Relation(parentColumn = "chatId", entityColumn = "chatId")
    val chatDbEntity: ChatDbEntity? = null,
    @Relation(
        parentColumn = "chatId",
        entityColumn = "conversationId",
    )
    val usersDb: List<UserBlockStatusDbJoin>,
    @Relation(
        entity = DlrDbEntity::class,
        parentColumn = "messageId",
        entityColumn = "messageId"
    ) val dlrsDb: List<DlrDbEntity>,
    @Relation(
        parentColumn = "messageIdQuotedBy",
        entityColumn = "messageId"
    )
    val quotedMessage: MessageDbEntity? = null,
    @Relation(
        parentColumn = "stid",
        entityColumn = "messageStId"
    )
    val reactionsList: List<ReactionEntity>,
    @Relation (
        parentColumn = "messageId",
        entityColumn = "messageId"
    )
    val mentionsList: List<MentionEntity>
) {
    /** The names the chat and message builders read the parts under. */
    val chat: ChatDbEntity? get() = chatDbEntity
    /**
     * Each getter returns the stored object itself, not a copy.
     */
    val users: List<UserBlockStatusDbJoin> get() = usersDb
    val dlrs: List<DlrDbEntity> get() = dlrsDb
    val reactions: List<ReactionEntity> get() = reactionsList
    val mentions: List<MentionEntity> get() = mentionsList
}

/**
 * Reactions and mentions are wrapped with a null second part, so the message is built without the
 * reacting or mentioned users' block status. ListDlr receives every delivery report loaded for
 * this message.
 */
fun MessageChatJoin.toMessageAndChatData(currentUser: CurrentUser): Repository.MessageAndChatData {
    val message = MessageBuilder.fromMessageEntity(
        message, currentUser.userId, currentUser.userIdSt3,
        reactionsList.map { ReactionUserEntity(it, null) }, mentionsList.map { MentionUserEntity(it, null) }, quotedMessage
    ).let { Message(it) }
    // The chat is built from the whole row rather than from chatDbEntity alone, together with the
    // current user's id.
    val chat = ChatBuilder.fromMessageJoin(this, currentUser.userId).let { Chat(it) }
    val dlr = ListDlr(dlrsDb, chat.id)
    /**
     * The message is rebuilt through copyOf because dlrDetails needs the finished message and
     * chat as input. The first Message serves only as that input.
     */
    val messageWithDlrState = MessageBuilder.copyOf(message).apply { dlrDetails = MessageDlrDetails.forMessage(currentUser.userId, message, chat, dlr) }.let { Message(it) }

    return Repository.MessageAndChatData(chat, messageWithDlrState)
}

/** The same mapping, called with the row as first argument. */
@JvmName("toMessageAndChatDataOf")
fun toMessageAndChatData(join: MessageChatJoin, currentUser: CurrentUser) = join.toMessageAndChatData(currentUser)
