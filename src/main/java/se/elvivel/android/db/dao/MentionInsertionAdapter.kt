/*
 * Maps a mention entity onto the five placeholders of an insert into message_mentions, and the
 * base adapter binds and executes that statement for each entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MentionEntity

class MentionInsertionAdapter(__db: RoomDatabase) : EntityInsertionAdapter<MentionEntity>(__db) {
    protected override fun createQuery(): String {
        // OR ABORT makes a constraint conflict abort the statement and raise an error instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `message_mentions` (`chat_id`,`user_st_id`,`message_server_id`,`message_local_id`,`user_name`) VALUES (?,?,?,?,?)"
    }

    protected override fun bind(statement: SupportSQLiteStatement, value: MentionEntity) {
        statement.bindLong(1, value.chatId)
        // Nullable text columns bind NULL explicitly, so a null userStId, for example, leaves
        // parameter 2 NULL.
        if (value.userStId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, value.userStId)
        }
        statement.bindLong(3, value.messageServerId)
        statement.bindLong(4, value.messageLocalId)
        if (value.name == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, value.name)
        }
    }
}
