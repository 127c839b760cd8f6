/*
 * Room row for one marketing message; the DAO binds and reads these properties by column, and the
 * getters at the end give other names for the same values.
 */
package se.elvivel.android.db.onesignal.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One marketing message (table marketing_message). */
@Entity(tableName = "marketing_message")
class OneSignalMessageDbEntity {
    /**
     * At 0 the DAO's insert sends NULL so SQLite assigns the id; any other value is used as given.
     */
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "message_id_row") var id: Long = 0
    /**
     * The token the DAO finds a message by and updates its attachment size through.
     */
    @ColumnInfo(name = "message_server_id") var messageId: String? = null
    @ColumnInfo(name = "message_chat_id") var chatId: Long = 0
    /**
     * deleteMessagesForChat trims by this tag, not by chatId.
     */
    @ColumnInfo(name = "message_chat_tagtype_id") var chatTag: String? = null
    @ColumnInfo(name = "message_text") var text: String? = null
    /**
     * Messages of a chat are listed in ascending order of this value.
     */
    @ColumnInfo(name = "message_time_received_at") var displayTime: Long = 0
    @ColumnInfo(name = "message_attachment_type") var attachmentType: String? = null
    @ColumnInfo(name = "message_attachment_id") var attachmentId: Long = 0
    @ColumnInfo(name = "message_attachment_url_full") var attachmentUrl: String? = null
    @ColumnInfo(name = "message_attachment_url_thumb") var imageUrl: String? = null
    @ColumnInfo(name = "message_attachment_reference_id") var referenceId: Long = 0
    @ColumnInfo(name = "message_attachment_duration") var duration: Long = 0
    @ColumnInfo(name = "message_attachment_width") var imageWidth: Int = 0
    @ColumnInfo(name = "message_attachment_height") var imageHeight: Int = 0
    /** 1 once the message is read. */
    @ColumnInfo(name = "message_opt_n1") var read: Int = 0
    @ColumnInfo(name = "message_opt_n2") var optN2: Int = 0
    @ColumnInfo(name = "message_opt_s1") var optS1: String? = null
    @ColumnInfo(name = "message_opt_s2") var optS2: String? = null

    // Names MarketingMessage reads the same columns by.
    val notificationId: String? get() = messageId
    val chatTypeTag: String? get() = chatTag
    val body: String? get() = text
    val timestamp: Long get() = displayTime
    /**
     * Reads attachmentId, not a time column.
     */
    val attachmentTimestamp: Long get() = attachmentId
}
