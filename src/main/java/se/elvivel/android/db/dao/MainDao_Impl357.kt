/*
 * Runs a community-space query and returns one CommunitySpaceDbJoin per row. Each pairs a
 * CommunitySpaceEntity, built from community_id, type and order, with the CommunityEntity for that
 * community id. The cursor is read twice: first to collect community ids into an ArrayMap that the
 * dao's fillCommunityEntities populates. Then, after a rewind, it builds each space and looks up
 * its community. The finally block closes only the cursor.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunitySpaceEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.db.entity.join.CommunitySpaceDbJoin

internal class MainDao_Impl357(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<CommunitySpaceDbJoin>> {
  public override fun call(): List<CommunitySpaceDbJoin> {
    val _cursor = DBUtil.query(_dao.database, _statement, true)
    try {
      val _cursorIndexOfCommunityId = CursorUtil.b(_cursor, "community_id")
      val _cursorIndexOfType = CursorUtil.b(_cursor, "type")
      val _cursorIndexOfOrder = CursorUtil.b(_cursor, "order")
      // Collect the community keys first; the dao fills in the related rows
      val _collectionCommunity = ArrayMap<String?, CommunityEntity?>()
      // Repeated community ids collapse into one key, so each community is requested once however
      // many spaces point to it.
      while (_cursor.moveToNext()) {
        val _tmpKey: String?
        _tmpKey = _cursor.getString(_cursorIndexOfCommunityId)
        _collectionCommunity.put(_tmpKey, null)
      }
      // Rewind so the build loop starts at the first row; without it the loop would see no rows.
      _cursor.moveToPosition(-1)
      _dao.fillCommunityEntities(_collectionCommunity)
      val _result = ArrayList<CommunitySpaceDbJoin>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: CommunitySpaceDbJoin
        val _tmpSpace: CommunitySpaceEntity
        val _tmpCommunityId: String?
        if (_cursor.isNull(_cursorIndexOfCommunityId)) {
          _tmpCommunityId = null
        } else {
          _tmpCommunityId = _cursor.getString(_cursorIndexOfCommunityId)
        }
        val _tmpType: CommunitySpaceType?
        val _tmp: String?
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType)
        }
        // A NULL type column yields a null type. Any other value must match one of the three names
        // exactly, so a stored "suggested" in lower case throws IllegalArgumentException and
        // aborts the whole call.
        if (_tmp == null) {
          _tmpType = null
        } else {
          _tmpType = when(_tmp) {
            "SUGGESTED" -> CommunitySpaceType.SUGGESTED
            "HIGHLIGHTED" -> CommunitySpaceType.HIGHLIGHTED
            "CURATED" -> CommunitySpaceType.CURATED
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _tmp)
          }
        }
        val _tmpOrder: Int
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
        _tmpSpace = CommunitySpaceEntity(_tmpCommunityId, _tmpType, _tmpOrder)
        val _tmpCommunity: CommunityEntity?
        val _tmpKey_1: String?
        _tmpKey_1 = _cursor.getString(_cursorIndexOfCommunityId)
        // A community id the dao did not fill gives a null community; the space is still returned.
        _tmpCommunity = _collectionCommunity.getOrDefault(_tmpKey_1, null)
        _item = CommunitySpaceDbJoin(_tmpSpace, _tmpCommunity)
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
