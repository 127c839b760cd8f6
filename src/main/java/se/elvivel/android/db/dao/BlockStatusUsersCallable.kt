/*
 * Maps each row of the held query to a BlockStatusUserDbJoin that pairs a BlockedUsersEntity with
 * the ChatUserDbEntity read back for its user_id. call() walks the cursor twice. The first pass
 * hands every user_id to _collectionReferencees, then dao.populateChatUsers receives that array,
 * and the second pass builds the results and reads each chat user back from the same array. The
 * whole read sits between dao.database.c() and the h() in the outer finally, and r() is reached
 * only after every row has been mapped.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.join.BlockStatusUserDbJoin

internal class BlockStatusUsersCallable(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery
) : Callable<List<BlockStatusUserDbJoin>> {
  override fun call(): List<BlockStatusUserDbJoin> {
    dao.database.c()
    try {
      val _cursor: Cursor = DBUtil.c(dao.database, query, true)
      try {
        val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "user_id")
        val _cursorIndexOfMsisdn: Int = CursorUtil.b(_cursor, "msisdn")
        // Collect the user ids first so the related chat users can be loaded in one pass
        val _collectionReferencees: LongSparseArray<ChatUserDbEntity?> = LongSparseArray<ChatUserDbEntity?>()
        while (_cursor.moveToNext()) {
          val _tmpKey: Long
          _tmpKey = _cursor.getLong(_cursorIndexOfUserId)
          _collectionReferencees.l(_tmpKey, null)
        }
        // The first loop leaves the cursor past the last row. Moving back to -1 lets the second
        // loop start again at row 0; without this reset the second loop would add nothing.
        _cursor.moveToPosition(-1)
        dao.populateChatUsers(_collectionReferencees)
        val _result: ArrayList<BlockStatusUserDbJoin> = ArrayList<BlockStatusUserDbJoin>(_cursor.getCount())
        while (_cursor.moveToNext()) {
          val _item: BlockStatusUserDbJoin
          val _tmpBlockedUsersEntity: BlockedUsersEntity
          val _tmpUserId: Long
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
          val _tmpMsisdn: String?
          if (_cursor.isNull(_cursorIndexOfMsisdn)) {
            _tmpMsisdn = null
          } else {
            _tmpMsisdn = _cursor.getString(_cursorIndexOfMsisdn)
          }
          _tmpBlockedUsersEntity = BlockedUsersEntity(_tmpUserId,_tmpMsisdn)
          val _tmpChatUser: ChatUserDbEntity?
          val _tmpKey_1: Long
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfUserId)
          // The default passed to h is null, which matches the nullable chat user slot that
          // BlockStatusUserDbJoin accepts.
          _tmpChatUser = _collectionReferencees.h(_tmpKey_1, null)
          _item = BlockStatusUserDbJoin(_tmpBlockedUsersEntity,_tmpChatUser)
          _result.add(_item)
        }
        dao.database.r()
        return _result
      } finally {
        _cursor.close()
      }
    } finally {
      dao.database.h()
    }
  }

  /**
   * The query is released only here and not at the end of call(), so call() can run more than once
   * on this instance.
   */
  protected fun finalize() {
    query.release()
  }
}
