/*
 * Loads at most one UserBlockStatusDbJoin: the first query row becomes a ChatUserDbEntity, joined
 * with the BlockedUsersEntity stored under its user_user_id and the list stored under its
 * user_st_id. A first pass over every row collects those keys into a LongSparseArray and an
 * ArrayMap. dao.loadBlockedUsersByIds and dao.loadStoriesByAuthor are then called with the maps,
 * and only afterwards is row 0 read and looked up in them. Everything runs in one transaction, and
 * an empty result gives null.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

internal class UserBlockStatusQuery(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery,
) : Callable<UserBlockStatusDbJoin?> {
  override fun call(): UserBlockStatusDbJoin? {
    val _db = dao.__db
    // Begun before the cursor opens and ended in the outermost finally, so the query and both
    // loader calls run inside the same transaction.
    _db.beginTransaction()
    try {
      val _cursor = DBUtil.query(_db, query, true)
      try {
        // Indexes are resolved once up front. A column missing from the result makes
        // getColumnIndexOrThrow throw before any row is read.
        val _cursorIndexOfChatUserUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_user_id")
        val _cursorIndexOfChatUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_st_id")
        val _cursorIndexOfChatUserConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_chat_id")
        val _cursorIndexOfChatUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_in_chat_id")
        val _cursorIndexOfChatUserAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_nickname")
        val _cursorIndexOfChatUserAvatarThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_phonebook_name")
        val _cursorIndexOfChatUserCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email")
        val _cursorIndexOfChatUserCoverThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "user_phone_number")
        val _cursorIndexOfChatUserLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "user_removed_at")
        val _cursorIndexOfChatUserLastActiveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "user_unregistered_at")
        val _cursorIndexOfChatUserRank = CursorUtil.getColumnIndexOrThrow(_cursor, "user_message_mode")
        val _cursorIndexOfChatUserDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar_url_full")
        val _cursorIndexOfChatUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar_url_thumb")
        val _cursorIndexOfChatUserLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_avatar_phonebook")
        val _cursorIndexOfChatUserIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "user_is_chat_admin")
        val _cursorIndexOfChatUserIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "user_is_ai_bot")
        val _cursorIndexOfChatUserIsFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "user_is_ai_bot_disabled")
        val _cursorIndexOfChatUserFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mute_hour_start")
        val _cursorIndexOfChatUserFollowingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mute_hour_end")
        val _cursorIndexOfChatUserIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "user_is_pending_to_join")
        val _cursorIndexOfChatUserUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pending_to_join_timeout")
        val _cursorIndexOfChatUserVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type")
        // Every row's user id gets a null placeholder, not just the first row's, so the loader
        // receives keys for rows that are never returned.
        val _collectionBlocked =
            LongSparseArray<BlockedUsersEntity?>()
        // Maps each distinct non-NULL user_st_id to one list, and rows sharing a key share that
        // list.
        val _collectionStories = ArrayMap<String, ArrayList<Any?>>()
        // First pass: collect the keys of the related rows so they can be loaded in bulk
        while(_cursor.moveToNext()) {
          val _tmpKey = _cursor.getLong(_cursorIndexOfChatUserUserId)
          _collectionBlocked.put(_tmpKey, null)
          if (!_cursor.isNull(_cursorIndexOfChatUserName)) {
            val _key = _cursor.getString(_cursorIndexOfChatUserName)
            // A list is created only on the first sight of a key: keys "x", "x", "y" leave two
            // entries.
            var _tmpCollection = _collectionStories.getOrDefault(_key, null)
            if (_tmpCollection == null) {
              _tmpCollection = arrayListOf()
              _collectionStories.put(_key, _tmpCollection)
            }
          }
        }
        // Puts the cursor back before the first row after the key scan. The row read below is
        // chosen by moveToFirst.
        _cursor.moveToPosition(-1)
        // Both loaders run once, after the scan and before row 0 is read, and they are called even
        // when the cursor had no rows.
        dao.loadBlockedUsersByIds(_collectionBlocked)
        dao.loadStoriesByAuthor(_collectionStories)
        // Only row 0 is mapped. With no rows, moveToFirst fails and the result is null, and rows
        // after the first only contribute loader keys.
        val _result: UserBlockStatusDbJoin?
        if (_cursor.moveToFirst()) {
          val _tmpUser: ChatUserDbEntity
          _tmpUser = ChatUserDbEntity()
          _tmpUser.userId = _cursor.getLong(_cursorIndexOfChatUserUserId)
          _tmpUser.name = if (_cursor.isNull(_cursorIndexOfChatUserName)) {
            null
          } else {
            _cursor.getString(_cursorIndexOfChatUserName)
          }
          _tmpUser.conversationId = _cursor.getLong(_cursorIndexOfChatUserConversationId)
          _tmpUser.setDisplayName( if (_cursor.isNull(_cursorIndexOfChatUserDisplayName)) {
            null
          } else {
            _cursor.getString(_cursorIndexOfChatUserDisplayName)
          })
          _tmpUser.avatarUrl = if (_cursor.isNull(_cursorIndexOfChatUserAvatarUrl)) {
            null
          } else {
            _cursor.getString(_cursorIndexOfChatUserAvatarUrl)
          }
          _tmpUser.avatarThumbnailUrl =
              if (_cursor.isNull(_cursorIndexOfChatUserAvatarThumbnailUrl)) {
                null
              } else {
                _cursor.getString(_cursorIndexOfChatUserAvatarThumbnailUrl)
              }
          _tmpUser.coverUrl = if (_cursor.isNull(_cursorIndexOfChatUserCoverUrl)) null
          else _cursor.getString(_cursorIndexOfChatUserCoverUrl)
          _tmpUser.coverThumbnailUrl =
              if (_cursor.isNull(_cursorIndexOfChatUserCoverThumbnailUrl)) {
                null
              } else {
                _cursor.getString(_cursorIndexOfChatUserCoverThumbnailUrl)
              }
          _tmpUser.lastSeen = _cursor.getLong(_cursorIndexOfChatUserLastSeen)
          // A NULL user_unregistered_at is passed on to dao.__dateTimeConverter.fromMillis as
          // null, not as 0.
          val _tmp: Long?
          _tmp = if (_cursor.isNull(_cursorIndexOfChatUserLastActiveAt)) {
            null
          } else {
            _cursor.getLong(_cursorIndexOfChatUserLastActiveAt)
          }
          _tmpUser.lastActiveAt = dao.__dateTimeConverter.fromMillis(_tmp)
          _tmpUser.rank = _cursor.getInt(_cursorIndexOfChatUserRank)
          _tmpUser.description = if (_cursor.isNull(_cursorIndexOfChatUserDescription)) {
            null
          } else {
            _cursor.getString(_cursorIndexOfChatUserDescription)
          }
          _tmpUser.status = if (_cursor.isNull(_cursorIndexOfChatUserStatus)) null
          else _cursor.getString(_cursorIndexOfChatUserStatus)
          _tmpUser.locale = if (_cursor.isNull(_cursorIndexOfChatUserLocale)) null
          else _cursor.getString(_cursorIndexOfChatUserLocale)
          // Flags use != 0, so a stored 1 or 5 gives true and 0 gives false.
          _tmpUser.isOnline = _cursor.getInt(_cursorIndexOfChatUserIsOnline) != 0
          _tmpUser.isBlocked = _cursor.getInt(_cursorIndexOfChatUserIsBlocked) != 0
          _tmpUser.isFollowing = _cursor.getInt(_cursorIndexOfChatUserIsFollowing) != 0
          _tmpUser.followersCount = _cursor.getInt(_cursorIndexOfChatUserFollowersCount)
          _tmpUser.followingCount = _cursor.getInt(_cursorIndexOfChatUserFollowingCount)
          _tmpUser.isVerified = _cursor.getInt(_cursorIndexOfChatUserIsVerified) != 0
          _tmpUser.updatedAt = _cursor.getLong(_cursorIndexOfChatUserUpdatedAt)
          _tmpUser.version = _cursor.getInt(_cursorIndexOfChatUserVersion)
          val _tmpBlocked: BlockedUsersEntity?
          val _tmpKey_1 = _cursor.getLong(_cursorIndexOfChatUserUserId)
          // Uses the same user id as in the key scan, and gives null when the map has no entity
          // for it.
          _tmpBlocked = _collectionBlocked.get(_tmpKey_1, null)
          val _tmpStoriesCollection: ArrayList<Any?>?
          _tmpStoriesCollection = if (!_cursor.isNull(_cursorIndexOfChatUserName)) {
            val _key_1 = _cursor.getString(_cursorIndexOfChatUserName)
            _collectionStories.getOrDefault(_key_1, null)
          } else {
            null
          }
          // Falls back to a fresh empty list when user_st_id is NULL or has no list, so the join's
          // stories argument is never null.
          val _tmpStories: ArrayList<Any?> = _tmpStoriesCollection ?: arrayListOf()
          _result = UserBlockStatusDbJoin(_tmpUser,_tmpBlocked,_tmpStories)
        } else {
          _result = null
        }
        // Reached only without an exception, including the null-result case. Otherwise
        // endTransaction ends the transaction without it being marked successful.
        _db.setTransactionSuccessful()
        return _result
      } finally {
        _cursor.close()
        // release hands the RoomSQLiteQuery back to Room's pool, so this instance should not run
        // the query again.
        query.release()
      }
    } finally {
      // Runs after the inner finally has already closed the cursor and released the query.
      _db.endTransaction()
    }
  }
}
