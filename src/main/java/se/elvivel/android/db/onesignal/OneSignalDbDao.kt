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

    // ── Chats ─────────────────────────────────────────────

    @Transaction
    @Query(
        """SELECT OneSignalChatDbEntity.* 
        FROM OneSignalChatDbEntity
            INNER JOIN OneSignalMessageDbEntity 
            ON OneSignalChatDbEntity.id = OneSignalMessageDbEntity.chatId
        ORDER BY OneSignalMessageDbEntity.month DESC,
            OneSignalMessageDbEntity.day DESC,
            OneSignalMessageDbEntity.hour DESC,
            OneSignalMessageDbEntity.minutes DESC,
            OneSignalMessageDbEntity.userOrder DESC"""
    )
    /**
     * The INNER JOIN leaves out chats with no messages and emits a chat once per message, newest
     * first by month, day, hour, minutes, then userOrder.
     */
    fun observeAllChats(): Flow<List<OneSignalChatDbEntity>>

    /**
     * Re-emits on table changes; emits null once no chat has this id.
     */
    @Transaction
    @Query("SELECT * FROM OneSignalChatDbEntity WHERE id = :chatId")
    fun observeChat(chatId: Long): Flow<OneSignalChatAndLastMessageDbJoin?>

    /**
     * IGNORE keeps the existing row on conflict, and Room then returns -1 rather than a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertChat(chat: OneSignalChatDbEntity): Long

    /**
     * Returns null when no chat has this token; with several, which one comes back is unspecified.
     */
    @Query("SELECT * FROM OneSignalChatDbEntity WHERE token = :token LIMIT 1")
    suspend fun getChatByToken(token: String): OneSignalChatDbEntity?

    @Query("SELECT * FROM OneSignalChatDbEntity WHERE id = :chatId LIMIT 1")
    suspend fun getChatById(chatId: Long): OneSignalChatDbEntity?

    @Query("UPDATE OneSignalChatDbEntity SET name = :name WHERE token = :token")
    suspend fun updateChatName(name: String, token: String)

    @Query(
        """UPDATE OneSignalChatDbEntity
        SET blockedUserId = :blockedUserId
        WHERE id = :chatId"""
    )
    suspend fun deleteChat(chatId: Long, blockedUserId: Long)

    @Query("DELETE FROM OneSignalChatDbEntity WHERE id = :chatId")
    suspend fun deleteChatById(chatId: Long)

    @Query(
        """UPDATE OneSignalMessageDbEntity
        SET showWebView = 0
        WHERE chatId = (SELECT id FROM OneSignalChatDbEntity WHERE token = :token LIMIT 1)
        AND type = 7"""
    )
    suspend fun deleteMessagesForChat(token: String)

    // ── Messages ──────────────────────────────────────────

    @Transaction
    @Query(
        """SELECT OneSignalChatDbEntity.* FROM OneSignalChatDbEntity
        WHERE id = :chatId"""
    )
    fun getChatFull(chatId: Long): OneSignalChatFullDbJoin?

    @Query(
        """SELECT * FROM OneSignalMessageDbEntity
        WHERE onesignalId = :token LIMIT 1"""
    )
    suspend fun getMessageByToken(token: String): OneSignalMessageDbEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMessageEntity(message: OneSignalMessageDbEntity): Long

    /**
     * Inserts nothing when no chat has this token, since the SELECT yields no rows; the token
     * becomes the message's onesignalId, which getMessageByToken looks up.
     */
    @Query(
        """INSERT OR IGNORE INTO OneSignalMessageDbEntity (chatId, onesignalId, type, status)
        SELECT id, :token, :type, :status
        FROM OneSignalChatDbEntity WHERE token = :token LIMIT 1"""
    )
    suspend fun insertMessage(token: String, type: Int, status: Int): Long

    @Query(
        """UPDATE OneSignalMessageDbEntity
        SET status = :status, type = :type
        WHERE id = :messageId"""
    )
    suspend fun updateMessageStatus(status: Int, type: Int, messageId: Long)

    @Query("DELETE FROM OneSignalMessageDbEntity WHERE chatId = :chatId")
    suspend fun deleteMessagesForChatId(chatId: Long)

    @Query("SELECT COUNT(*) FROM OneSignalMessageDbEntity WHERE chatId = :chatId AND type != 7")
    suspend fun getUnreadCount(chatId: Long): Int

    @Query("SELECT * FROM OneSignalMessageDbEntity WHERE chatId = :chatId ORDER BY createdTime ASC")
    fun observeMessages(chatId: Long): Flow<List<OneSignalMessageDbEntity>>

}
