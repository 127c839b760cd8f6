package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.LastNotificationInteractionEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.MessageDbEntity

/**
 * Every relation is keyed on a reaction column: messageId picks the message with its chat, and
 * userId picks both the sender's block status and last notification interaction row (null until
 * one is stored).
 */
class UnreadReactionDbJoin(
    @Embedded val reaction: ReactionEntity,
    @Relation(
        entity = MessageDbEntity::class,
        entityColumn = "id",
        parentColumn = "messageId",
    )
    val messageChatDbJoin: MessageChatDbJoin,
    @Relation(
        entity = ChatUserDbEntity::class,
        entityColumn = "id",
        parentColumn = "userId",
    )
    val blockStatus: UserBlockStatusDbJoin,
    @Relation(
        entity = LastNotificationInteractionEntity::class,
        entityColumn = "userId",
        parentColumn = "userId"
    )
    val lastNotification: LastNotificationInteractionEntity?,
)
