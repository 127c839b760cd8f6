/*
 * Stores and reads per-chat local state in chat_local_data through the DaoSupport helpers. Reads
 * map rows with read, flows re-query whenever the table changes, and writes run inside io. An
 * upsert tries the INSERT first and, on a unique-key conflict, runs the UPDATE keyed by chat_id;
 * both halves bind their first six values through bindRow.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.EntityUpsertionAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity

/** Hand-written Room implementation of [LocalDataDbDao]. */
class LocalDataDbDao_Impl(private val db: RoomDatabase) : LocalDataDbDao {
    private val tables = arrayOf(ChatLocalPersistentDataDbEntity.TABLE_NAME)
    private val all = "SELECT * FROM chat_local_data"
    private val byId = "SELECT * FROM chat_local_data WHERE chat_id = ?"

    private val upsertAdapter = EntityUpsertionAdapter(
        object : EntityInsertionAdapter<ChatLocalPersistentDataDbEntity>(db) {
            override fun createQuery() =
                "INSERT INTO `chat_local_data` (`chat_id`,`chat_hide_before_message_id`,`chat_hide_event_timestamp`,`chat_draft`,`chat_marked_unread`,`chat_pinned`) VALUES (?,?,?,?,?,?)"
            override fun bind(statement: SupportSQLiteStatement, entity: ChatLocalPersistentDataDbEntity) = bindRow(statement, entity)
        },
        object : EntityDeletionOrUpdateAdapter<ChatLocalPersistentDataDbEntity>(db) {
            override fun createQuery() =
                "UPDATE `chat_local_data` SET `chat_id` = ?,`chat_hide_before_message_id` = ?,`chat_hide_event_timestamp` = ?,`chat_draft` = ?,`chat_marked_unread` = ?,`chat_pinned` = ? WHERE `chat_id` = ?"
            override fun bind(statement: SupportSQLiteStatement, entity: ChatLocalPersistentDataDbEntity) {
                bindRow(statement, entity)
                // The seventh placeholder is the WHERE key, so the row updated is the one carrying
                // the entity's own chat id.
                statement.bindLong(7, entity.chatId)
            }
        },
    )

    /**
     * Binds positions 1 to 6 in the INSERT's column order, and read takes the columns back in that
     * same order.
     */
    private fun bindRow(st: SupportSQLiteStatement, e: ChatLocalPersistentDataDbEntity) =
        st.bindAll(listOf(e.chatId, e.lastReadTimestamp, e.lastSyncTimestamp, e.draftText, e.markedUnread, e.pinned))

    private fun read(c: Cursor) = ChatLocalPersistentDataDbEntity(
        c.long("chat_id"), c.long("chat_hide_before_message_id"), c.long("chat_hide_event_timestamp"),
        c.stringOrNull("chat_draft"), c.int("chat_marked_unread"), c.int("chat_pinned")
    )

    override fun observeLocalData(id: Long): Flow<ChatLocalPersistentDataDbEntity?> = observeById(id)
    override fun observeAll(): Flow<List<ChatLocalPersistentDataDbEntity>?> = db.watch(tables) { db.list(all, arrayOf(), ::read) }
    override suspend fun updateValue(id: Long, value: String) {
        // Changes only the draft text; a chat id with no row updates nothing and inserts nothing.
        db.io { db.exec("UPDATE chat_local_data SET chat_draft = ? WHERE chat_id = ?", value, id) }
    }
    override suspend fun upsert(entity: ChatLocalPersistentDataDbEntity) = db.io { upsertAdapter.upsert(entity) }
    override suspend fun deleteAll() {
        db.io { db.exec("DELETE FROM chat_local_data") }
    }
    /**
     * A blocking read on the caller's thread; returns null when no row has the id.
     */
    override fun getById(id: Long): ChatLocalPersistentDataDbEntity? = db.one(byId, arrayOf(id), ::read)
    /**
     * observeLocalData, getByIdFlow and observeCommunityMemberData all delegate here, so they emit
     * the same row, re-read on each table change.
     */
    override fun observeById(id: Long): Flow<ChatLocalPersistentDataDbEntity?> = db.watch(tables) { getById(id) }
    override suspend fun getAll(): List<ChatLocalPersistentDataDbEntity> = db.io { db.list(all, arrayOf(), ::read) }
    override fun getByIdFlow(id: Long) = observeById(id)
    override fun observeCommunityMemberData(id: Long) = observeById(id)
}
