/*
 * Reads and writes marketing chats and their messages in two tables with plain SQL on the Room
 * database. Inserts go through two adapters whose positional bindings match the cursor mappers
 * chat and message, so a stored row reads back into the same properties. One-shot calls run inside
 * db.io, and observers come from db.watch over both tables. Messages belong to a chat through
 * message_chat_id, while some calls match the chat's tag or a message's server id instead.
 */
package se.elvivel.android.db.onesignal

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import se.elvivel.android.db.dao.bindAll
import se.elvivel.android.db.dao.exec
import se.elvivel.android.db.dao.int
import se.elvivel.android.db.dao.io
import se.elvivel.android.db.dao.long
import se.elvivel.android.db.dao.list
import se.elvivel.android.db.dao.one
import se.elvivel.android.db.dao.stringOrEmpty
import se.elvivel.android.db.dao.stringOrNull
import se.elvivel.android.db.dao.longOrNull
import se.elvivel.android.db.dao.tx
import se.elvivel.android.db.dao.watch
import se.elvivel.android.db.onesignal.entity.OneSignalChatAndLastMessageDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalChatDbEntity
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity

/** Hand-written Room implementation of [OneSignalDbDao]. */
class OneSignalDbDao_Impl(private val db: RoomDatabase) : OneSignalDbDao {
    /**
     * Every observer watches both tables, so a write to messages also re-runs chat queries, and
     * the reverse.
     */
    private val tables = arrayOf("marketing_chat", "marketing_message")

