/*
 * Collects the first column of every row of the held query as a list of strings in cursor order. A
 * NULL cell stays a null entry, so the list length always equals the row count.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class StringListCallable(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery
) : Callable<List<String?>> {
  override fun call(): List<String?> {
    val _cursor: Cursor = DBUtil.c(dao.database, query, false)
    try {
      val _result: ArrayList<String?> = ArrayList<String?>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: String?
        if (_cursor.isNull(0)) {
          _item = null
        } else {
          _item = _cursor.getString(0)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      query.release()
    }
  }
}
