/*
 * Returns the first column of the first row as a String, with null for both an empty result and a
 * NULL value. The cursor is closed and the query released either way.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class NullableStringQuery(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<String?> {
  override fun call(): String? {
    val _db = dao.__db
    val _cursor = DBUtil.query(_db, query, false)
    try {
        val _result = if (_cursor.moveToFirst()) {
          if (_cursor.isNull(0)) {
            null
          } else {
            _cursor.getString(0)
          }
        } else {
          null
        }
        return _result
      } finally {
      _cursor.close()
      query.release()
    }
  }
}
