package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.domain.ListDlr
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message

/**
 * Room fills users and dlrs with extra queries: dlrs holds rows whose messageId equals the
 * parent id column.
 */
data class MessageUsersDlr(
    @Embedded
    val message: Message,
    @Embedded
    val chat: Chat,
    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        entity = ChatUserDbEntity::class
    )
    val users: ListUser,
    @Relation(
        parentColumn = "id",
        entityColumn = "messageId"
    )
    val dlrs: ListDlr,
)
