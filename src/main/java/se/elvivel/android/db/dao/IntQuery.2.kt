/*
 * Runs a prepared query and returns the first column of the first row as an Int, or 0 when no row
 * comes back, so an empty result reads like a stored 0.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class IntQuery(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<Int> {
  override fun call(): Int {
    val _db = dao.__db
    val _cursor = DBUtil.query(_db, query, false)
    try {
        val _result: Int
        if (_cursor.moveToFirst()) {
          _result = _cursor.getInt(0)
        } else {
          _result = 0
        }
        return _result
      } finally {
      _cursor.close()
      query.release()
    }
  }
}
