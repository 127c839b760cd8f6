/*
 * Loads at most one chat together with its last message, its user list and its community. It runs
 * the query and scans every row to gather three kinds of relation key. It passes the gathered
 * collections to daoImpl's fetch helpers, then rewinds and builds a ChatAndLastMessageDbJoin from
 * the first row only. The cursor, the index values and the three collections are shared between
 * the two passes. The fetch calls must therefore come after the key scan and before the mapping
 * pass. When the cursor has no rows the result is null.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import java.util.concurrent.Callable

/**
 * A Callable, so the caller decides which thread runs the query. The query is released in the
 * finally block of call, so each instance serves a single run and a new instance is needed to run
 * it again.
 */
@Suppress("UNCHECKED_CAST")
internal class ChatAndLastMessageFirstQuery(
    private val daoImpl: MainDao_Impl,
    private val query: RoomSQLiteQuery) : Callable<ChatAndLastMessageDbJoin?> {
  /**
   * Returns the join built from the first cursor row, or null when the query yields no rows.
   */
  override fun call(): ChatAndLastMessageDbJoin? {
    // Every database call below goes through the database held by daoImpl.
    val _db = daoImpl.__db
    // This runs before the outer try, so the outer finally with _db.h() is reached only once this
    // call has returned normally.
    _db.c()
    try {
      // The returned value is used as a cursor and must be closed; the inner finally does that on
      // every path.
      val _cursor = DBUtil.c(_db, query, true)
      try {
        // Each column name is resolved once, before any row is read, and the results are used as
        // column positions by the getters in both passes below.
        val _cursorIndexOfChatId = CursorUtil.b(_cursor, "chat_id")
        val _cursorIndexOfChatStId = CursorUtil.b(_cursor, "chat_st_id")
        val _cursorIndexOfChatOwnerUserId = CursorUtil.b(_cursor, "chat_owner_user_id")
        val _cursorIndexOfChatMessagesCount = CursorUtil.b(_cursor, "chat_messages_count")
        val _cursorIndexOfChatNameDefined = CursorUtil.b(_cursor, "chat_name_defined")
        val _cursorIndexOfChatNameGenerated = CursorUtil.b(_cursor, "chat_name_generated")
        val _cursorIndexOfChatContainMessages = CursorUtil.b(_cursor, "chat_contain_messages")
        val _cursorIndexOfChatLastmessageStatus = CursorUtil.b(_cursor, "chat_lastmessage_status")
        val _cursorIndexOfChatLastmessageMessageId = CursorUtil.b(_cursor, "chat_lastmessage_message_id")
        val _cursorIndexOfChatAvatarUrl = CursorUtil.b(_cursor, "chat_avatar_url")
        val _cursorIndexOfChatAvatarUrlThumb = CursorUtil.b(_cursor, "chat_avatar_url_thumb")
        val _cursorIndexOfIsDeleted = CursorUtil.b(_cursor, "is_deleted")
        val _cursorIndexOfIsAi = CursorUtil.b(_cursor, "is_ai")
        val _cursorIndexOfChatType = CursorUtil.b(_cursor, "chat_type")
        val _cursorIndexOfChatLastReadMessageId = CursorUtil.b(_cursor, "chat_last_read_message_id")
        val _cursorIndexOfChatLastReadTimestamp = CursorUtil.b(_cursor, "chat_last_read_timestamp")
        val _cursorIndexOfChatTimeCreatedAt = CursorUtil.b(_cursor, "chat_time_created_at")
        val _cursorIndexOfChatUnreadCounter = CursorUtil.b(_cursor, "chat_unread_counter")
        val _cursorIndexOfChatPhoneNumber = CursorUtil.b(_cursor, "chat_phone_number")
        val _cursorIndexOfChatAdmin = CursorUtil.b(_cursor, "chat_admin")
        val _cursorIndexOfChatOnetoneUserId = CursorUtil.b(_cursor, "chat_onetoone_user_id")
        val _cursorIndexOfChatTimeLastUpdate = CursorUtil.b(_cursor, "chat_time_last_update")
        val _cursorIndexOfChatLastReportedDlrDeliveredMessageId = CursorUtil.b(_cursor, "chat_last_reported_dlr_delivered_message_id")
        val _cursorIndexOfChatLastReportedDlrReadMessageId = CursorUtil.b(_cursor, "chat_last_reported_dlr_read_message_id")
        val _cursorIndexOfChatSharingCode = CursorUtil.b(_cursor, "chat_sharing_code")
        val _cursorIndexOfChatExternalName = CursorUtil.b(_cursor, "chat_external_name")
        val _cursorIndexOfChatExternalWebsite = CursorUtil.b(_cursor, "chat_external_website")
        val _cursorIndexOfChatExternalCreator = CursorUtil.b(_cursor, "chat_external_creator")
        val _cursorIndexOfChatMutedStart = CursorUtil.b(_cursor, "chat_muted_start")
        val _cursorIndexOfChatMutedEnd = CursorUtil.b(_cursor, "chat_muted_end")
        val _cursorIndexOfChatMuteType = CursorUtil.b(_cursor, "chat_mute_type")
        val _cursorIndexOfChatSettingsAllinvite = CursorUtil.b(_cursor, "chat_settings_allinvite")
        val _cursorIndexOfChatSettingsShowNumbersToAll = CursorUtil.b(_cursor, "chat_settings_show_numbers_to_all")
        val _cursorIndexOfChatSettingsUserNotificationsToAll = CursorUtil.b(_cursor, "chat_settings_user_notifications_to_all")
        val _cursorIndexOfChatSettingsReplyTo = CursorUtil.b(_cursor, "chat_settings_reply_to")
        val _cursorIndexOfChatSettingsMaxSize = CursorUtil.b(_cursor, "chat_settings_max_size")
        val _cursorIndexOfChatSettingsPinMessagesRule = CursorUtil.b(_cursor, "chat_settings_pin_messages_rule")
        val _cursorIndexOfChatSettingsMessageReaction = CursorUtil.b(_cursor, "chat_settings_message_reaction")
        val _cursorIndexOfChatFlagGlobalUsernames = CursorUtil.b(_cursor, "chat_flag_global_usernames")
        val _cursorIndexOfChatFlagImmutableSettings = CursorUtil.b(_cursor, "chat_flag_immutable_settings")
        val _cursorIndexOfChatFlagDlrVisibilityStatus = CursorUtil.b(_cursor, "chat_flag_dlr_visibility_status")
        val _cursorIndexOfChatFlagSendmessageStatus = CursorUtil.b(_cursor, "chat_flag_sendmessage_status")
        val _cursorIndexOfChatFlagIsExternal = CursorUtil.b(_cursor, "chat_flag_is_external")
        val _cursorIndexOfPinnedTime = CursorUtil.b(_cursor, "pinned_time")
        val _cursorIndexOfChatDescription = CursorUtil.b(_cursor, "chat_description")
        val _cursorIndexOfCommunityId = CursorUtil.b(_cursor, "community_id")
        val _cursorIndexOfLocalContactId = CursorUtil.b(_cursor, "local_contact_id")
        val _cursorIndexOfLocalContactName = CursorUtil.b(_cursor, "local_contact_name")
        // Keyed by last message id, chat id and community id; all three are filled in the scan
        // below and read back when the row is mapped.
        val _collectionLastMessage = LongSparseArray<MessageDataDbJoin?>()
        val _collectionUsers = LongSparseArray<ArrayList<Any>?>()
        val _collectionCommunity = ArrayMap<String, CommunityEntity?>()
        // Collect the relation keys first so related rows can be loaded in bulk
        while (_cursor.moveToNext()) {
          // Each row's last message id is stored with a null value for now; the mapping pass later
          // reads this same key back for the first row.
          val _tmpKey: Long = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
          _collectionLastMessage.l(_tmpKey, null)
          val _tmpKey_1: Long = _cursor.getLong(_cursorIndexOfChatId)
          if (_collectionUsers.h(_tmpKey_1, null) == null) {
            _collectionUsers.l(_tmpKey_1, ArrayList())
          }
          // A NULL community_id adds no key. For example, rows with "a", NULL, "a" leave the map
          // with the single key "a", because a second put with the same key replaces the first.
          if (!_cursor.isNull(_cursorIndexOfCommunityId)) {
            val _tmpKey_2: String = _cursor.getString(_cursorIndexOfCommunityId)
            _collectionCommunity.put(_tmpKey_2, null)
          }
        }
        // The key scan left the cursor past the last row, so it is moved back before the first row
        // ahead of the mapping step.
        _cursor.moveToPosition(-1)
        // The helpers receive the complete key sets in one go, which is the point of the earlier
        // scan. They must run before the mapping step reads the collections.
        daoImpl.fetchLastMessageRelation(_collectionLastMessage)
        daoImpl.fetchUsersRelation(_collectionUsers)
        daoImpl.fetchCommunityRelation(_collectionCommunity)
        val _result: ChatAndLastMessageDbJoin?
        if (_cursor.moveToFirst()) {
          val _tmpChat: ChatDbEntity
          _tmpChat = ChatDbEntity()
          // Nullable properties check isNull before reading, so a NULL column gives null. Other
          // properties are read with getLong or getInt directly.
          _tmpChat.chatId = _cursor.getLong(_cursorIndexOfChatId)
          _tmpChat.title = if (_cursor.isNull(_cursorIndexOfChatStId)) null else _cursor.getString(_cursorIndexOfChatStId)
          _tmpChat.lastActivity = _cursor.getLong(_cursorIndexOfChatOwnerUserId)
          _tmpChat.unreadCount = if (_cursor.isNull(_cursorIndexOfChatMessagesCount)) null else _cursor.getInt(_cursorIndexOfChatMessagesCount)
          _tmpChat.description = if (_cursor.isNull(_cursorIndexOfChatNameDefined)) null else _cursor.getString(_cursorIndexOfChatNameDefined)
          _tmpChat.subtitle = if (_cursor.isNull(_cursorIndexOfChatNameGenerated)) null else _cursor.getString(_cursorIndexOfChatNameGenerated)
          val _tmp: Int
          // The column is stored as an integer and any non-zero value counts as true. For example,
          // 1 and 2 both give hasUnread = true, and 0 gives false.
          _tmp = _cursor.getInt(_cursorIndexOfChatContainMessages)
          _tmpChat.hasUnread = _tmp != 0
          _tmpChat.sortOrder = _cursor.getInt(_cursorIndexOfChatLastmessageStatus)
          _tmpChat.joinedAt = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
          _tmpChat.imageUrl = if (_cursor.isNull(_cursorIndexOfChatAvatarUrl)) null else _cursor.getString(_cursorIndexOfChatAvatarUrl)
          _tmpChat.imageThumbnailUrl = if (_cursor.isNull(_cursorIndexOfChatAvatarUrlThumb)) null else _cursor.getString(_cursorIndexOfChatAvatarUrlThumb)
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted)
          _tmpChat.isArchived = _tmp_1 != 0
          val _tmp_2: Int
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAi)
          _tmpChat.isPublic = _tmp_2 != 0
          _tmpChat.memberCount = _cursor.getInt(_cursorIndexOfChatType)
          _tmpChat.lastSeenTimestamp = _cursor.getLong(_cursorIndexOfChatLastReadMessageId)
          _tmpChat.pinnedAt = _cursor.getLong(_cursorIndexOfChatLastReadTimestamp)
          _tmpChat.timeCreatedAt = _cursor.getLong(_cursorIndexOfChatTimeCreatedAt)
          _tmpChat.state = _cursor.getInt(_cursorIndexOfChatUnreadCounter)
          _tmpChat.phoneNumber = if (_cursor.isNull(_cursorIndexOfChatPhoneNumber)) null else _cursor.getString(_cursorIndexOfChatPhoneNumber)
          _tmpChat.isHidden = _cursor.getInt(_cursorIndexOfChatAdmin)
          _tmpChat.userId = _cursor.getLong(_cursorIndexOfChatOnetoneUserId)
          _tmpChat.lastMessageId = _cursor.getLong(_cursorIndexOfChatTimeLastUpdate)
          _tmpChat.readTimestamp = _cursor.getLong(_cursorIndexOfChatLastReportedDlrDeliveredMessageId)
          _tmpChat.removedTimestamp = _cursor.getLong(_cursorIndexOfChatLastReportedDlrReadMessageId)
          _tmpChat.lastMessageKey = if (_cursor.isNull(_cursorIndexOfChatSharingCode)) null else _cursor.getString(_cursorIndexOfChatSharingCode)
          _tmpChat.createdBy = if (_cursor.isNull(_cursorIndexOfChatExternalName)) null else _cursor.getString(_cursorIndexOfChatExternalName)
          _tmpChat.lastMessageText = if (_cursor.isNull(_cursorIndexOfChatExternalWebsite)) null else _cursor.getString(_cursorIndexOfChatExternalWebsite)
          _tmpChat.lastMessageSender = if (_cursor.isNull(_cursorIndexOfChatExternalCreator)) null else _cursor.getString(_cursorIndexOfChatExternalCreator)
          _tmpChat.accessLevel = _cursor.getInt(_cursorIndexOfChatMutedStart)
          _tmpChat.permissions = _cursor.getInt(_cursorIndexOfChatMutedEnd)
          val _tmp_3: String?
          _tmp_3 = if (_cursor.isNull(_cursorIndexOfChatMuteType)) null else _cursor.getString(_cursorIndexOfChatMuteType)
          // The raw string, or null when the column is NULL, goes through daoImpl's
          // muteTypeConverter before it is stored.
          _tmpChat.muteType = daoImpl.muteTypeConverter.fromValue(_tmp_3)
          _tmpChat.sendMode = _cursor.getInt(_cursorIndexOfChatSettingsAllinvite)
          _tmpChat.notificationMode = _cursor.getInt(_cursorIndexOfChatSettingsShowNumbersToAll)
          _tmpChat.pushMode = _cursor.getInt(_cursorIndexOfChatSettingsUserNotificationsToAll)
          _tmpChat.readMode = _cursor.getInt(_cursorIndexOfChatSettingsReplyTo)
          _tmpChat.inviteMode = _cursor.getInt(_cursorIndexOfChatSettingsMaxSize)
          _tmpChat.maxMembers = _cursor.getInt(_cursorIndexOfChatSettingsPinMessagesRule)
          val _tmp_4: Int
          _tmp_4 = _cursor.getInt(_cursorIndexOfChatSettingsMessageReaction)
          _tmpChat.isLocked = _tmp_4 != 0
          _tmpChat.canPost = _cursor.getInt(_cursorIndexOfChatFlagGlobalUsernames)
          _tmpChat.canInvite = _cursor.getInt(_cursorIndexOfChatFlagImmutableSettings)
          _tmpChat.canRemove = _cursor.getInt(_cursorIndexOfChatFlagDlrVisibilityStatus)
          _tmpChat.version = _cursor.getInt(_cursorIndexOfChatFlagSendmessageStatus)
          _tmpChat.canEdit = _cursor.getInt(_cursorIndexOfChatFlagIsExternal)
          _tmpChat.pinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
          _tmpChat.draftText = if (_cursor.isNull(_cursorIndexOfChatDescription)) null else _cursor.getString(_cursorIndexOfChatDescription)
          // community_id is read here for this property and again below as the key into the
          // community map.
          _tmpChat.pinnedMessage = if (_cursor.isNull(_cursorIndexOfCommunityId)) null else _cursor.getString(_cursorIndexOfCommunityId)
          _tmpChat.previousUserId = if (_cursor.isNull(_cursorIndexOfLocalContactId)) null else _cursor.getLong(_cursorIndexOfLocalContactId)
          _tmpChat.previousKey = if (_cursor.isNull(_cursorIndexOfLocalContactName)) null else _cursor.getString(_cursorIndexOfLocalContactName)
          val _tmpLastMessage: MessageDataDbJoin?
          val _tmpKey_3: Long = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
          _tmpLastMessage = _collectionLastMessage.h(_tmpKey_3, null)
          val _tmpUsers: ArrayList<Any>
          val _tmpKey_4: Long = _cursor.getLong(_cursorIndexOfChatId)
          val _tmp_5: ArrayList<Any>? = _collectionUsers.h(_tmpKey_4, null)
          // When no list is stored under this chat id, the elvis operator supplies a new empty
          // list, so the join never receives a null user list.
          _tmpUsers = _tmp_5 ?: ArrayList()
          val _tmpCommunity: CommunityEntity?
          if (!_cursor.isNull(_cursorIndexOfCommunityId)) {
            val _tmpKey_5: String = _cursor.getString(_cursorIndexOfCommunityId)
            _tmpCommunity = _collectionCommunity.getOrDefault(_tmpKey_5, null)
          } else {
            _tmpCommunity = null
          }
          _result = ChatAndLastMessageDbJoin(_tmpChat,_tmpLastMessage,_tmpUsers,_tmpCommunity)
        } else {
          // An empty cursor ends here, skipping every mapping step.
          _result = null
        }
        // Reached only after the result has been built; an exception thrown during mapping skips
        // this call and goes straight to the finally blocks.
        _db.r()
        return _result
      } finally {
        // Runs whether or not mapping threw: the cursor is closed and the query released before
        // the outer finally runs.
        _cursor.close()
        query.release()
      }
    } finally {
      // Runs last on every exit path, including an exception from opening the cursor.
      _db.h()
    }
  }
}
