/*
 * Deletes chat rows whose chat_id is not among the given ids. Chats with chat_type 8, 10, 20 or
 * 30, and chats whose is_deleted is 1, are kept whatever the list holds.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteChatsNotInCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<Long>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM chat WHERE chat_id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        // A row whose chat_type or is_deleted is NULL fails these comparisons, so it is kept as
        // well.
        _stringBuilder.append(") AND chat_type != 8 AND chat_type != 10 AND chat_type != 20 AND chat_type != 30 AND is_deleted <> 1 ")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        // run the delete in a transaction
        _db.c()
        try {
            _stmt.H()
            _db.r()
        } finally {
            // In finally, so it runs even when H() or r() throws.
            _db.h()
        }
    }
}
