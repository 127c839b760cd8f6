package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.UserInChatEntity

/**
 * Users are reached through the UserInChatEntity junction table on chatId. community is matched
 * through the chat's communityId.
 */
class ChatAndLastMessageDbJoin(
    @Embedded val chat: ChatDbEntity,
    @Relation(
        entity = MessageDbEntity::class,
        parentColumn = "chatId",
        entityColumn = "messageId"
    )
    val lastMessage: MessageDataDbJoin,
    @Relation(
        entity = ChatUserDbEntity::class,
        parentColumn = "chatId",
        entityColumn = "userId",
        associateBy = Junction(UserInChatEntity::class)
    )
    val users: List<ChatUserDbJoin>,
    @Relation(
        entity = CommunityEntity::class,
        parentColumn = "communityId",
        entityColumn = "id"
    )
    val community: CommunityEntity
)
