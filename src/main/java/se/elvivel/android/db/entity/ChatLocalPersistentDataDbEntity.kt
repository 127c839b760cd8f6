/*
 * Room row for one chat's data kept only on the device, keyed by chat_id; fromDomain builds it
 * from the domain ChatPersistentLocalData.
 */
package se.elvivel.android.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import se.elvivel.android.domain.ChatPersistentLocalData

/**
 * Local-only data of one chat (table chat_local_data of LocalPersistentDb).
 */
@Entity(tableName = ChatLocalPersistentDataDbEntity.TABLE_NAME)
data class ChatLocalPersistentDataDbEntity(
    @PrimaryKey @ColumnInfo(name = ID) val chatId: Long,
    @ColumnInfo(name = "chat_hide_before_message_id") val lastReadTimestamp: Long = 0,
    @ColumnInfo(name = "chat_hide_event_timestamp") val lastSyncTimestamp: Long = 0,
    @ColumnInfo(name = "chat_draft") val draftText: String? = null,
    @ColumnInfo(name = "chat_marked_unread") val markedUnread: Int = 0,
    @ColumnInfo(name = "chat_pinned") val pinned: Int = 0,
) {
    companion object {
        const val TABLE_NAME = "chat_local_data"
        const val ID = "chat_id"

        /**
         * Arguments go by constructor position: the unwrapped chat id, both timestamps and the
         * draft, then markedUnread fixed at 0 and pinned turned into 1 or 0, so a converted row is
         * never marked unread.
         */
        fun fromDomain(data: ChatPersistentLocalData) = ChatLocalPersistentDataDbEntity(
            data.chatId.value, data.lastReadTimestamp, data.lastSyncTimestamp, data.draftText, 0, if (data.pinned) 1 else 0
        )
    }
}
