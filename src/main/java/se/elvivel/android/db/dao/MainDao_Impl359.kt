/*
 * Runs an interest query and maps each row's interest_id and interest_name to a
 * UserInterestsEntity in one cursor pass, with no related rows. Either column may be NULL and
 * becomes a null field, so such a row still produces an item. An empty result gives an empty list.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.UserInterestsEntity

internal class MainDao_Impl359(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<UserInterestsEntity>> {
  public override fun call(): List<UserInterestsEntity> {
    val _cursor = DBUtil.query(_dao.database, _statement, false)
    try {
      val _cursorIndexOfInterestId = CursorUtil.b(_cursor, "interest_id")
      val _cursorIndexOfInterestName = CursorUtil.b(_cursor, "interest_name")
      val _result = ArrayList<UserInterestsEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: UserInterestsEntity
        val _tmpInterestId: String?
        if (_cursor.isNull(_cursorIndexOfInterestId)) {
          _tmpInterestId = null
        } else {
          _tmpInterestId = _cursor.getString(_cursorIndexOfInterestId)
        }
        val _tmpInterestName: String?
        if (_cursor.isNull(_cursorIndexOfInterestName)) {
          _tmpInterestName = null
        } else {
          _tmpInterestName = _cursor.getString(_cursorIndexOfInterestName)
        }
        _item = UserInterestsEntity(_tmpInterestId, _tmpInterestName)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed even when a row fails to read; the statement is kept for later calls.
      _cursor.close()
    }
  }

  // The statement is released only when this callable is collected
  fun finalize() {
    _statement.release()
  }
}
