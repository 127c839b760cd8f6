package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MessageDbEntity

/**
 * users are the user rows of the chat, each with its block status. community is matched through
 * the chat's community_id; lastMessage is null while the chat has no message.
 */
class ChatAndLastMessageDbJoin(
    @Embedded val chat: ChatDbEntity,
    @Relation(
        entity = MessageDbEntity::class,
        parentColumn = "joinedAt",
        entityColumn = "messageId"
    )
    val lastMessage: MessageDataDbJoin?,
    @Relation(entity = ChatUserDbEntity::class, parentColumn = "chatId", entityColumn = "conversationId")
    val users: List<UserBlockStatusDbJoin>,
    @Relation(
        entity = CommunityEntity::class,
        parentColumn = "pinnedMessage",
        entityColumn = "id"
    )
    val community: CommunityEntity?
)
