/*
 * Deletes community rows whose id is not in the given list, but only among rows with is_system 0
 * and is_joined 1. System communities and non-joined communities are never removed by this
 * statement.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteUnjoinedCommunitiesCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<String?>,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM community WHERE community.id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        // These extra conditions limit the NOT IN. A listed community is kept, and so is any
        // community where either flag differs or is NULL.
        _stringBuilder.append(") AND is_system = 0 AND is_joined = 1")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // A null entry makes NOT IN unknown for every unmatched row, so with a null present no
        // community is deleted.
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
            // In finally, so it runs even when H() or r() throws.
            _db.h()
        }
    }
}
