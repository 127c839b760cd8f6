/*
 * Room row for one marketing chat, keyed by its type tag, so a second insert with the same tag
 * replaces the row; the DAO fills these mutable properties from a cursor and binds them back in
 * the same order.
 */
package se.elvivel.android.db.onesignal.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One marketing chat (table marketing_chat), keyed by its type tag. */
@Entity(tableName = "marketing_chat")
class OneSignalChatDbEntity(
    @PrimaryKey @ColumnInfo(name = "chat_typetag_id") var tag: String = "",
) {
    /**
     * Not the primary key; the DAO still looks chats up by it with LIMIT 1.
     */
    @ColumnInfo(name = "chat_id") var chatId: Long = 0
    @ColumnInfo(name = "chat_name") var name: String? = null
    @ColumnInfo(name = "chat_lastmessage_message_id") var lastMessageId: String? = null
    @ColumnInfo(name = "chat_avatar_url") var fullUrl: String? = null
    @ColumnInfo(name = "chat_avatar_url_thumb") var thumbnailUrl: String? = null
    @ColumnInfo(name = "chat_last_read_message_id") var lastReadMessageId: Long = 0
    @ColumnInfo(name = "chat_unread_counter") var unreadCount: Int = 0
    @ColumnInfo(name = "chat_time_last_update") var timeCreated: Long = 0
    @ColumnInfo(name = "chat_muted_start") var settingsFlags: Int = 0
    @ColumnInfo(name = "chat_muted_end") var muteFlags: Int = 0
    /**
     * Sorted descending before the update time, so any nonzero value puts a chat ahead of those
     * left at 0.
     */
    @ColumnInfo(name = "chat_is_pinned") var pinnedTime: Long = 0
    @ColumnInfo(name = "chat_opt_n1") var displayMode: Int = 0
    @ColumnInfo(name = "chat_opt_n2") var displayFlags: Int = 0
    @ColumnInfo(name = "chat_opt_s1") var avatarKey: String? = null
    @ColumnInfo(name = "chat_opt_s2") var subtitle: String? = null

    /** Chats sort by their pin time. */
    val sortOrder: Long get() = pinnedTime

    /** The avatar under the names ChatBuilder reads it by. */
    val imageUrl: String? get() = fullUrl
    val imageThumbnailUrl: String? get() = thumbnailUrl
}
