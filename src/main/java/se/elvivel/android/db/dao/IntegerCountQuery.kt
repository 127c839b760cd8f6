/*
 * Wraps a Room query as a Callable that returns the integer in the first column of the first row,
 * with no transaction around it.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class IntegerCountQuery(daoImpl: MainDao_Impl, query: RoomSQLiteQuery) : Callable<Int> {
    private val daoImpl: MainDao_Impl
    private val query: RoomSQLiteQuery
    init {
        this.daoImpl = daoImpl
        this.query = query
    }

    @Throws(java.lang.Exception::class)
    override fun call(): Int {
        val __cursor = DBUtil.query(daoImpl.__db, query, false)
        return try {
            val _result: Int
            // An empty result gives 0, which reads the same as a stored 0.
            if (__cursor.moveToFirst()) {
                _result = __cursor.getInt(0)
            } else {
                _result = 0
            }
            _result
        } finally {
            __cursor.close()
            query.release()
        }
    }
}
