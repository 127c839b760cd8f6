/*
 * Runs a prepared Room query and returns the integer in the first column of the first row, or 0
 * when the query yields no rows.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

class IntQueryCallable(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery,
) : Callable<Int> {
    override fun call(): Int {
        val rawQuery = DBUtil.query(
            dao.database,
            query,
            false
        )
        try {
            // use closes the cursor before the outer finally releases the query, so the query is
            // released only after the cursor is done, even when reading throws.
            return rawQuery.use {
                if (rawQuery.moveToFirst()) rawQuery.getInt(0) else 0
            }
        } finally {
            query.release()
        }
    }
}
