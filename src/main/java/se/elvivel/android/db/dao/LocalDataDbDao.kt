/*
 * Declares Room access to the chat local-data table, keyed by the entity's ID column. Several
 * methods run the same single-row select; the Flow-returning ones emit again after each change to
 * the table and emit null when no row matches. Writes are suspend functions.
 */
package se.elvivel.android.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity

@Dao
interface LocalDataDbDao {

    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME} WHERE ${ChatLocalPersistentDataDbEntity.ID} = :id")
    fun observeLocalData(id: Long): Flow<ChatLocalPersistentDataDbEntity?>

    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME}")
    fun observeAll(): Flow<List<ChatLocalPersistentDataDbEntity>?>

    /**
     * Matches on the literal chat_id column and sets only chat_draft; if no row has that id
     * nothing is written, so a missing row must be created through upsert first.
     */
    @Query("UPDATE ${ChatLocalPersistentDataDbEntity.TABLE_NAME} SET chat_draft = :value WHERE chat_id = :id")
    suspend fun updateValue(id: Long, value: String)

    /**
     * Inserts the entity, or updates the existing row when its primary key is already present.
     */
    @Upsert
    suspend fun upsert(entity: ChatLocalPersistentDataDbEntity)

    @Query("DELETE FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME}")
    suspend fun deleteAll()

    /**
     * Neither suspend nor Flow, so it runs synchronously on the caller's thread and returns null
     * when no row matches.
     */
    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME} WHERE ${ChatLocalPersistentDataDbEntity.ID} = :id")
    fun getById(id: Long): ChatLocalPersistentDataDbEntity?

    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME} WHERE ${ChatLocalPersistentDataDbEntity.ID} = :id")
    fun observeById(id: Long): Flow<ChatLocalPersistentDataDbEntity?>

    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME}")
    suspend fun getAll(): List<ChatLocalPersistentDataDbEntity>

    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME} WHERE ${ChatLocalPersistentDataDbEntity.ID} = :id")
    fun getByIdFlow(id: Long): Flow<ChatLocalPersistentDataDbEntity?>

    @Query("SELECT * FROM ${ChatLocalPersistentDataDbEntity.TABLE_NAME} WHERE ${ChatLocalPersistentDataDbEntity.ID} = :id")
    fun observeCommunityMemberData(id: Long): Flow<ChatLocalPersistentDataDbEntity?>
}
