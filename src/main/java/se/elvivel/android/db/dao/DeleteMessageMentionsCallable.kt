/*
 * Deletes every message_mentions row whose message_server_id is one of the given Long ids. It uses
 * one placeholder per id in a statement built and compiled on each call.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteMessageMentionsCallable(
    private val dao: MainDao_Impl,
    private val ids: List<Long>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM message_mentions WHERE message_server_id IN (")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // Ids are bound from index 1 in list order, so for [3, 4, 9] the placeholders become ?1=3,
        // ?2=4 and ?3=9.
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
            // In finally, so it runs even when H() or r() throws; r() is skipped if H() fails.
            _db.h()
        }
    }
}
