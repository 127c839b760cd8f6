/*
 * Runs a prepared Room query and turns each row's app_feature_name and app_feature_value columns
 * into an AppFeatureDbEntity, keeping cursor order. The finally block closes the cursor and
 * releases the query even when a column lookup throws.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.AppFeatureDbEntity

internal class AppFeatureListQuery(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<List<AppFeatureDbEntity>> {
  override fun call(): List<AppFeatureDbEntity> {
    val _db = dao.__db
    val _cursor = DBUtil.query(_db, query, false)
    try {
        val _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_feature_name")
        val _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "app_feature_value")
        val _result = ArrayList<AppFeatureDbEntity>(_cursor.count)
        while(_cursor.moveToNext()) {
          val _item: AppFeatureDbEntity
          val _tmpName: String?
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName)
          }
          val _tmpValue: Int
          // The value is read with getInt and has no null check, while the name above stays null
          // when its column is NULL.
          _tmpValue = _cursor.getInt(_cursorIndexOfValue)
          _item = AppFeatureDbEntity(_tmpName,_tmpValue)
          _result.add(_item)
        }
        return _result
      } finally {
      _cursor.close()
      query.release()
    }
  }
}
