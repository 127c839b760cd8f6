/*
 * Runs a reaction query and returns one ReactionUserEntity per row, pairing each reaction with the
 * user block-status record that has the same user_st_id. call() reads the cursor twice. The first
 * pass gathers the user ids into an ArrayMap, and the dao's populateUserBlockStatusByStId fills
 * that map. The second pass builds each reaction from its columns and looks up its user in the
 * map. The whole read sits between _db.c() and the _db.h() in the outer finally, and _db.r() is
 * reached only once the list is complete.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.join.ReactionUserEntity
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

internal class MainDao_Impl354(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<ReactionUserEntity>> {
  public override fun call(): List<ReactionUserEntity> {
    val _db = _dao.database
    _db.c()
    try {
      val _cursor = DBUtil.query(_db, _statement, true)
      try {
        val _cursorIndexOfChatStId = CursorUtil.b(_cursor, "chat_st_id")
        val _cursorIndexOfUserStId = CursorUtil.b(_cursor, "user_st_id")
        val _cursorIndexOfMessageStId = CursorUtil.b(_cursor, "message_st_id")
        val _cursorIndexOfReactionId = CursorUtil.b(_cursor, "reaction_id")
        val _cursorIndexOfSetAt = CursorUtil.b(_cursor, "set_at")
        val _cursorIndexOfShowNotification = CursorUtil.b(_cursor, "show_notification")
        // Collect the user keys first; the dao fills in the related rows
        val _collectionUserBlockByStId = ArrayMap<String?, UserBlockStatusDbJoin?>()
        // Duplicate user ids collapse into one key because put only overwrites the null
        // placeholder; rows for users u1, u1, u2 leave two keys.
        while (_cursor.moveToNext()) {
          val _tmpKey: String?
          _tmpKey = _cursor.getString(_cursorIndexOfUserStId)
          _collectionUserBlockByStId.put(_tmpKey, null)
        }
        // Rewind to before the first row; without this the second loop would start past the last
        // row and return an empty list.
        _cursor.moveToPosition(-1)
        _dao.populateUserBlockStatusByStId(_collectionUserBlockByStId)
        // Every row yields exactly one item, so the row count is the final size.
        val _result = ArrayList<ReactionUserEntity>(_cursor.count)
        while (_cursor.moveToNext()) {
          val _item: ReactionUserEntity
          val _tmpReaction: ReactionEntity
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
          // A set_at that the converter turns into null aborts the whole call with this exception,
          // and no partial list is returned. The finally blocks still close the cursor and run
          // h().
          if (_tmpSetAt == null) {
            throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
          }
          val _tmpShowNotification: Boolean
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfShowNotification)
          // Any nonzero stored int counts as true: 0 gives false, while 1 or 2 gives true.
          _tmpShowNotification = _tmp_1 != 0
          _tmpReaction = ReactionEntity(_tmpChatStId, _tmpUserStId, _tmpMessageStId,
              _tmpReactionId, _tmpSetAt, _tmpShowNotification)
          val _tmpUser: UserBlockStatusDbJoin?
          val _tmpKey_1: String?
          _tmpKey_1 = _cursor.getString(_cursorIndexOfUserStId)
          // A key the dao left unfilled still maps to null, so that reaction gets a null user
          // instead of failing.
          _tmpUser = _collectionUserBlockByStId.getOrDefault(_tmpKey_1, null)
          _item = ReactionUserEntity(_tmpReaction, _tmpUser)
          _result.add(_item)
        }
        // Reached only when every row converted; an exception above skips it and goes straight to
        // the finally blocks.
        _db.r()
        return _result
      } finally {
        _cursor.close()
      }
    } finally {
      // Runs whether the read returned or threw, after the inner finally has closed the cursor.
      _db.h()
    }
  }

  // The statement is released only when this callable is collected
  fun finalize() {
    _statement.release()
  }
}
