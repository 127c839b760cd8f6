/*
 * Runs a query and reduces it to a Boolean, with the same open, close and release order as the
 * other query classes.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
internal class ChatExistsQuery(
    private val daoImpl: MainDao_Impl,
    private val query: RoomSQLiteQuery) : Callable<Boolean> {
  override fun call(): Boolean {
    val _db = daoImpl.__db
    _db.c()
    try {
      val _cursor = DBUtil.c(_db, query, false)
      try {
        val _result: Boolean
        if (_cursor.moveToFirst()) {
          val _tmp: Int
          // Only the first column of the first row is read. Non-zero gives true; no row gives
          // false.
          _tmp = _cursor.getInt(0)
          _result = _tmp != 0
        } else {
          _result = false
        }
        _db.r()
        return _result
      } finally {
        _cursor.close()
        query.release()
      }
    } finally {
      _db.h()
    }
  }
}
