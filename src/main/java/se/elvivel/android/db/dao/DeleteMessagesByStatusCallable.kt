/*
 * Deletes the message rows whose message_id_row is in the given list and whose message_status
 * equals the given status. Rows with another status are kept even when their row id is listed.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteMessagesByStatusCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<Long>,
    private val status: Int,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM message WHERE message_status = ? AND message_id_row IN (")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // The status placeholder comes first in the SQL, so it takes index 1 and the ids start at
        // 2. For status 3 and ids [7, 9], this gives ?1=3, ?2=7 and ?3=9.
        _stmt.bindLong(_argIndex, status.toLong())
        _argIndex = 2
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
            // In finally, so it runs whether or not H() or r() throws.
            _db.h()
        }
    }
}
