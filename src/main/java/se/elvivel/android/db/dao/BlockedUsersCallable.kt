/*
 * Turns every row of the held query into a BlockedUsersEntity built from user_id and a nullable
 * msisdn, returned in cursor order. The finally block closes the cursor and then releases the
 * query when call() ends.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.BlockedUsersEntity

internal class BlockedUsersCallable(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery
) : Callable<List<BlockedUsersEntity>> {
  override fun call(): List<BlockedUsersEntity> {
    val _cursor: Cursor = DBUtil.c(dao.database, query, false)
    try {
      val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "user_id")
      val _cursorIndexOfMsisdn: Int = CursorUtil.b(_cursor, "msisdn")
      val _result: ArrayList<BlockedUsersEntity> = ArrayList<BlockedUsersEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: BlockedUsersEntity
        val _tmpUserId: Long
        // user_id is read with getLong and no isNull test, while a NULL msisdn is kept as null in
        // the entity.
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
        val _tmpMsisdn: String?
        if (_cursor.isNull(_cursorIndexOfMsisdn)) {
          _tmpMsisdn = null
        } else {
          _tmpMsisdn = _cursor.getString(_cursorIndexOfMsisdn)
        }
        _item = BlockedUsersEntity(_tmpUserId,_tmpMsisdn)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      query.release()
    }
  }
}
