/*
 * Returns the integer in the first column of the first result row, or 0 when the query yields no
 * rows, so an empty result and a stored 0 look the same to the caller. The query is released in
 * finally after each call.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class IntScalarCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<Int> {

    override fun call(): Int {
        try {
            DBUtil.query(dao.database, query, false).use { cursor ->
                val _result: Int
                if (cursor.moveToFirst()) {
                    val _tmp: Int
                    _tmp = cursor.getInt(0)
                    _result = _tmp
                } else {
                    _result = 0
                }
                return _result
            }
        } finally {
            query.release()
        }
    }
}
