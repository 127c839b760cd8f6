package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatDbEntity

/**
 * users are the user rows that share this chat's chatId, each with its block status.
 */
class ChatFullDataDbJoin(
    @Embedded val chat: ChatDbEntity,
    @Relation(
        parentColumn = "chatId",
        entityColumn = "conversationId",
    )
    val users: MutableList<UserBlockStatusDbJoin>
)
