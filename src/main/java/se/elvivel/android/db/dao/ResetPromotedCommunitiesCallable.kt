/*
 * Clears is_promoted to 0 on every community that is currently promoted and whose id is not in the
 * given list. Listed communities keep their current flag; this statement never sets any community
 * to promoted.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class ResetPromotedCommunitiesCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<String?>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("UPDATE community SET is_promoted = 0 WHERE community.id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(") AND is_promoted = 1")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // A null element binds as SQL NULL. That makes NOT IN unknown for every row that matches
        // no other id, so no community is updated.
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // run the update in a transaction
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
