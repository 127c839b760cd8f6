/*
 * Deletes every user_interests row whose interest_id is not in the given list, leaving only the
 * listed interests. Each element is bound, in order, to its own placeholder in a freshly compiled
 * statement.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteInterestsCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<String?>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM user_interests WHERE user_interests.interest_id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // A null element binds as SQL NULL. That makes NOT IN unknown for every row that matches
        // no other id, so those rows are kept and nothing is deleted.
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
            // In finally, so it runs whether or not H() or r() throws.
            _db.h()
        }
    }
}
