/*
 * Runs a query and returns the first column of its first row as a String. It returns null when the
 * query yields no rows or when that column holds null.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

class SingleStringQueryCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<String?> {
    public override fun call(): String? {
        val _cursor: Cursor = DBUtil.query(dao.__db, query, false)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                val _tmp: String?
                if (_cursor.isNull(0)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getString(0)
                }
                _result = _tmp
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            // The query is released right after the cursor closes, on every exit from call().
            query.release()
        }
    }
}
