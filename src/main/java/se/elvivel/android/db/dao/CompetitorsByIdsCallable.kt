/*
 * Deletes every message row whose message_server_id matches one of the given Long ids. It compiles
 * a fresh statement on each call, with one bound placeholder per id, so the list size can change
 * between calls.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class CompetitorsByIdsCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<Long>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM message WHERE message_server_id IN (")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // Placeholders are numbered from 1 in list order, so for ids [5, 8] the statement gets
        // ?1=5 and ?2=8.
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
            // This call sits in finally, so it runs even when H() or r() throws; r() is reached
            // only if H() returns normally.
            _db.h()
        }
    }
}
