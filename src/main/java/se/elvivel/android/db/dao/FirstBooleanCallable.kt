/*
 * Returns whether the first column of the query's first row holds a nonzero Int: a row with 2
 * gives true, a row with 0 gives false, and no rows at all gives false.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class FirstBooleanCallable(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery
) : Callable<Boolean> {
  override fun call(): Boolean {
    val _cursor: Cursor = DBUtil.c(dao.database, query, false)
    try {
      val _result: Boolean
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _cursor.close()
      query.release()
    }
  }
}
