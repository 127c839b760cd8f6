/*
 * Runs a bound Room query and returns the integer in the first column of the first row, or 0 when
 * the query returns no rows.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

class CountQuery(val dao: MainDao_Impl, val statement: RoomSQLiteQuery) :
    Callable<Int> {
    override fun call(): Int {
        val _tmp: Int
        val _cursor: Cursor = DBUtil.query(this.dao.__db, this.statement, false)
        try {
            if (_cursor.moveToFirst()) {
                _tmp = _cursor.getInt(0)
            } else {
                _tmp = 0
            }
            return _tmp
        } finally {
            _cursor.close()
            // Releasing after the cursor closes means each instance serves one call.
            this.statement.release()
        }
    }
}
