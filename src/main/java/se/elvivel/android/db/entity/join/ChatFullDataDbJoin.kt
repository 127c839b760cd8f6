package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.UserInChatEntity

/**
 * Users are loaded through UserInChatEntity rows that share this chat's chatId.
 */
class ChatFullDataDbJoin(
    @Embedded val chat: ChatDbEntity,
    @Relation(
        parentColumn = "chatId",
        entityColumn = "userId",
        associateBy = Junction(UserInChatEntity::class)
    )
    val users: MutableList<ChatUserDbJoin>
)
