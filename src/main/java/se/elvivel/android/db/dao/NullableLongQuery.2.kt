/*
 * Runs a prepared query and returns the first column of the first row as a Long. It returns null
 * both when no row comes back and when that value is NULL, and any rows after the first are
 * ignored.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class NullableLongQuery(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<Long?> {
  override fun call(): Long? {
    val _db = dao.__db
    val _cursor = DBUtil.query(_db, query, false)
    try {
        val _result: Long?
        if (_cursor.moveToFirst()) {
          if (_cursor.isNull(0)) {
            _result = null
          } else {
            _result = _cursor.getLong(0)
          }
        } else {
          _result = null
        }
        return _result
      } finally {
      _cursor.close()
      query.release()
    }
  }
}