    /**
     * OR REPLACE: inserting a chat whose chat_typetag_id already exists replaces that whole row
     * instead of failing.
     */
    private val chatAdapter = object : EntityInsertionAdapter<OneSignalChatDbEntity>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `marketing_chat` (`chat_typetag_id`,`chat_id`,`chat_name`,`chat_lastmessage_message_id`,`chat_avatar_url`,`chat_avatar_url_thumb`,`chat_last_read_message_id`,`chat_unread_counter`,`chat_time_last_update`,`chat_muted_start`,`chat_muted_end`,`chat_is_pinned`,`chat_opt_n1`,`chat_opt_n2`,`chat_opt_s1`,`chat_opt_s2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // bindAll fills placeholders 1 to 16 in list order, so this list must follow the column
        // list; e.g. settingsFlags lands in chat_muted_start.
        override fun bind(statement: SupportSQLiteStatement, e: OneSignalChatDbEntity) = statement.bindAll(listOf(
            e.tag, e.chatId, e.name, e.lastMessageId, e.fullUrl, e.thumbnailUrl, e.lastReadMessageId, e.unreadCount,
            e.timeCreated, e.settingsFlags, e.muteFlags, e.pinnedTime, e.displayMode, e.displayFlags, e.avatarKey, e.subtitle
        ))
    }

    private val messageAdapter = object : EntityInsertionAdapter<OneSignalMessageDbEntity>(db) {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next message_id_row; an
        // id of 42 is stored as 42, and if row 42 exists OR IGNORE drops the insert without error.
        override fun createQuery() =
            "INSERT OR IGNORE INTO `marketing_message` (`message_id_row`,`message_server_id`,`message_chat_id`,`message_chat_tagtype_id`,`message_text`,`message_time_received_at`,`message_attachment_type`,`message_attachment_id`,`message_attachment_url_full`,`message_attachment_url_thumb`,`message_attachment_reference_id`,`message_attachment_duration`,`message_attachment_width`,`message_attachment_height`,`message_opt_n1`,`message_opt_n2`,`message_opt_s1`,`message_opt_s2`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        override fun bind(statement: SupportSQLiteStatement, e: OneSignalMessageDbEntity) = statement.bindAll(listOf(
            e.id, e.messageId, e.chatId, e.chatTag, e.text, e.displayTime, e.attachmentType, e.attachmentId, e.attachmentUrl,
            e.imageUrl, e.referenceId, e.duration, e.imageWidth, e.imageHeight, e.read, e.optN2, e.optS1, e.optS2
        ))
    }

    /**
     * Columns are read by name, so their order in SELECT * does not matter, but each name must
     * match the adapter's column list.
     */
    private fun chat(c: Cursor) = OneSignalChatDbEntity(c.stringOrEmpty("chat_typetag_id")).apply {
        chatId = c.long("chat_id"); name = c.stringOrNull("chat_name"); lastMessageId = c.stringOrNull("chat_lastmessage_message_id")
        fullUrl = c.stringOrNull("chat_avatar_url"); thumbnailUrl = c.stringOrNull("chat_avatar_url_thumb")
        lastReadMessageId = c.long("chat_last_read_message_id"); unreadCount = c.int("chat_unread_counter")
        timeCreated = c.long("chat_time_last_update"); settingsFlags = c.int("chat_muted_start"); muteFlags = c.int("chat_muted_end")
        pinnedTime = c.long("chat_is_pinned"); displayMode = c.int("chat_opt_n1"); displayFlags = c.int("chat_opt_n2")
        avatarKey = c.stringOrNull("chat_opt_s1"); subtitle = c.stringOrNull("chat_opt_s2")
    }

    private fun message(c: Cursor) = OneSignalMessageDbEntity().apply {
        id = c.long("message_id_row"); messageId = c.stringOrNull("message_server_id"); chatId = c.long("message_chat_id")
        chatTag = c.stringOrNull("message_chat_tagtype_id"); text = c.stringOrNull("message_text"); displayTime = c.long("message_time_received_at")
        attachmentType = c.stringOrNull("message_attachment_type"); attachmentId = c.long("message_attachment_id")
        attachmentUrl = c.stringOrNull("message_attachment_url_full"); imageUrl = c.stringOrNull("message_attachment_url_thumb")
        referenceId = c.long("message_attachment_reference_id"); duration = c.long("message_attachment_duration")
        imageWidth = c.int("message_attachment_width"); imageHeight = c.int("message_attachment_height")
        read = c.int("message_opt_n1"); optN2 = c.int("message_opt_n2"); optS1 = c.stringOrNull("message_opt_s1"); optS2 = c.stringOrNull("message_opt_s2")
    }

    /**
     * Returns every message of the chat, oldest first, not only the latest one.
     */
    private fun messagesOf(chatId: Long) =
        db.list("SELECT * FROM marketing_message WHERE message_chat_id = ? ORDER BY message_time_received_at ASC", arrayOf(chatId), ::message)

    private fun chatById(chatId: Long) = db.one("SELECT * FROM marketing_chat WHERE chat_id = ? LIMIT 1", arrayOf(chatId), ::chat)

    /**
     * Pinned chats first by pin time, then by last update, newest first; chats A (pin 0, update
     * 10), B (pin 500, update 5) and C (pin 0, update 20) come out as B, C, A.
     */
    override fun observeAllChats(): Flow<List<OneSignalChatDbEntity>> = db.watch(tables) {
        db.list("SELECT * FROM marketing_chat ORDER BY chat_is_pinned DESC, chat_time_last_update DESC", arrayOf(), ::chat)
    }

    override fun observeAllChatsAndLastMessage(): Flow<List<OneSignalChatAndLastMessageDbJoin>> = db.watch(tables) {
        // One transaction, so the chat list and each chat's messages come from the same state; it
        // runs one extra message query per chat.
        db.tx {
            db.list("SELECT * FROM marketing_chat ORDER BY chat_is_pinned DESC, chat_time_last_update DESC", arrayOf(), ::chat)
                .map { c -> OneSignalChatAndLastMessageDbJoin().apply { chat = c; lastMessages = messagesOf(c.chatId) } }
        }
    }

    /**
     * Emits null while no chat has this id.
     */
    override fun observeChat(chatId: Long): Flow<OneSignalChatAndLastMessageDbJoin?> = db.watch(tables) {
        chatById(chatId)?.let { OneSignalChatAndLastMessageDbJoin().apply { chat = it; lastMessages = messagesOf(chatId) } }
    }

    override suspend fun insertChat(chat: OneSignalChatDbEntity): Long = db.io { chatAdapter.insertAndReturnId(chat) }
    override suspend fun getChatByToken(token: String) =
        db.io { db.one("SELECT * FROM marketing_chat WHERE chat_typetag_id = ? LIMIT 1", arrayOf(token), ::chat) }
    override suspend fun getChatById(chatId: Long) = db.io { chatById(chatId) }
    override suspend fun getChatType(chatId: Long): String? =
        db.io { db.one("SELECT chat_typetag_id FROM marketing_chat WHERE chat_id = ? LIMIT 1", arrayOf(chatId)) { it.getString(0) } }
    /**
     * Sets only chat_lastmessage_message_id on the chat with this tag; the name column is not
     * touched. Arguments follow placeholder order.
     */
    override suspend fun updateChatName(tag: String, lastMessageId: String?) {
        db.io { db.exec("UPDATE marketing_chat SET chat_lastmessage_message_id = ? WHERE chat_typetag_id = ?", lastMessageId, tag) }
    }
    /**
     * Only the chat row goes; its messages stay until deleteMessagesForChatId is called.
     */
    override suspend fun deleteChatById(chatId: Long) {
        db.io { db.exec("DELETE FROM marketing_chat WHERE chat_id = ?", chatId) }
    }
    override suspend fun deleteMessagesForChat(tag: String) {
        db.io {
            // Keeps just the newest row of the tag: rows 3, 7 and 9 leave only 9. With no rows MAX
            // is NULL, the comparison is never true, and nothing is deleted.
            db.exec("DELETE FROM marketing_message WHERE message_chat_tagtype_id = ? AND message_id_row < " +
                "(SELECT MAX(message_id_row) FROM marketing_message WHERE message_chat_tagtype_id = ?)", tag, tag)
        }
    }
    /**
     * Not suspending and not run through io, so it blocks the calling thread; chat and messages
     * are read in one transaction.
     */
    override fun getChatFull(chatId: Long): OneSignalChatFullDbJoin? = db.tx {
        chatById(chatId)?.let { OneSignalChatFullDbJoin().apply { chat = it; messages = messagesOf(chatId) } }
    }
    override suspend fun getMessageByToken(token: String) =
        db.io { db.one("SELECT * FROM marketing_message WHERE message_server_id = ? LIMIT 1", arrayOf(token), ::message) }
    /**
     * Under OR IGNORE a clashing id inserts no row, and the returned id is then -1.
     */
    override suspend fun insertMessageEntity(message: OneSignalMessageDbEntity): Long = db.io { messageAdapter.insertAndReturnId(message) }
    /**
     * Inserts nothing: it sets the attachment width and height of the message whose server id is
     * token, and does nothing if none matches.
     */
    override suspend fun insertMessage(token: String, width: Int, height: Int) {
        db.io { db.exec("UPDATE marketing_message SET message_attachment_width = ?, message_attachment_height = ? WHERE message_server_id = ?", width, height, token) }
    }
    override suspend fun deleteMessagesForChatId(chatId: Long) {
        db.io { db.exec("DELETE FROM marketing_message WHERE message_chat_id = ?", chatId) }
    }
    override suspend fun getUnreadCount(chatId: Long): Int = db.io {
        // Counts messages whose message_opt_n1 is 0; COUNT(*) always yields one row, 0 when the
        // chat has none.
        db.one("SELECT COUNT(*) FROM marketing_message WHERE message_chat_id = ? AND message_opt_n1 = 0", arrayOf(chatId)) { it.getInt(0) } ?: 0
    }
    override fun observeMessages(chatId: Long): Flow<List<OneSignalMessageDbEntity>> = db.watch(tables) { messagesOf(chatId) }
    override suspend fun getLastReceivedMessageOnInternalChatId(chatId: Long): Long? = db.io {
        // The alias lets the value be read by name; for a chat with no messages MAX yields NULL.
        db.one("SELECT MAX(message_id_row) AS id FROM marketing_message WHERE message_chat_id = ?", arrayOf(chatId)) { it.longOrNull("id") }
    }
    override suspend fun markMessageRead(chatId: Long, messageId: Long) {
        db.io {
            // Marks every message of the chat up to and including row messageId as read: with rows
            // 4, 6 and 9 and messageId 6, rows 4 and 6 get 1 and row 9 keeps 0.
            db.exec("UPDATE marketing_message SET message_opt_n1 = 1 WHERE message_chat_id = ? AND message_id_row <= ?", chatId, messageId)
            // Then records messageId as last read and sets the chat's counter to 0.
            db.exec("UPDATE marketing_chat SET chat_last_read_message_id = ?, chat_unread_counter = 0 WHERE chat_id = ?", messageId, chatId)
        }
    }
}
