/*
 * Binds a reaction entity to the six placeholders of an insert into message_reaction, converting
 * the timestamp and the flag into Long values for the statement.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ReactionEntity

class ReactionInsertionAdapter(val _mainDao_Impl: MainDao_Impl, __db: RoomDatabase) :
    EntityInsertionAdapter<ReactionEntity>(__db) {
    protected override fun createQuery(): String {
        // OR ABORT turns a constraint conflict into an error for that insert rather than a replace
        // or skip.
        return "INSERT OR ABORT INTO `message_reaction` (`chat_st_id`,`user_st_id`,`message_st_id`,`reaction_id`,`set_at`,`show_notification`) VALUES (?,?,?,?,?,?)"
    }

    protected override fun bind(statement: SupportSQLiteStatement, value: ReactionEntity) {
        if (value.chatStId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, value.chatStId)
        }
        if (value.userStId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, value.userStId)
        }
        if (value.messageStId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, value.messageStId)
        }
        if (value.reaction == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, value.reaction)
        }
        // The timestamp is stored as the millisecond Long returned by DateTimeConverter, and a
        // null result binds NULL rather than a number.
        val _tmp: Long? = DateTimeConverter.toMillis(value.setAt)
        if (_tmp == null) {
            statement.bindNull(5)
        } else {
            statement.bindLong(5, _tmp)
        }
        // SQLite has no boolean type, so the flag is stored as an integer: true binds 1 and false
        // binds 0.
        val _tmp_1: Int = if (value.showNotification) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
    }
}
