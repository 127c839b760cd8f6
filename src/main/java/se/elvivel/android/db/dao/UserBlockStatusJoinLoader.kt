/*
 * Loads one chat-user row together with a matching blocked-user entry and article list, all inside
 * a single Room transaction. The cursor is used in two steps. First, every user_user_id and every
 * non-null user_st_id is gathered as a key. Then the two bulk loaders on MainDao_Impl fill those
 * key maps. Finally, only the first row is mapped into a ChatUserDbEntity and joined with what the
 * maps hold for it. An empty result gives null.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ArticlesEntity
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

/**
 * call() returns the join for the first row, returns null on an empty result, or throws, in which
 * case the transaction is not marked successful.
 */
internal class UserBlockStatusJoinLoader(
  daoImpl: MainDao_Impl, query: RoomSQLiteQuery,
) : Callable<UserBlockStatusDbJoin?> {
    /**
     * Supplies the database handle and the loadBlockedUsersByIds and loadStoriesByAuthor helpers
     * used between the two steps.
     */
    private val daoImpl: MainDao_Impl
    /**
     * Released at the end of call(), after which it goes back to Room's pool, so each instance
     * serves only one call.
     */
    private val query: RoomSQLiteQuery
    init {
        this.daoImpl = daoImpl
        this.query = query
    }

    @Throws(java.lang.Exception::class)
    override fun call(): UserBlockStatusDbJoin? {
        val __db = daoImpl.__db
        // The transaction spans the main query and both bulk loads. The outer finally always ends
        // it, whether or not it was marked successful.
        __db.beginTransaction()
        try {
          // Opened inside the transaction and closed in the inner finally, so the cursor is gone
          // before the transaction ends.
          val __cursor: Cursor = DBUtil.query(__db, query, true)
          try {
            // Every index is resolved by name before any row is read. getColumnIndexOrThrow throws
            // when a name is missing, so the query must keep selecting all 22 of these columns.
            val _cursorIndexOfUserUserId = CursorUtil.getColumnIndexOrThrow(__cursor, "user_user_id")
            val _cursorIndexOfUserStId = CursorUtil.getColumnIndexOrThrow(__cursor, "user_st_id")
            val _cursorIndexOfUserChatId = CursorUtil.getColumnIndexOrThrow(__cursor, "user_chat_id")
            val _cursorIndexOfUserInChatId = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_in_chat_id")
            val _cursorIndexOfUserNickname = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_nickname")
            val _cursorIndexOfUserPhonebookName = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_phonebook_name")
            val _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(__cursor, "user_email")
            val _cursorIndexOfUserPhoneNumber = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_phone_number")
            val _cursorIndexOfUserRemovedAt = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_removed_at")
            val _cursorIndexOfUserUnregisteredAt = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_unregistered_at")
            val _cursorIndexOfUserMessageMode = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_message_mode")
            val _cursorIndexOfUserAvatarUrlFull = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_avatar_url_full")
            val _cursorIndexOfUserAvatarUrlThumb = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_avatar_url_thumb")
            val _cursorIndexOfChatAvatarPhonebook = CursorUtil.getColumnIndexOrThrow(__cursor,
                "chat_avatar_phonebook")
            val _cursorIndexOfUserIsChatAdmin = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_is_chat_admin")
            val _cursorIndexOfUserIsAiBot = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_is_ai_bot")
            val _cursorIndexOfUserIsAiBotDisabled = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_is_ai_bot_disabled")
            val _cursorIndexOfUserMuteHourStart = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_mute_hour_start")
            val _cursorIndexOfUserMuteHourEnd = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_mute_hour_end")
            val _cursorIndexOfUserIsPendingToJoin = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_is_pending_to_join")
            val _cursorIndexOfUserPendingToJoinTimeout = CursorUtil.getColumnIndexOrThrow(__cursor,
                "user_pending_to_join_timeout")
            val _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(__cursor, "user_type")
            // Keyed by user_user_id, with null as the starting value. Whatever
            // loadBlockedUsersByIds leaves in it is read back below, so an id it does not fill
            // yields null.
            val _collectionUser = LongSparseArray<BlockedUsersEntity?>()
            // Keyed by user_st_id, with one list per distinct non-null id. The map is handed to
            // loadStoriesByAuthor and read back for the first row.
            val _collectionArticles = ArrayMap<String, ArrayList<ArticlesEntity>>()
            // Stays null unless the cursor has at least one row.
            var _result: UserBlockStatusDbJoin? = null
            // Collect the keys of all related rows first so they can be loaded in bulk
            while (__cursor.moveToNext()) {
              val _tmpKey: Long
              _tmpKey = __cursor.getLong(_cursorIndexOfUserUserId)
              // put overwrites, so repeated ids keep one key. For example, rows with ids 7, 7 and
              // 9 leave the keys 7 and 9.
              _collectionUser.put(_tmpKey, null)
              // Rows with a null st id add no article key and later get an empty list.
              if (!__cursor.isNull(_cursorIndexOfUserStId)) {
                val _tmpKey_1: String
                _tmpKey_1 = __cursor.getString(_cursorIndexOfUserStId)
                // Creates the list only for the first sight of an id, so a repeated st id keeps a
                // single list.
                if (_collectionArticles.getOrDefault(_tmpKey_1, null) == null) {
                  _collectionArticles.put(_tmpKey_1, ArrayList<ArticlesEntity>())
                }
              }
            }
            // Rewinds to before the first row once the key pass has run past the end.
            __cursor.moveToPosition(-1)
            // Both loaders run after every key is known and before any mapping, so the maps hold
            // their results when the first row is read.
            daoImpl.loadBlockedUsersByIds(_collectionUser)
            daoImpl.loadStoriesByAuthor(_collectionArticles)
            // Only the first row becomes the result. Any later rows add keys to the bulk loads but
            // are not mapped.
            if (__cursor.moveToFirst()) {


              // Read with the same user_user_id used as the key. If the loader stored nothing
              // there, this is the null placeholder.
              val _tmpUser: BlockedUsersEntity?
              _tmpUser = _collectionUser[__cursor.getLong(_cursorIndexOfUserUserId)]


              val _tmpStoriesOrNull: ArrayList<ArticlesEntity>?
              if (!__cursor.isNull(_cursorIndexOfUserStId)) {
                val _tmpKey_4: String
                _tmpKey_4 = __cursor.getString(_cursorIndexOfUserStId)
                _tmpStoriesOrNull = _collectionArticles.getOrDefault(_tmpKey_4, null)
              } else {
                _tmpStoriesOrNull = null
              }
              // A null st id, or a key with no list, gives a fresh empty list, so the join never
              // holds a null list.
              val _tmpStories: ArrayList<ArticlesEntity> =
                _tmpStoriesOrNull ?: ArrayList<ArticlesEntity>()
              val _tmpUser_1: ChatUserDbEntity
              // Each text column is checked with isNull before getString, so SQL NULL becomes
              // Kotlin null.
              val _tmpSt_id: String?
              if (__cursor.isNull(_cursorIndexOfUserStId)) {
                _tmpSt_id = null
              } else {
                _tmpSt_id = __cursor.getString(_cursorIndexOfUserStId)
              }
              val _tmpInChatId: String?
              if (__cursor.isNull(_cursorIndexOfUserInChatId)) {
                _tmpInChatId = null
              } else {
                _tmpInChatId = __cursor.getString(_cursorIndexOfUserInChatId)
              }
              // The pairing comes from this code alone: user_nickname goes to avatarUrl,
              // user_phonebook_name to avatarThumbnailUrl, user_email to coverUrl and
              // user_phone_number to coverThumbnailUrl.
              val _tmpAvatarUrl: String?
              if (__cursor.isNull(_cursorIndexOfUserNickname)) {
                _tmpAvatarUrl = null
              } else {
                _tmpAvatarUrl = __cursor.getString(_cursorIndexOfUserNickname)
              }
              val _tmpAvatarThumbnailUrl: String?
              if (__cursor.isNull(_cursorIndexOfUserPhonebookName)) {
                _tmpAvatarThumbnailUrl = null
              } else {
                _tmpAvatarThumbnailUrl = __cursor.getString(_cursorIndexOfUserPhonebookName)
              }
              val _tmpCoverUrl: String?
              if (__cursor.isNull(_cursorIndexOfUserEmail)) {
                _tmpCoverUrl = null
              } else {
                _tmpCoverUrl = __cursor.getString(_cursorIndexOfUserEmail)
              }
              val _tmpCoverThumbnailUrl: String?
              if (__cursor.isNull(_cursorIndexOfUserPhoneNumber)) {
                _tmpCoverThumbnailUrl = null
              } else {
                _tmpCoverThumbnailUrl = __cursor.getString(_cursorIndexOfUserPhoneNumber)
              }
              // Likewise, user_avatar_url_full goes to description, user_avatar_url_thumb to
              // status and chat_avatar_phonebook to locale.
              val _tmpDescription: String?
              if (__cursor.isNull(_cursorIndexOfUserAvatarUrlFull)) {
                _tmpDescription = null
              } else {
                _tmpDescription = __cursor.getString(_cursorIndexOfUserAvatarUrlFull)
              }
              val _tmpStatus: String?
              if (__cursor.isNull(_cursorIndexOfUserAvatarUrlThumb)) {
                _tmpStatus = null
              } else {
                _tmpStatus = __cursor.getString(_cursorIndexOfUserAvatarUrlThumb)
              }
              val _tmpLocale: String?
              if (__cursor.isNull(_cursorIndexOfChatAvatarPhonebook)) {
                _tmpLocale = null
              } else {
                _tmpLocale = __cursor.getString(_cursorIndexOfChatAvatarPhonebook)
              }
              // The user and chat ids, user_removed_at and the timeout are read with no null
              // check, so these columns are treated as always holding a value.
              val _result_1 = __cursor.getLong(_cursorIndexOfUserUserId)
              val _result_2 = __cursor.getLong(_cursorIndexOfUserChatId)
              val _tmpLastSeen: Long
              _tmpLastSeen = __cursor.getLong(_cursorIndexOfUserRemovedAt)
              // user_unregistered_at is the one nullable number here. null stays null on its way
              // into DateTimeConverter.fromMillis.
              val _tmpLastActiveAt: Long?
              if (__cursor.isNull(_cursorIndexOfUserUnregisteredAt)) {
                _tmpLastActiveAt = null
              } else {
                _tmpLastActiveAt = __cursor.getLong(_cursorIndexOfUserUnregisteredAt)
              }
              // user_message_mode is stored unchanged as rank.
              val _tmpRank: Int
              _tmpRank = __cursor.getInt(_cursorIndexOfUserMessageMode)
              // Flags come from integer columns, and any non-zero value is true: 1 or 2 give true,
              // 0 gives false. user_is_chat_admin goes to isOnline, user_is_ai_bot to isBlocked
              // and user_is_ai_bot_disabled to isFollowing.
              val _tmpIsOnline: Boolean
              val _tmp: Int
              _tmp = __cursor.getInt(_cursorIndexOfUserIsChatAdmin)
              _tmpIsOnline = _tmp != 0
              val _tmpIsBlocked: Boolean
              val _tmp_1: Int
              _tmp_1 = __cursor.getInt(_cursorIndexOfUserIsAiBot)
              _tmpIsBlocked = _tmp_1 != 0
              val _tmpIsFollowing: Boolean
              val _tmp_2: Int
              _tmp_2 = __cursor.getInt(_cursorIndexOfUserIsAiBotDisabled)
              _tmpIsFollowing = _tmp_2 != 0
              // The mute hour start and end integers become followersCount and followingCount with
              // no range check.
              val _tmpFollowersCount: Int
              _tmpFollowersCount = __cursor.getInt(_cursorIndexOfUserMuteHourStart)
              val _tmpFollowingCount: Int
              _tmpFollowingCount = __cursor.getInt(_cursorIndexOfUserMuteHourEnd)
              // user_is_pending_to_join follows the same non-zero rule into isVerified.
              // user_pending_to_join_timeout and user_type become updatedAt and version.
              val _tmpIsVerified: Boolean
              val _tmp_3: Int
              _tmp_3 = __cursor.getInt(_cursorIndexOfUserIsPendingToJoin)
              _tmpIsVerified = _tmp_3 != 0
              val _tmpUpdatedAt: Long
              _tmpUpdatedAt = __cursor.getLong(_cursorIndexOfUserPendingToJoinTimeout)
              val _tmpVersion: Int
              _tmpVersion = __cursor.getInt(_cursorIndexOfUserType)
              // The entity is built empty and filled field by field, so any field not assigned
              // below keeps the default ChatUserDbEntity gives it.
              _tmpUser_1 = ChatUserDbEntity()
              _tmpUser_1.userId = _result_1
              _tmpUser_1.name = _tmpSt_id
              _tmpUser_1.conversationId = _result_2
              // The display name comes from user_in_chat_id and goes through the setter.
              _tmpUser_1.setDisplayName(_tmpInChatId)
              _tmpUser_1.avatarUrl = _tmpAvatarUrl
              _tmpUser_1.avatarThumbnailUrl = _tmpAvatarThumbnailUrl
              _tmpUser_1.coverUrl = _tmpCoverUrl
              _tmpUser_1.coverThumbnailUrl = _tmpCoverThumbnailUrl
              _tmpUser_1.lastSeen = _tmpLastSeen
              _tmpUser_1.lastActiveAt = DateTimeConverter.fromMillis(_tmpLastActiveAt)
              _tmpUser_1.rank = _tmpRank
              _tmpUser_1.description = _tmpDescription
              _tmpUser_1.status = _tmpStatus
              _tmpUser_1.locale = _tmpLocale
              _tmpUser_1.isOnline = _tmpIsOnline
              _tmpUser_1.isBlocked = _tmpIsBlocked
              _tmpUser_1.isFollowing = _tmpIsFollowing
              _tmpUser_1.followersCount = _tmpFollowersCount
              _tmpUser_1.followingCount = _tmpFollowingCount
              _tmpUser_1.isVerified = _tmpIsVerified
              _tmpUser_1.updatedAt = _tmpUpdatedAt
              _tmpUser_1.version = _tmpVersion
              // Joins the mapped user with the looked-up entry, which may be null, and the article
              // list, which is never null.
              _result = UserBlockStatusDbJoin(_tmpUser_1, _tmpUser, _tmpStories)
            }
            // Reached only when the mapping finished without throwing, so endTransaction commits.
            // An exception skips this line and the work is rolled back.
            __db.setTransactionSuccessful()
            return _result
          } finally {
            __cursor.close()
            // The query must not be used again after this.
            query.release()
          }
        } finally {
            __db.endTransaction()
        }
    }
}
