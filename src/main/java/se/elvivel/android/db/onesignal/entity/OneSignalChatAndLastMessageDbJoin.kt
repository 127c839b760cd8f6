/*
 * A marketing chat plus every message row whose chatId equals its id; Room assigns both lateinit
 * fields after construction.
 */
package se.elvivel.android.db.onesignal.entity

import androidx.room.Embedded
import androidx.room.Relation

class OneSignalChatAndLastMessageDbJoin{
    @Embedded
    lateinit var chat: OneSignalChatDbEntity
    @Relation(
        parentColumn = "id",
        entityColumn = "chatId",
        entity = OneSignalMessageDbEntity::class
    )
    lateinit var lastMessages: List<OneSignalMessageDbEntity>
}
