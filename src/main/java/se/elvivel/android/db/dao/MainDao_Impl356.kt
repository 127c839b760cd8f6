/*
 * Runs a reaction query and maps each row straight to a ReactionEntity in a single cursor pass,
 * with no related records to load. Unlike the readers that load relations, it makes no call on _db
 * around the query. It releases the statement in the same finally that closes the cursor, so both
 * are let go after every call, even when a row fails to convert.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ReactionEntity

internal class MainDao_Impl356(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<ReactionEntity>> {
  public override fun call(): List<ReactionEntity> {
    val _db = _dao.database
    val _cursor = DBUtil.query(_db, _statement, false)
    try {
      val _cursorIndexOfChatStId = CursorUtil.b(_cursor, "chat_st_id")
      val _cursorIndexOfUserStId = CursorUtil.b(_cursor, "user_st_id")
      val _cursorIndexOfMessageStId = CursorUtil.b(_cursor, "message_st_id")
      val _cursorIndexOfReactionId = CursorUtil.b(_cursor, "reaction_id")
      val _cursorIndexOfSetAt = CursorUtil.b(_cursor, "set_at")
      val _cursorIndexOfShowNotification = CursorUtil.b(_cursor, "show_notification")
      // Sized to the row count, because each row adds exactly one entity.
      val _result = ArrayList<ReactionEntity>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: ReactionEntity
        val _tmpChatStId: String?
        if (_cursor.isNull(_cursorIndexOfChatStId)) {
          _tmpChatStId = null
        } else {
          _tmpChatStId = _cursor.getString(_cursorIndexOfChatStId)
        }
        val _tmpUserStId: String?
        if (_cursor.isNull(_cursorIndexOfUserStId)) {
          _tmpUserStId = null
        } else {
          _tmpUserStId = _cursor.getString(_cursorIndexOfUserStId)
        }
        val _tmpMessageStId: String?
        if (_cursor.isNull(_cursorIndexOfMessageStId)) {
          _tmpMessageStId = null
        } else {
          _tmpMessageStId = _cursor.getString(_cursorIndexOfMessageStId)
        }
        val _tmpReactionId: String?
        if (_cursor.isNull(_cursorIndexOfReactionId)) {
          _tmpReactionId = null
        } else {
          _tmpReactionId = _cursor.getString(_cursorIndexOfReactionId)
        }
        val _tmp: Long?
        if (_cursor.isNull(_cursorIndexOfSetAt)) {
          _tmp = null
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSetAt)
        }
        val _tmpSetAt: DateTime?
        _tmpSetAt = DateTimeConverter.fromMillis(_tmp)
        // A set_at that converts to null stops the whole read; rows already converted are dropped
        // along with it.
        if (_tmpSetAt == null) {
          throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
        }
        val _tmpShowNotification: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowNotification)
        // Nonzero means true, so a stored 0 gives false and 1 gives true.
        _tmpShowNotification = _tmp_1 != 0
        _item = ReactionEntity(_tmpChatStId, _tmpUserStId, _tmpMessageStId, _tmpReactionId,
            _tmpSetAt, _tmpShowNotification)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      // Follows the cursor close on every path, so the statement is released after both normal and
      // failed reads.
      _statement.release()
    }
  }
}
