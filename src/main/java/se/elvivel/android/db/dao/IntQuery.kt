/*
 * Runs the statement and returns getInt of column 0 on the first row, or 0 when the cursor has no
 * row; the cursor and statement are released in finally.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class IntQuery(
    val dao: MainDao_Impl,
    val __statement: RoomSQLiteQuery,
) : Callable<Int> {
    override fun call(): Int {
        val _cursor: Cursor = DBUtil.query(dao.__db, __statement, false)
        try {
            val _result: Int
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                // As a result, an empty result and a stored 0 give the same answer.
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            __statement.release()
        }
    }
}
