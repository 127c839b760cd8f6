/*
 * Deletes every message_reaction row whose message_st_id appears in the given list. It binds each
 * element, in order, to its own placeholder in a freshly compiled statement.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteMessageReactionsCallable(
    private val dao: MainDao_Impl,
    private val ids: List<String?>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM message_reaction WHERE message_st_id IN (")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // A null entry binds as SQL NULL, which IN never matches, so it removes no reaction. The
        // other entries still match.
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // run the delete in a transaction
        _db.c()
        try {
            _stmt.H()
            _db.r()
        } finally {
            // In finally, so it runs whether or not H() or r() throws; r() runs only after H()
            // returns normally.
            _db.h()
        }
    }
}
