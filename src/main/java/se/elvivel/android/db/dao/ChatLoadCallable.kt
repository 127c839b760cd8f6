/*
 * Reads one chat record for a prepared Room query and copies its columns into a new ChatDbEntity,
 * or returns null when the query yields no rows. MainDao_Impl supplies the database through its
 * __db field, and the caller supplies the RoomSQLiteQuery. call() runs the query and takes an
 * index for every column once, up front. It then fills the entity from the first row and, in a
 * finally block, closes the cursor and releases the query, so each instance serves a single
 * call(). Entity properties are tied to columns only by the strings passed in, not by similar
 * names.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import java.util.concurrent.Callable

/**
 * Exposed as a Callable<Any?>, so whoever runs it receives a ChatDbEntity or null typed as Any?
 * and must cast it. dao is used only for its __db field.
 */
internal class ChatLoadCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<Any?> {
  public override fun call(): Any? {
    // DBUtil.query runs the prepared query on the database in dao.__db, with false as its last
    // argument. The cursor it returns belongs to this method and is closed in the finally block.
    val _cursor: Cursor = DBUtil.query(dao.__db, query, false)
    try {
      // Each column name is passed to CursorUtil.b, and the Int it returns is used as that
      // column's position in every read below. Renaming a column therefore means changing its
      // string here.
      val _cursorIndexOfId: Int = CursorUtil.b(_cursor, "chat_id")
      val _cursorIndexOfStId: Int = CursorUtil.b(_cursor, "chat_st_id")
      val _cursorIndexOfOwnerUserId: Int = CursorUtil.b(_cursor, "chat_owner_user_id")
      val _cursorIndexOfMessagesCount: Int = CursorUtil.b(_cursor, "chat_messages_count")
      val _cursorIndexOfNameDefined: Int = CursorUtil.b(_cursor, "chat_name_defined")
      val _cursorIndexOfNameGenerated: Int = CursorUtil.b(_cursor, "chat_name_generated")
      val _cursorIndexOfContainMessages: Int = CursorUtil.b(_cursor, "chat_contain_messages")
      val _cursorIndexOfLastmessageStatus: Int = CursorUtil.b(_cursor, "chat_lastmessage_status")
      val _cursorIndexOfLastmessageMessageId: Int = CursorUtil.b(_cursor, "chat_lastmessage_message_id")
      val _cursorIndexOfAvatarUrl: Int = CursorUtil.b(_cursor, "chat_avatar_url")
      val _cursorIndexOfAvatarUrlThumb: Int = CursorUtil.b(_cursor, "chat_avatar_url_thumb")
      val _cursorIndexOfIsDeleted: Int = CursorUtil.b(_cursor, "is_deleted")
      val _cursorIndexOfIsAi: Int = CursorUtil.b(_cursor, "is_ai")
      val _cursorIndexOfType: Int = CursorUtil.b(_cursor, "chat_type")
      val _cursorIndexOfLastReadMessageId: Int = CursorUtil.b(_cursor, "chat_last_read_message_id")
      val _cursorIndexOfLastReadTimestamp: Int = CursorUtil.b(_cursor, "chat_last_read_timestamp")
      val _cursorIndexOfTimeCreatedAt: Int = CursorUtil.b(_cursor, "chat_time_created_at")
      val _cursorIndexOfUnreadCounter: Int = CursorUtil.b(_cursor, "chat_unread_counter")
      val _cursorIndexOfPhoneNumber: Int = CursorUtil.b(_cursor, "chat_phone_number")
      val _cursorIndexOfAdmin: Int = CursorUtil.b(_cursor, "chat_admin")
      val _cursorIndexOfOnetoneUserId: Int = CursorUtil.b(_cursor, "chat_onetoone_user_id")
      val _cursorIndexOfTimeLastUpdate: Int = CursorUtil.b(_cursor, "chat_time_last_update")
      val _cursorIndexOfLastReportedDlrDeliveredMessageId: Int =
          CursorUtil.b(_cursor, "chat_last_reported_dlr_delivered_message_id")
      val _cursorIndexOfLastReportedDlrReadMessageId: Int =
          CursorUtil.b(_cursor, "chat_last_reported_dlr_read_message_id")
      val _cursorIndexOfSharingCode: Int = CursorUtil.b(_cursor, "chat_sharing_code")
      val _cursorIndexOfExternalName: Int = CursorUtil.b(_cursor, "chat_external_name")
      val _cursorIndexOfExternalWebsite: Int = CursorUtil.b(_cursor, "chat_external_website")
      val _cursorIndexOfExternalCreator: Int = CursorUtil.b(_cursor, "chat_external_creator")
      val _cursorIndexOfMutedStart: Int = CursorUtil.b(_cursor, "chat_muted_start")
      val _cursorIndexOfMutedEnd: Int = CursorUtil.b(_cursor, "chat_muted_end")
      val _cursorIndexOfMuteType: Int = CursorUtil.b(_cursor, "chat_mute_type")
      val _cursorIndexOfSettingsAllinvite: Int = CursorUtil.b(_cursor, "chat_settings_allinvite")
      val _cursorIndexOfSettingsShowNumbersToAll: Int =
          CursorUtil.b(_cursor, "chat_settings_show_numbers_to_all")
      val _cursorIndexOfSettingsUserNotificationsToAll: Int =
          CursorUtil.b(_cursor, "chat_settings_user_notifications_to_all")
      val _cursorIndexOfSettingsReplyTo: Int = CursorUtil.b(_cursor, "chat_settings_reply_to")
      val _cursorIndexOfSettingsMaxSize: Int = CursorUtil.b(_cursor, "chat_settings_max_size")
      val _cursorIndexOfSettingsPinMessagesRule: Int =
          CursorUtil.b(_cursor, "chat_settings_pin_messages_rule")
      val _cursorIndexOfSettingsMessageReaction: Int =
          CursorUtil.b(_cursor, "chat_settings_message_reaction")
      val _cursorIndexOfFlagGlobalUsernames: Int =
          CursorUtil.b(_cursor, "chat_flag_global_usernames")
      val _cursorIndexOfFlagImmutableSettings: Int =
          CursorUtil.b(_cursor, "chat_flag_immutable_settings")
      val _cursorIndexOfFlagDlrVisibilityStatus: Int =
          CursorUtil.b(_cursor, "chat_flag_dlr_visibility_status")
      val _cursorIndexOfFlagSendmessageStatus: Int =
          CursorUtil.b(_cursor, "chat_flag_sendmessage_status")
      val _cursorIndexOfFlagIsExternal: Int = CursorUtil.b(_cursor, "chat_flag_is_external")
      // pinned_time, like is_deleted and is_ai above, has no chat_ prefix, so the string must
      // match the bare column name.
      val _cursorIndexOfPinnedTime: Int = CursorUtil.b(_cursor, "pinned_time")
      val _cursorIndexOfDescription: Int = CursorUtil.b(_cursor, "chat_description")
      // The variable names on these three lines do not follow their columns: community_id feeds
      // pinnedMessage, local_contact_id feeds previousUserId, and local_contact_name feeds
      // previousKey.
      val _cursorIndexOfPinnedMessage: Int = CursorUtil.b(_cursor, "community_id")
      val _cursorIndexOfPreviousUserId: Int = CursorUtil.b(_cursor, "local_contact_id")
      val _cursorIndexOfPreviousKey: Int = CursorUtil.b(_cursor, "local_contact_name")
      // Declared without a value so that each branch of the if/else below assigns it exactly once
      // and it can stay a val.
      val _result: ChatDbEntity?
      if (_cursor.moveToFirst()) {
        _result = ChatDbEntity()
        // Columns read with getLong or getInt and no isNull check, such as chat_id, yield 0 for a
        // SQL NULL on Android's SQLite cursor rather than null.
        _result.chatId = _cursor.getLong(_cursorIndexOfId)
        // Nullable text columns are checked with isNull first so that a SQL NULL becomes a Kotlin
        // null; here chat_st_id fills title.
        if (_cursor.isNull(_cursorIndexOfStId)) {
          _result.title = null
        } else {
          _result.title = _cursor.getString(_cursorIndexOfStId)
        }
        _result.lastActivity = _cursor.getLong(_cursorIndexOfOwnerUserId)
        // chat_messages_count goes into unreadCount as a nullable Int, which keeps NULL apart from
        // a real count of 0.
        if (_cursor.isNull(_cursorIndexOfMessagesCount)) {
          _result.unreadCount = null
        } else {
          _result.unreadCount = _cursor.getInt(_cursorIndexOfMessagesCount)
        }
        if (_cursor.isNull(_cursorIndexOfNameDefined)) {
          _result.description = null
        } else {
          _result.description = _cursor.getString(_cursorIndexOfNameDefined)
        }
        if (_cursor.isNull(_cursorIndexOfNameGenerated)) {
          _result.subtitle = null
        } else {
          _result.subtitle = _cursor.getString(_cursorIndexOfNameGenerated)
        }
        // Integer columns become Booleans by comparison with 0: 0 gives false, and any other
        // value, for example 1 or 2, gives true.
        _result.hasUnread = _cursor.getInt(_cursorIndexOfContainMessages) != 0
        _result.sortOrder = _cursor.getInt(_cursorIndexOfLastmessageStatus)
        _result.joinedAt = _cursor.getLong(_cursorIndexOfLastmessageMessageId)
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _result.imageUrl = null
        } else {
          _result.imageUrl = _cursor.getString(_cursorIndexOfAvatarUrl)
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrlThumb)) {
          _result.imageThumbnailUrl = null
        } else {
          _result.imageThumbnailUrl = _cursor.getString(_cursorIndexOfAvatarUrlThumb)
        }
        _result.isArchived = _cursor.getInt(_cursorIndexOfIsDeleted) != 0
        _result.isPublic = _cursor.getInt(_cursorIndexOfIsAi) != 0
        // memberCount takes chat_type and, below, state takes chat_unread_counter, each copied as
        // a raw Int.
        _result.memberCount = _cursor.getInt(_cursorIndexOfType)
        _result.lastSeenTimestamp = _cursor.getLong(_cursorIndexOfLastReadMessageId)
        _result.pinnedAt = _cursor.getLong(_cursorIndexOfLastReadTimestamp)
        _result.supertextTimestamp = _cursor.getLong(_cursorIndexOfTimeCreatedAt)
        _result.state = _cursor.getInt(_cursorIndexOfUnreadCounter)
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _result.phoneNumber = null
        } else {
          _result.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber)
        }
        // isHidden receives chat_admin as an Int rather than a Boolean, so a stored 2 stays 2.
        _result.isHidden = _cursor.getInt(_cursorIndexOfAdmin)
        _result.userId = _cursor.getLong(_cursorIndexOfOnetoneUserId)
        _result.lastMessageId = _cursor.getLong(_cursorIndexOfTimeLastUpdate)
        _result.readTimestamp = _cursor.getLong(_cursorIndexOfLastReportedDlrDeliveredMessageId)
        _result.removedTimestamp = _cursor.getLong(_cursorIndexOfLastReportedDlrReadMessageId)
        if (_cursor.isNull(_cursorIndexOfSharingCode)) {
          _result.lastMessageKey = null
        } else {
          _result.lastMessageKey = _cursor.getString(_cursorIndexOfSharingCode)
        }
        if (_cursor.isNull(_cursorIndexOfExternalName)) {
          _result.createdBy = null
        } else {
          _result.createdBy = _cursor.getString(_cursorIndexOfExternalName)
        }
        if (_cursor.isNull(_cursorIndexOfExternalWebsite)) {
          _result.lastMessageText = null
        } else {
          _result.lastMessageText = _cursor.getString(_cursorIndexOfExternalWebsite)
        }
        if (_cursor.isNull(_cursorIndexOfExternalCreator)) {
          _result.lastMessageSender = null
        } else {
          _result.lastMessageSender = _cursor.getString(_cursorIndexOfExternalCreator)
        }
        _result.accessLevel = _cursor.getInt(_cursorIndexOfMutedStart)
        _result.permissions = _cursor.getInt(_cursorIndexOfMutedEnd)
        // The mute type goes through a nullable temporary because MuteTypeConverter.fromValue
        // takes a String?. A NULL column reaches the converter as null, and its return value
        // becomes muteType.
        val _tmpMuteType: String?
        if (_cursor.isNull(_cursorIndexOfMuteType)) {
          _tmpMuteType = null
        } else {
          _tmpMuteType = _cursor.getString(_cursorIndexOfMuteType)
        }
        _result.muteType = MuteTypeConverter.fromValue(_tmpMuteType)
        _result.sendMode = _cursor.getInt(_cursorIndexOfSettingsAllinvite)
        _result.notificationMode = _cursor.getInt(_cursorIndexOfSettingsShowNumbersToAll)
        _result.pushMode = _cursor.getInt(_cursorIndexOfSettingsUserNotificationsToAll)
        _result.readMode = _cursor.getInt(_cursorIndexOfSettingsReplyTo)
        _result.inviteMode = _cursor.getInt(_cursorIndexOfSettingsMaxSize)
        _result.maxMembers = _cursor.getInt(_cursorIndexOfSettingsPinMessagesRule)
        // Among the settings and flag columns, only chat_settings_message_reaction becomes a
        // Boolean; all the others in this run of assignments stay Ints.
        _result.isLocked = _cursor.getInt(_cursorIndexOfSettingsMessageReaction) != 0
        _result.canPost = _cursor.getInt(_cursorIndexOfFlagGlobalUsernames)
        _result.canInvite = _cursor.getInt(_cursorIndexOfFlagImmutableSettings)
        _result.canRemove = _cursor.getInt(_cursorIndexOfFlagDlrVisibilityStatus)
        _result.version = _cursor.getInt(_cursorIndexOfFlagSendmessageStatus)
        _result.canEdit = _cursor.getInt(_cursorIndexOfFlagIsExternal)
        _result.pinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.draftText = null
        } else {
          _result.draftText = _cursor.getString(_cursorIndexOfDescription)
        }
        if (_cursor.isNull(_cursorIndexOfPinnedMessage)) {
          _result.pinnedMessage = null
        } else {
          _result.pinnedMessage = _cursor.getString(_cursorIndexOfPinnedMessage)
        }
        // previousUserId is a nullable Long, so a NULL local_contact_id stays null instead of
        // becoming 0.
        if (_cursor.isNull(_cursorIndexOfPreviousUserId)) {
          _result.previousUserId = null
        } else {
          _result.previousUserId = _cursor.getLong(_cursorIndexOfPreviousUserId)
        }
        if (_cursor.isNull(_cursorIndexOfPreviousKey)) {
          _result.previousKey = null
        } else {
          _result.previousKey = _cursor.getString(_cursorIndexOfPreviousKey)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      // release() returns the RoomSQLiteQuery to Room's shared pool. It comes after the cursor is
      // closed, and the query object must not be used again once call() returns.
      query.release()
    }
  }
}
