/*
 * Deletes the competitors of one competition whose competitor_id is not in the given list, so only
 * the listed competitors remain in that competition and other competitions are untouched. The id
 * list takes the first ids.size placeholders, and the competition id binds last.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteCompetitorsInCompetitionCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<String?>,
    private val competitionId: String?,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM competitor WHERE competitor_id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(") AND competition_id = ")
        _stringBuilder.append("?")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        // A null id makes NOT IN unknown for every row that matches no other id, so one null in
        // the list keeps every competitor of the competition.
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // The competition placeholder follows the list, so for ids of size 2 it binds at index 3.
        // This matches where the loop leaves _argIndex.
        _argIndex = _inputSize + 1
        // A null competition id equals no row, so the delete then removes nothing.
        if (competitionId == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, competitionId)
        }
        // run the delete in a transaction
        _db.c()
        try {
            _stmt.H()
            _db.r()
        } finally {
            // In finally, so it runs even if H() or r() throws.
            _db.h()
        }
    }
}
