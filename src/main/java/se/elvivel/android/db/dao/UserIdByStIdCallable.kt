/*
 * Returns the first column of the first row as a Long, or null when there is no row or that value
 * is NULL. The query is released in finally, so each instance answers one call.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class UserIdByStIdCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<Long?> {

    override fun call(): Long? {
        try {
            DBUtil.query(dao.database, query, false).use { cursor ->
                val _result: Long?
                if (cursor.moveToFirst()) {
                    val _tmp: Long?
                    if (cursor.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = cursor.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                return _result
            }
        } finally {
            query.release()
        }
    }
}
