/*
 * Runs an unread-reaction query and turns each row into an UnreadReactionDbJoin. Each one joins
 * the reaction with its message, its user's block status and the last notification interaction for
 * its chat. A first cursor pass collects three key sets, message_st_id, user_st_id and chat_st_id,
 * each into its own ArrayMap. The dao then fills the three maps, and a second pass builds each
 * reaction and looks up its three related records. The work sits between _db.c() and _db.h(), with
 * _db.r() only after every row succeeds, and the statement is released in the same finally as the
 * cursor.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.LastNotificationInteractionEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.join.MessageChatDbJoin
import se.elvivel.android.db.entity.join.UnreadReactionDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

internal class MainDao_Impl355(
  val _dao: MainDao_Impl,
  val _statement: RoomSQLiteQuery) : Callable<List<UnreadReactionDbJoin>> {
  public override fun call(): List<UnreadReactionDbJoin> {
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
        // Collect the keys first; the dao fills in the related rows
        val _collectionMessage = ArrayMap<String?, MessageChatDbJoin?>()
        val _collectionUserBlockByStId = ArrayMap<String?, UserBlockStatusDbJoin?>()
        val _collectionAsLastNotificationInteraction = ArrayMap<String?, LastNotificationInteractionEntity?>()
        // One pass fills all three maps from the same row. A row with chat c1, user u1 and message
        // m1 adds c1, u1 and m1 to their own maps, and repeats of any id add no new key.
        while (_cursor.moveToNext()) {
          val _tmpKey: String?
          _tmpKey = _cursor.getString(_cursorIndexOfMessageStId)
          _collectionMessage.put(_tmpKey, null)
          val _tmpKey_1: String?
          _tmpKey_1 = _cursor.getString(_cursorIndexOfUserStId)
          _collectionUserBlockByStId.put(_tmpKey_1, null)
          val _tmpKey_2: String?
          _tmpKey_2 = _cursor.getString(_cursorIndexOfChatStId)
          _collectionAsLastNotificationInteraction.put(_tmpKey_2, null)
        }
        // Rewind to before the first row so the second loop sees every row again; otherwise the
        // result would be empty.
        _cursor.moveToPosition(-1)
        // Each load is handed only its own map, so their order here does not change which keys
        // they see.
        _dao.loadMessagesByStid(_collectionMessage)
        _dao.populateUserBlockStatusByStId(_collectionUserBlockByStId)
        _dao.loadLastNotificationInteractions2(_collectionAsLastNotificationInteraction)
        // One item per row, so the row count gives the final size.
        val _result = ArrayList<UnreadReactionDbJoin>(_cursor.count)
        while (_cursor.moveToNext()) {
          val _item: UnreadReactionDbJoin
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
          // A null set_at from the converter aborts the call here; the cursor and statement are
          // still let go by the finally below.
          if (_tmpSetAt == null) {
            throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
          }
          val _tmpShowNotification: Boolean
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfShowNotification)
          // Nonzero means true: a stored 0 gives false and 1 gives true.
          _tmpShowNotification = _tmp_1 != 0
          _tmpReaction = ReactionEntity(_tmpChatStId, _tmpUserStId, _tmpMessageStId,
              _tmpReactionId, _tmpSetAt, _tmpShowNotification)
          val _tmpMessage: MessageChatDbJoin?
          val _tmpKey_3: String?
          _tmpKey_3 = _cursor.getString(_cursorIndexOfMessageStId)
          // Each related record may be missing on its own; a reaction whose message was not loaded
          // still yields an item with a null message.
          _tmpMessage = _collectionMessage.getOrDefault(_tmpKey_3, null)
          val _tmpUser: UserBlockStatusDbJoin?
          val _tmpKey_4: String?
          _tmpKey_4 = _cursor.getString(_cursorIndexOfUserStId)
          _tmpUser = _collectionUserBlockByStId.getOrDefault(_tmpKey_4, null)
          val _tmpLastNotification: LastNotificationInteractionEntity?
          val _tmpKey_5: String?
          _tmpKey_5 = _cursor.getString(_cursorIndexOfChatStId)
          _tmpLastNotification = _collectionAsLastNotificationInteraction.getOrDefault(_tmpKey_5, null)
          // The constructor is positional: reaction, message, user, then last notification
          // interaction.
          _item = UnreadReactionDbJoin(_tmpReaction, _tmpMessage, _tmpUser, _tmpLastNotification)
          _result.add(_item)
        }
        // Skipped when any row throws, so it only follows a complete list.
        _db.r()
        return _result
      } finally {
        _cursor.close()
        // Runs after the cursor is closed, on success and on failure alike, so the statement is
        // let go after every call.
        _statement.release()
      }
    } finally {
      // Always runs last, after the cursor and statement finally.
      _db.h()
    }
  }
}
