/*
 * Returns column 0 of the query's first row as a Long, or null when there is no row or the value
 * is NULL, then closes the cursor and releases the query.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

class NullableLongQuery(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<Long?> {

    override fun call(): Long? {
        val cursor = DBUtil.query(dao.database, query, false)
        return try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            query.release()
        }
    }
}
