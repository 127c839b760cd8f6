/*
 * Data access for OneSignalDb's marketing_chat and marketing_message tables. Flow-returning
 * queries emit again whenever the tables they read change, suspend queries run once, and
 * getChatFull runs blocking on the caller's thread. Chats are found by chat_id or by the
 * chat_typetag_id tag, and messages by message_server_id or by chat.
 */
package se.elvivel.android.db.onesignal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import se.elvivel.android.db.onesignal.entity.OneSignalChatAndLastMessageDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalChatDbEntity
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity

@Dao
interface OneSignalDbDao {

    /**
     * Pinned chats come first, then the latest update; a pinned chat updated last week still sorts
     * above an unpinned one updated today.
     */
    @Transaction
    @Query("SELECT * FROM marketing_chat ORDER BY chat_is_pinned DESC, chat_time_last_update DESC")
    fun observeAllChats(): Flow<List<OneSignalChatDbEntity>>

    @Transaction
    @Query("SELECT * FROM marketing_chat ORDER BY chat_is_pinned DESC, chat_time_last_update DESC")
    fun observeAllChatsAndLastMessage(): Flow<List<OneSignalChatAndLastMessageDbJoin>>

    /**
     * Emits null while no chat has this id, and a new value once one is stored.
     */
    @Transaction
    @Query("SELECT * FROM marketing_chat WHERE chat_id = :chatId")
    fun observeChat(chatId: Long): Flow<OneSignalChatAndLastMessageDbJoin?>

    /**
     * REPLACE deletes any conflicting row and inserts this one; the result is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChat(chat: OneSignalChatDbEntity): Long

    @Query("SELECT * FROM marketing_chat WHERE chat_typetag_id = :token LIMIT 1")
    suspend fun getChatByToken(token: String): OneSignalChatDbEntity?

    @Query("SELECT * FROM marketing_chat WHERE chat_id = :chatId LIMIT 1")
    suspend fun getChatById(chatId: Long): OneSignalChatDbEntity?

    @Query("SELECT chat_typetag_id FROM marketing_chat WHERE chat_id = :chatId LIMIT 1")
    suspend fun getChatType(chatId: Long): String?

    @Query("UPDATE marketing_chat SET chat_lastmessage_message_id = :lastMessageId WHERE chat_typetag_id = :tag")
    suspend fun updateChatName(tag: String, lastMessageId: String?)

    @Query("DELETE FROM marketing_chat WHERE chat_id = :chatId")
    suspend fun deleteChatById(chatId: Long)

    /** Drops the chat's messages older than its last one. */
    @Query(
        """DELETE FROM marketing_message WHERE message_chat_tagtype_id = :tag AND message_id_row <
        (SELECT MAX(message_id_row) FROM marketing_message WHERE message_chat_tagtype_id = :tag)"""
    )
    /**
     * Example: rows 3, 5 and 9 under the tag leave only 9; with no rows MAX is NULL, the
     * comparison is never true and nothing is deleted.
     */
    suspend fun deleteMessagesForChat(tag: String)

    /**
     * Neither suspend nor a Flow, so the query runs on the calling thread.
     */
    @Transaction
    @Query("SELECT * FROM marketing_chat WHERE chat_id = :chatId")
    fun getChatFull(chatId: Long): OneSignalChatFullDbJoin?

    @Query("SELECT * FROM marketing_message WHERE message_server_id = :token LIMIT 1")
    suspend fun getMessageByToken(token: String): OneSignalMessageDbEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMessageEntity(message: OneSignalMessageDbEntity): Long

    /** Records the measured image size of a stored message. */
    @Query("UPDATE marketing_message SET message_attachment_width = :width, message_attachment_height = :height WHERE message_server_id = :token")
    suspend fun insertMessage(token: String, width: Int, height: Int)

    /**
     * Removes every message of the chat, unlike deleteMessagesForChat, which keys on the tag and
     * keeps the newest row.
     */
    @Query("DELETE FROM marketing_message WHERE message_chat_id = :chatId")
    suspend fun deleteMessagesForChatId(chatId: Long)

    /**
     * Counts the chat's messages whose message_opt_n1 is 0; the result is zero when the chat has
     * none.
     */
    @Query("SELECT COUNT(*) FROM marketing_message WHERE message_chat_id = :chatId AND message_opt_n1 = 0")
    suspend fun getUnreadCount(chatId: Long): Int

    /**
     * Oldest first by receipt time; emits again on any marketing_message change.
     */
    @Query("SELECT * FROM marketing_message WHERE message_chat_id = :chatId ORDER BY message_time_received_at ASC")
    fun observeMessages(chatId: Long): Flow<List<OneSignalMessageDbEntity>>

    /**
     * Highest row id among the chat's messages, or null when it has none, since MAX over no rows
     * is NULL.
     */
    @Query("SELECT MAX(message_id_row) FROM marketing_message WHERE message_chat_id = :chatId")
    suspend fun getLastReceivedMessageOnInternalChatId(chatId: Long): Long?

    /** Marks the chat's messages up to messageId read and clears its unread counter. */
    @Transaction
    suspend fun markMessageRead(chatId: Long, messageId: Long)
}
