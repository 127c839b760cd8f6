/*
 * Runs an occupation query and returns one OccupationVariantDbJoin per row, pairing the row's
 * occupation with a list of variant occupations. A first pass creates one empty list per distinct
 * occupation_id, and fillOccupationVariants works on those lists. A second pass builds each
 * occupation and attaches the list stored for its id.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.UserOccupationEntity
import se.elvivel.android.db.entity.join.OccupationVariantDbJoin

internal class MainDao_Impl360(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<OccupationVariantDbJoin>> {
  public override fun call(): List<OccupationVariantDbJoin> {
    val _cursor = DBUtil.query(_dao.database, _statement, true)
    try {
      val _cursorIndexOfOccupationId = CursorUtil.b(_cursor, "occupation_id")
      val _cursorIndexOfOccupationName = CursorUtil.b(_cursor, "occupation_name")
      // One empty list per occupation key; the dao fills in the variants
      val _collectionVariants = ArrayMap<String?, ArrayList<UserOccupationEntity>?>()
      while (_cursor.moveToNext()) {
        val _tmpKey: String?
        _tmpKey = _cursor.getString(_cursorIndexOfOccupationId)
        val _tmpVariantsCollection: ArrayList<UserOccupationEntity>?
        if (_collectionVariants.getOrDefault(_tmpKey, null) == null) {
          _tmpVariantsCollection = ArrayList<UserOccupationEntity>()
          _collectionVariants.put(_tmpKey, _tmpVariantsCollection)
        }
      }
      // Rewind so the build loop starts at the first row again; without it no items would be
      // built.
      _cursor.moveToPosition(-1)
      _dao.fillOccupationVariants(_collectionVariants)
      val _result = ArrayList<OccupationVariantDbJoin>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: OccupationVariantDbJoin
        val _tmpRevisedOccupation: UserOccupationEntity
        val _tmpOccupationId: String?
        if (_cursor.isNull(_cursorIndexOfOccupationId)) {
          _tmpOccupationId = null
        } else {
          _tmpOccupationId = _cursor.getString(_cursorIndexOfOccupationId)
        }
        val _tmpOccupationName: String?
        if (_cursor.isNull(_cursorIndexOfOccupationName)) {
          _tmpOccupationName = null
        } else {
          _tmpOccupationName = _cursor.getString(_cursorIndexOfOccupationName)
        }
        _tmpRevisedOccupation = UserOccupationEntity(_tmpOccupationId, _tmpOccupationName)
        val _tmpVariants: ArrayList<UserOccupationEntity>
        val _tmpKey_1: String?
        _tmpKey_1 = _cursor.getString(_cursorIndexOfOccupationId)
        val _tmp: ArrayList<UserOccupationEntity>?
        _tmp = _collectionVariants.getOrDefault(_tmpKey_1, null)
        // The lookup falls back to a fresh empty list, so every item gets a non-null variant list
        // even when its key has no entry.
        if(_tmp != null) {
          _tmpVariants = _tmp
        } else {
          _tmpVariants = ArrayList<UserOccupationEntity>()
        }
        _item = OccupationVariantDbJoin(_tmpRevisedOccupation, _tmpVariants)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
    }
  }

  // The statement is released only when this callable is collected
  fun finalize() {
    _statement.release()
  }
}
