/*
 * A marketing chat with all its message rows, matched chatId to id; getChatFull returns it after
 * Room sets both fields.
 */
package se.elvivel.android.db.onesignal.entity

import androidx.room.Embedded
import androidx.room.Relation

class OneSignalChatFullDbJoin  {
    @Embedded
    lateinit var chat: OneSignalChatDbEntity
    @Relation(
        parentColumn = "id",
        entityColumn = "chatId",
        entity = OneSignalMessageDbEntity::class
    )
    lateinit var messages: List<OneSignalMessageDbEntity>
}
