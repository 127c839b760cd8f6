/*
 * Runs one chat-list query and turns each row into a ChatAndLastMessageDbJoin. Each join holds the
 * chat entity, its last message, a per-chat list of MessageDataDbJoin rows and an optional
 * CommunityEntity. The cursor is walked twice. The first pass only registers keys in three maps;
 * the dao's three loaders then receive those maps, and the second pass builds each chat and
 * attaches its related objects by looking its keys up in the same maps. The loaders must run
 * between the two passes, since the second pass reads only what is in the maps by then. The whole
 * body sits between dao.__db.c() and dao.__db.h() in nested try/finally blocks, and dao.__db.r()
 * is reached only after every row was built.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import java.util.concurrent.Callable

/**
 * A Callable, so the caller chooses the thread that runs call(). It keeps the dao for its __db and
 * its three loader methods, and the query, which call() releases in its finally block, so one
 * instance serves one call.
 */
@Suppress("LocalVariableName", "UNUSED_VARIABLE")
internal class ChatAndLastMessageListCallable(
  val dao: MainDao_Impl,
  val query: RoomSQLiteQuery
) : Callable<ArrayList<ChatAndLastMessageDbJoin>> {
  /**
   * Returns the chats in cursor order. For an empty result set both loops do nothing, the three
   * loaders are still called with empty maps, and the method returns an empty list.
   */
  override fun call(): ArrayList<ChatAndLastMessageDbJoin> {
    // Paired with dao.__db.h() in the outer finally, so that call runs even when opening the
    // cursor, a loader or the row mapping throws.
    dao.__db.c()
    try {
      // Here the third argument is true, while ChatListCallable passes false for a read of the
      // same columns.
      val _cursor: Cursor = DBUtil.c(dao.__db, query, true)
      try {
        // Column positions are looked up by name once, before any row is read. The variable names
        // follow the ChatDbEntity setters, while the strings name the columns, so title is filled
        // from chat_st_id and lastActivity from chat_owner_user_id. To change which column feeds a
        // field, change the string here.
        val _cursorIndexOfChatId: Int = CursorUtil.b(_cursor, "chat_id")
        val _cursorIndexOfTitle: Int = CursorUtil.b(_cursor, "chat_st_id")
        val _cursorIndexOfLastActivity: Int = CursorUtil.b(_cursor, "chat_owner_user_id")
        val _cursorIndexOfUnreadCount: Int = CursorUtil.b(_cursor, "chat_messages_count")
        val _cursorIndexOfDescription: Int = CursorUtil.b(_cursor, "chat_name_defined")
        val _cursorIndexOfSubtitle: Int = CursorUtil.b(_cursor, "chat_name_generated")
        val _cursorIndexOfHasUnread: Int = CursorUtil.b(_cursor, "chat_contain_messages")
        val _cursorIndexOfSortOrder: Int = CursorUtil.b(_cursor, "chat_lastmessage_status")
        // chat_lastmessage_message_id does two jobs: it fills joinedAt, and it is the key for the
        // last-message map in both passes.
        val _cursorIndexOfJoinedAt: Int = CursorUtil.b(_cursor, "chat_lastmessage_message_id")
        val _cursorIndexOfImageUrl: Int = CursorUtil.b(_cursor, "chat_avatar_url")
        val _cursorIndexOfImageThumbnailUrl: Int = CursorUtil.b(_cursor, "chat_avatar_url_thumb")
        val _cursorIndexOfIsArchived: Int = CursorUtil.b(_cursor, "is_deleted")
        val _cursorIndexOfIsSystemCreated: Int = CursorUtil.b(_cursor, "is_ai")
        // memberCount, state and isHidden are filled from chat_type, chat_unread_counter and
        // chat_admin respectively, as these lookups show.
        val _cursorIndexOfMemberCount: Int = CursorUtil.b(_cursor, "chat_type")
        val _cursorIndexOfLastSeenTimestamp: Int = CursorUtil.b(_cursor, "chat_last_read_message_id")
        val _cursorIndexOfPinnedAt: Int = CursorUtil.b(_cursor, "chat_last_read_timestamp")
        val _cursorIndexOfCreatedTimestamp: Int = CursorUtil.b(_cursor, "chat_time_created_at")
        val _cursorIndexOfState: Int = CursorUtil.b(_cursor, "chat_unread_counter")
        val _cursorIndexOfPhoneNumber: Int = CursorUtil.b(_cursor, "chat_phone_number")
        val _cursorIndexOfIsHidden: Int = CursorUtil.b(_cursor, "chat_admin")
        val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "chat_onetoone_user_id")
        val _cursorIndexOfLastMessageId: Int = CursorUtil.b(_cursor, "chat_time_last_update")
        val _cursorIndexOfReadTimestamp: Int = CursorUtil.b(_cursor, "chat_last_reported_dlr_delivered_message_id")
        val _cursorIndexOfRemovedTimestamp: Int = CursorUtil.b(_cursor, "chat_last_reported_dlr_read_message_id")
        val _cursorIndexOfLastMessageKey: Int = CursorUtil.b(_cursor, "chat_sharing_code")
        val _cursorIndexOfCreatedBy: Int = CursorUtil.b(_cursor, "chat_external_name")
        val _cursorIndexOfLastMessageText: Int = CursorUtil.b(_cursor, "chat_external_website")
        val _cursorIndexOfLastMessageSender: Int = CursorUtil.b(_cursor, "chat_external_creator")
        val _cursorIndexOfAccessLevel: Int = CursorUtil.b(_cursor, "chat_muted_start")
        val _cursorIndexOfPermissions: Int = CursorUtil.b(_cursor, "chat_muted_end")
        val _cursorIndexOfMuteType: Int = CursorUtil.b(_cursor, "chat_mute_type")
        val _cursorIndexOfSendMode: Int = CursorUtil.b(_cursor, "chat_settings_allinvite")
        val _cursorIndexOfNotificationMode: Int = CursorUtil.b(_cursor, "chat_settings_show_numbers_to_all")
        val _cursorIndexOfPushMode: Int = CursorUtil.b(_cursor, "chat_settings_user_notifications_to_all")
        val _cursorIndexOfReadMode: Int = CursorUtil.b(_cursor, "chat_settings_reply_to")
        val _cursorIndexOfInviteMode: Int = CursorUtil.b(_cursor, "chat_settings_max_size")
        val _cursorIndexOfMaxMembers: Int = CursorUtil.b(_cursor, "chat_settings_pin_messages_rule")
        val _cursorIndexOfIsLocked: Int = CursorUtil.b(_cursor, "chat_settings_message_reaction")
        val _cursorIndexOfCanPost: Int = CursorUtil.b(_cursor, "chat_flag_global_usernames")
        val _cursorIndexOfCanInvite: Int = CursorUtil.b(_cursor, "chat_flag_immutable_settings")
        val _cursorIndexOfCanRemove: Int = CursorUtil.b(_cursor, "chat_flag_dlr_visibility_status")
        val _cursorIndexOfVersion: Int = CursorUtil.b(_cursor, "chat_flag_sendmessage_status")
        val _cursorIndexOfCanEdit: Int = CursorUtil.b(_cursor, "chat_flag_is_external")
        val _cursorIndexOfPinnedTime: Int = CursorUtil.b(_cursor, "pinned_time")
        val _cursorIndexOfDraftText: Int = CursorUtil.b(_cursor, "chat_description")
        // community_id is read three times: as a community key in the first pass, as
        // pinnedMessage, and again as the lookup key for the community object.
        val _cursorIndexOfPinnedMessage: Int = CursorUtil.b(_cursor, "community_id")
        val _cursorIndexOfPreviousUserId: Int = CursorUtil.b(_cursor, "local_contact_id")
        val _cursorIndexOfPreviousKey: Int = CursorUtil.b(_cursor, "local_contact_name")
        // Keyed by each row's chat_lastmessage_message_id value. Entries start as null, so the
        // loader receives the full key set, and any key still null in the second pass yields a
        // null lastMessage.
        val _collectionLastMessage: LongSparseArray<MessageDataDbJoin?> = LongSparseArray<MessageDataDbJoin?>()
        // Keyed by chat_id, with a list per chat, so every chat can be handed a list in the second
        // pass.
        val _collectionChatUsers: LongSparseArray<ArrayList<MessageDataDbJoin>> = LongSparseArray<ArrayList<MessageDataDbJoin>>()
        // Keyed by community_id strings. Rows with a NULL community_id add no key, so the loader
        // is only given real ids.
        val _collectionCommunity: ArrayMap<String, CommunityEntity?> = ArrayMap<String, CommunityEntity?>()
        // First pass only gathers the keys of the related rows, which are then loaded in bulk
        while (_cursor.moveToNext()) {
          // Pass one reads only the key columns; no entity is built yet.
          val _tmpKey: Long
          // If the column is NULL, the Android SQLite cursor's getLong gives 0, so every such chat
          // shares the key 0.
          _tmpKey = _cursor.getLong(_cursorIndexOfJoinedAt)
          _collectionLastMessage.l(_tmpKey, null)
          val _tmpKey_1: Long
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfChatId)
          // A new list is created only when the lookup for this chat id comes back null. A chat id
          // repeated on several rows therefore keeps the list made for its first row.
          if (_collectionChatUsers.h(_tmpKey_1, null) == null) {
            _collectionChatUsers.l(_tmpKey_1, ArrayList<MessageDataDbJoin>())
          }
          // The map's key type is a non-null String, so rows whose community_id is NULL are
          // skipped instead of being read with getString.
          if (!_cursor.isNull(_cursorIndexOfPinnedMessage)) {
            val _tmpKey_2: String
            _tmpKey_2 = _cursor.getString(_cursorIndexOfPinnedMessage)
            _collectionCommunity.put(_tmpKey_2, null)
          }
        }
        // Rewinds to before the first row, so the second moveToNext loop starts again at row 0.
        // Without it, the second loop would see no rows and the result would be empty.
        _cursor.moveToPosition(-1)
        // Each loader receives its whole map at once instead of a lookup per row. Their order does
        // not matter to this method, since each uses its own map.
        dao.loadMessageDataByServerIds(_collectionLastMessage)
        dao.populateUserBlockStatusByChatId(_collectionChatUsers)
        dao.fillCommunityEntities(_collectionCommunity)
        // Sized to the row count, so adding one item per row does not grow the list.
        val _result: ArrayList<ChatAndLastMessageDbJoin> = ArrayList(_cursor.count)
        while (_cursor.moveToNext()) {
          val _item: ChatAndLastMessageDbJoin
          val _tmpRoom: ChatDbEntity
          // A fresh entity per row, filled one setter at a time from the current row.
          _tmpRoom = ChatDbEntity()
          val _tmpChatId: Long
          _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
          _tmpRoom.chatId = _tmpChatId
          // Nullable text columns are checked with isNull before getString, so SQL NULL becomes
          // Kotlin null.
          val _tmpTitle: String?
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
          }
          _tmpRoom.title = _tmpTitle
          val _tmpLastActivity: Long
          _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity)
          _tmpRoom.lastActivity = _tmpLastActivity
          // unreadCount is an Int?, so a NULL chat_messages_count stays null instead of reading as
          // 0.
          val _tmpUnreadCount: Int?
          if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
            _tmpUnreadCount = null
          } else {
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount)
          }
          _tmpRoom.unreadCount = _tmpUnreadCount
          val _tmpDescription: String?
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
          }
          _tmpRoom.description = _tmpDescription
          val _tmpSubtitle: String?
          if (_cursor.isNull(_cursorIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle)
          }
          _tmpRoom.subtitle = _tmpSubtitle
          // Flags stored as integers become Boolean through != 0. For example, 2 gives true, and a
          // NULL, read as 0, gives false.
          val _tmpHasUnread: Boolean
          val _tmp: Int
          _tmp = _cursor.getInt(_cursorIndexOfHasUnread)
          _tmpHasUnread = _tmp != 0
          _tmpRoom.hasUnread = _tmpHasUnread
          val _tmpSortOrder: Int
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder)
          _tmpRoom.sortOrder = _tmpSortOrder
          val _tmpJoinedAt: Long
          // This reads the same column as the first-pass key, so joinedAt equals the key used for
          // this chat's last message.
          _tmpJoinedAt = _cursor.getLong(_cursorIndexOfJoinedAt)
          _tmpRoom.joinedAt = _tmpJoinedAt
          val _tmpImageUrl: String?
          if (_cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
          }
          _tmpRoom.imageUrl = _tmpImageUrl
          val _tmpImageThumbnailUrl: String?
          if (_cursor.isNull(_cursorIndexOfImageThumbnailUrl)) {
            _tmpImageThumbnailUrl = null
          } else {
            _tmpImageThumbnailUrl = _cursor.getString(_cursorIndexOfImageThumbnailUrl)
          }
          _tmpRoom.imageThumbnailUrl = _tmpImageThumbnailUrl
          val _tmpIsArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchived)
          _tmpIsArchived = _tmp_1 != 0
          _tmpRoom.isArchived = _tmpIsArchived
          val _tmpIsSystemCreated: Boolean
          val _tmp_2: Int
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsSystemCreated)
          _tmpIsSystemCreated = _tmp_2 != 0
          _tmpRoom.isSystemCreated = _tmpIsSystemCreated
          val _tmpMemberCount: Int
          _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount)
          _tmpRoom.memberCount = _tmpMemberCount
          val _tmpLastSeenTimestamp: Long
          _tmpLastSeenTimestamp = _cursor.getLong(_cursorIndexOfLastSeenTimestamp)
          _tmpRoom.lastSeenTimestamp = _tmpLastSeenTimestamp
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
          _tmpRoom.pinnedAt = _tmpPinnedAt
          val _tmpCreatedTimestamp: Long
          _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp)
          _tmpRoom.createdTimestamp = _tmpCreatedTimestamp
          val _tmpState: Int
          _tmpState = _cursor.getInt(_cursorIndexOfState)
          _tmpRoom.state = _tmpState
          val _tmpPhoneNumber: String?
          if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null
          } else {
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber)
          }
          _tmpRoom.phoneNumber = _tmpPhoneNumber
          // isHidden stays an Int taken straight from chat_admin, unlike the integer flags above
          // that are turned into Boolean.
          val _tmpIsHidden: Int
          _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden)
          _tmpRoom.isHidden = _tmpIsHidden
          val _tmpUserId: Long
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
          _tmpRoom.userId = _tmpUserId
          val _tmpLastMessageId: Long
          _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId)
          _tmpRoom.lastMessageId = _tmpLastMessageId
          val _tmpReadTimestamp: Long
          _tmpReadTimestamp = _cursor.getLong(_cursorIndexOfReadTimestamp)
          _tmpRoom.readTimestamp = _tmpReadTimestamp
          val _tmpRemovedTimestamp: Long
          _tmpRemovedTimestamp = _cursor.getLong(_cursorIndexOfRemovedTimestamp)
          _tmpRoom.removedTimestamp = _tmpRemovedTimestamp
          val _tmpLastMessageKey: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageKey)) {
            _tmpLastMessageKey = null
          } else {
            _tmpLastMessageKey = _cursor.getString(_cursorIndexOfLastMessageKey)
          }
          _tmpRoom.lastMessageKey = _tmpLastMessageKey
          val _tmpCreatedBy: String?
          if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy)
          }
          _tmpRoom.createdBy = _tmpCreatedBy
          val _tmpLastMessageText: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
            _tmpLastMessageText = null
          } else {
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText)
          }
          _tmpRoom.lastMessageText = _tmpLastMessageText
          val _tmpLastMessageSender: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageSender)) {
            _tmpLastMessageSender = null
          } else {
            _tmpLastMessageSender = _cursor.getString(_cursorIndexOfLastMessageSender)
          }
          _tmpRoom.lastMessageSender = _tmpLastMessageSender
          val _tmpAccessLevel: Int
          _tmpAccessLevel = _cursor.getInt(_cursorIndexOfAccessLevel)
          _tmpRoom.accessLevel = _tmpAccessLevel
          val _tmpPermissions: Int
          _tmpPermissions = _cursor.getInt(_cursorIndexOfPermissions)
          _tmpRoom.permissions = _tmpPermissions
          val _tmpMuteType: String?
          if (_cursor.isNull(_cursorIndexOfMuteType)) {
            _tmpMuteType = null
          } else {
            _tmpMuteType = _cursor.getString(_cursorIndexOfMuteType)
          }
          // The string, or null when chat_mute_type is NULL, goes through
          // MuteTypeConverter.fromValue, and its result becomes muteType.
          _tmpRoom.muteType = MuteTypeConverter.fromValue(_tmpMuteType)
          val _tmpSendMode: Int
          _tmpSendMode = _cursor.getInt(_cursorIndexOfSendMode)
          _tmpRoom.sendMode = _tmpSendMode
          val _tmpNotificationMode: Int
          _tmpNotificationMode = _cursor.getInt(_cursorIndexOfNotificationMode)
          _tmpRoom.notificationMode = _tmpNotificationMode
          val _tmpPushMode: Int
          _tmpPushMode = _cursor.getInt(_cursorIndexOfPushMode)
          _tmpRoom.pushMode = _tmpPushMode
          val _tmpReadMode: Int
          _tmpReadMode = _cursor.getInt(_cursorIndexOfReadMode)
          _tmpRoom.readMode = _tmpReadMode
          val _tmpInviteMode: Int
          _tmpInviteMode = _cursor.getInt(_cursorIndexOfInviteMode)
          _tmpRoom.inviteMode = _tmpInviteMode
          val _tmpMaxMembers: Int
          _tmpMaxMembers = _cursor.getInt(_cursorIndexOfMaxMembers)
          _tmpRoom.maxMembers = _tmpMaxMembers
          // isLocked comes from chat_settings_message_reaction, through the same != 0 rule as the
          // other Boolean fields.
          val _tmpIsLocked: Boolean
          val _tmp_3: Int
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocked)
          _tmpIsLocked = _tmp_3 != 0
          _tmpRoom.isLocked = _tmpIsLocked
          val _tmpCanPost: Int
          _tmpCanPost = _cursor.getInt(_cursorIndexOfCanPost)
          _tmpRoom.canPost = _tmpCanPost
          val _tmpCanInvite: Int
          _tmpCanInvite = _cursor.getInt(_cursorIndexOfCanInvite)
          _tmpRoom.canInvite = _tmpCanInvite
          val _tmpCanRemove: Int
          _tmpCanRemove = _cursor.getInt(_cursorIndexOfCanRemove)
          _tmpRoom.canRemove = _tmpCanRemove
          val _tmpVersion: Int
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion)
          _tmpRoom.version = _tmpVersion
          val _tmpCanEdit: Int
          _tmpCanEdit = _cursor.getInt(_cursorIndexOfCanEdit)
          _tmpRoom.canEdit = _tmpCanEdit
          val _tmpPinnedTime: Long
          _tmpPinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
          _tmpRoom.pinnedTime = _tmpPinnedTime
          val _tmpDraftText: String?
          if (_cursor.isNull(_cursorIndexOfDraftText)) {
            _tmpDraftText = null
          } else {
            _tmpDraftText = _cursor.getString(_cursorIndexOfDraftText)
          }
          _tmpRoom.draftText = _tmpDraftText
          val _tmpPinnedMessage: String?
          if (_cursor.isNull(_cursorIndexOfPinnedMessage)) {
            _tmpPinnedMessage = null
          } else {
            _tmpPinnedMessage = _cursor.getString(_cursorIndexOfPinnedMessage)
          }
          _tmpRoom.pinnedMessage = _tmpPinnedMessage
          // A Long?, so a NULL local_contact_id gives null here and not the 0 that getLong alone
          // would give.
          val _tmpPreviousUserId: Long?
          if (_cursor.isNull(_cursorIndexOfPreviousUserId)) {
            _tmpPreviousUserId = null
          } else {
            _tmpPreviousUserId = _cursor.getLong(_cursorIndexOfPreviousUserId)
          }
          _tmpRoom.previousUserId = _tmpPreviousUserId
          val _tmpPreviousKey: String?
          if (_cursor.isNull(_cursorIndexOfPreviousKey)) {
            _tmpPreviousKey = null
          } else {
            _tmpPreviousKey = _cursor.getString(_cursorIndexOfPreviousKey)
          }
          _tmpRoom.previousKey = _tmpPreviousKey
          // Re-reads the first-pass key column, so this lookup hits the entry that pass one
          // registered for this row.
          val _tmpLastMessageKey_1: Long
          _tmpLastMessageKey_1 = _cursor.getLong(_cursorIndexOfJoinedAt)
          // A null here means no message object is attached to this chat. That is the case when
          // the placeholder was left null.
          val _tmpLastMessage: MessageDataDbJoin? = _collectionLastMessage.h(_tmpLastMessageKey_1, null)
          val _tmpKey_3: Long
          _tmpKey_3 = _cursor.getLong(_cursorIndexOfChatId)
          var _tmpChatUsersCollection: ArrayList<MessageDataDbJoin>? = _collectionChatUsers.h(_tmpKey_3, null)
          // Falls back to an empty list, so the join is always given a non-null list even if the
          // chat id has no entry.
          if (_tmpChatUsersCollection == null) {
            _tmpChatUsersCollection = ArrayList<MessageDataDbJoin>()
          }
          // Uses the same isNull guard as pass one. A chat without a community_id gets null, and
          // so does one whose id has no value in the map, through getOrDefault.
          val _tmpCommunity: CommunityEntity? =
              if (!_cursor.isNull(_cursorIndexOfPinnedMessage)) _collectionCommunity.getOrDefault(_cursor.getString(_cursorIndexOfPinnedMessage), null) else null
          // Argument order is chat entity, last message, chat-users list, community.
          _item = ChatAndLastMessageDbJoin(_tmpRoom,_tmpLastMessage,_tmpChatUsersCollection,_tmpCommunity)
          _result.add(_item)
        }
        // Reached only after every row is built. If any earlier step throws, control goes straight
        // to the finally blocks and this call is skipped.
        dao.__db.r()
        return _result
      } finally {
        // Closes the cursor and releases the query, whether the mapping succeeded or threw. This
        // runs before the outer finally calls dao.__db.h().
        _cursor.close()
        query.release()
      }
    } finally {
      // Always the last step of call(), after the cursor is closed and the query released.
      dao.__db.h()
    }
  }
}
