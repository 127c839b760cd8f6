/*
 * Reads one Int from a query: the first column of the first row, or null when the query yields no
 * rows or that column is NULL. The database call c() comes before the read and h() comes after it.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class FirstIntegerQueryCallable(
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
                database.r()
                return value
            } finally {
                cursor.close()
            }

        } finally {
            database.h()
        }
    }

    /**
     * call() never releases the query; only finalize does, when this object is collected.
     */
    protected fun finalize() {
        query.release()
    }

}
