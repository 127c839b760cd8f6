/*
 * Deletes every user_occupation_variant row whose occupation_variant_id is not in the given list,
 * so only the listed variants remain. Each element is bound, in order, to its own placeholder in a
 * statement compiled on each call.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteOccupationVariantsCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<String?>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM user_occupation_variant WHERE user_occupation_variant.occupation_variant_id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // Nulls bind as SQL NULL. Under NOT IN rules, any NULL in the list makes the test unknown
        // for every unmatched row, so no variant is deleted.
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
            // In finally, so it runs even if H() or r() throws; r() is reached only after H()
            // succeeds.
            _db.h()
        }
    }
}
