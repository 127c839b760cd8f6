/*
 * Performs the same read as FirstIntegerQueryCallable, line for line. The result is null for an
 * empty cursor or a NULL first column, and otherwise that column's Int.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class FirstIntegerQueryCopyCallable(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<Int?> {

    override fun call(): Int? {
        val database = dao.database
        database.c()
        try {
            val cursor = DBUtil.c(database, query, false)
            try {
                val value = if (cursor.moveToFirst()) {
                    if (cursor.isNull(0)) {
                        null
                    } else {
                        cursor.getInt(0)
                    }
                } else {
                    null
                }
                // r() comes after the value is computed, so an exception from the cursor skips it,
                // while the outer finally still calls h().
                database.r()
                return value
            } finally {
                cursor.close()
            }

        } finally {
            database.h()
        }
    }

    protected fun finalize() {
        query.release()
    }

}
