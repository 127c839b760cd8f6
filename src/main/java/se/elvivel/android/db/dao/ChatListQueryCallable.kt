/*
 * Runs a chat query inside a database transaction and maps each cursor row into a ChatDbEntity,
 * returning the entities in cursor order. Unlike the join variant, it loads no related data, so
 * one pass over the cursor is enough and no key maps are built. Column indices are resolved once
 * by name before the loop, and then each row fills a fresh entity through its setters. The
 * prepared query is released in the same finally that closes the cursor, so it is given back at
 * the end of the first call.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity

/**
 * Pairs the DAO implementation, which supplies the database, with the prepared query to execute;
 * both are fixed at construction.
 */
public class ChatListQueryCallable(
  public val `__db`: MainDao_Impl,
  public val query: RoomSQLiteQuery
) : Callable<List<ChatDbEntity>> {
  /**
   * Returns one entity per row, or an empty list when the query matches nothing. A throw anywhere
   * skips setTransactionSuccessful, so endTransaction closes the transaction without marking it
   * successful.
   */
  public override fun call(): List<ChatDbEntity> {
    // The read runs inside a transaction opened before the query and ended in the outer finally,
    // so the whole result comes from a single database state.
    `__db`.database.beginTransaction()
    try {
      // The false flag leaves out the option of Room copying the cursor into memory, since the
      // rows are walked only once here.
      val _cursor: Cursor = query(`__db`.database, query, false)
      try {
        // Each lookup throws if the named column is missing from the result, so the SQL must
        // select all of them. The index variables are named after the entity setters rather than
        // the columns. For example, chat_owner_user_id feeds setLastActivity and chat_type feeds
        // setMemberCount, so keep each column and setter pair aligned when editing either side.
        val _cursorIndexOfChatId: Int = getColumnIndexOrThrow(_cursor, "chat_id")
        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "chat_st_id")
        val _cursorIndexOfLastActivity: Int = getColumnIndexOrThrow(_cursor, "chat_owner_user_id")
        val _cursorIndexOfUnreadCount: Int = getColumnIndexOrThrow(_cursor, "chat_messages_count")
        val _cursorIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "chat_name_defined")
        val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "chat_name_generated")
        val _cursorIndexOfHasUnread: Int = getColumnIndexOrThrow(_cursor, "chat_contain_messages")
        val _cursorIndexOfSortOrder: Int = getColumnIndexOrThrow(_cursor, "chat_lastmessage_status")
        // chat_lastmessage_message_id is stored through setJoinedAt. In this variant it is only an
        // entity field, not a key for loading message data.
        val _cursorIndexOfJoinedAt: Int = getColumnIndexOrThrow(_cursor, "chat_lastmessage_message_id")
        val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "chat_avatar_url")
        val _cursorIndexOfImageThumbnailUrl: Int = getColumnIndexOrThrow(_cursor, "chat_avatar_url_thumb")
        val _cursorIndexOfIsArchived: Int = getColumnIndexOrThrow(_cursor, "is_deleted")
        val _cursorIndexOfIsPublic: Int = getColumnIndexOrThrow(_cursor, "is_ai")
        val _cursorIndexOfMemberCount: Int = getColumnIndexOrThrow(_cursor, "chat_type")
        val _cursorIndexOfLastSeenTimestamp: Int = getColumnIndexOrThrow(_cursor, "chat_last_read_message_id")
        val _cursorIndexOfPinnedAt: Int = getColumnIndexOrThrow(_cursor, "chat_last_read_timestamp")
        val _cursorIndexOfSupertextTimestamp: Int = getColumnIndexOrThrow(_cursor, "chat_time_created_at")
        val _cursorIndexOfState: Int = getColumnIndexOrThrow(_cursor, "chat_unread_counter")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_cursor, "chat_phone_number")
        val _cursorIndexOfIsHidden: Int = getColumnIndexOrThrow(_cursor, "chat_admin")
        val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "chat_onetoone_user_id")
        val _cursorIndexOfLastMessageId: Int = getColumnIndexOrThrow(_cursor, "chat_time_last_update")
        val _cursorIndexOfReadTimestamp: Int = getColumnIndexOrThrow(_cursor,
            "chat_last_reported_dlr_delivered_message_id")
        val _cursorIndexOfRemovedTimestamp: Int = getColumnIndexOrThrow(_cursor,
            "chat_last_reported_dlr_read_message_id")
        val _cursorIndexOfLastMessageKey: Int = getColumnIndexOrThrow(_cursor, "chat_sharing_code")
        val _cursorIndexOfCreatedBy: Int = getColumnIndexOrThrow(_cursor, "chat_external_name")
        val _cursorIndexOfLastMessageText: Int = getColumnIndexOrThrow(_cursor, "chat_external_website")
        val _cursorIndexOfLastMessageSender: Int = getColumnIndexOrThrow(_cursor,
            "chat_external_creator")
        val _cursorIndexOfAccessLevel: Int = getColumnIndexOrThrow(_cursor, "chat_muted_start")
        val _cursorIndexOfPermissions: Int = getColumnIndexOrThrow(_cursor, "chat_muted_end")
        val _cursorIndexOfMuteType: Int = getColumnIndexOrThrow(_cursor, "chat_mute_type")
        val _cursorIndexOfSendMode: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_allinvite")
        val _cursorIndexOfNotificationMode: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_show_numbers_to_all")
        val _cursorIndexOfPushMode: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_user_notifications_to_all")
        val _cursorIndexOfReadMode: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_reply_to")
        val _cursorIndexOfInviteMode: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_max_size")
        val _cursorIndexOfMaxMembers: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_pin_messages_rule")
        val _cursorIndexOfIsLocked: Int = getColumnIndexOrThrow(_cursor,
            "chat_settings_message_reaction")
        val _cursorIndexOfCanPost: Int = getColumnIndexOrThrow(_cursor,
            "chat_flag_global_usernames")
        val _cursorIndexOfCanInvite: Int = getColumnIndexOrThrow(_cursor,
            "chat_flag_immutable_settings")
        val _cursorIndexOfCanRemove: Int = getColumnIndexOrThrow(_cursor,
            "chat_flag_dlr_visibility_status")
        val _cursorIndexOfVersion: Int = getColumnIndexOrThrow(_cursor,
            "chat_flag_sendmessage_status")
        val _cursorIndexOfCanEdit: Int = getColumnIndexOrThrow(_cursor, "chat_flag_is_external")
        val _cursorIndexOfPinnedTime: Int = getColumnIndexOrThrow(_cursor, "pinned_time")
        val _cursorIndexOfDraftText: Int = getColumnIndexOrThrow(_cursor, "chat_description")
        // community_id reaches the entity only as a string through setPinnedMessage. No community
        // entity is loaded for it here.
        val _cursorIndexOfPinnedMessage: Int = getColumnIndexOrThrow(_cursor, "community_id")
        val _cursorIndexOfPreviousUserId: Int = getColumnIndexOrThrow(_cursor,
            "local_contact_id")
        val _cursorIndexOfPreviousKey: Int = getColumnIndexOrThrow(_cursor,
            "local_contact_name")
        // Sized to the row count, because each row adds exactly one entity.
        val _result: ArrayList<ChatDbEntity> = ArrayList<ChatDbEntity>(_cursor.count)
        // The cursor starts before the first row, so moveToNext visits each row exactly once and
        // stops after the last.
        while (_cursor.moveToNext()) {
          val _item: ChatDbEntity
          _item = ChatDbEntity()
          val _tmpChatId: Long
          _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
          _item.setChatId(_tmpChatId)
          // String and nullable numeric fields check isNull first and store null for an SQL NULL,
          // so the entity can tell a missing value apart from an empty or zero one.
          val _tmpTitle: String?
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
          }
          _item.setTitle(_tmpTitle)
          // Long and Int fields like this one are read without an isNull check, so they have no
          // null form in the entity.
          val _tmpLastActivity: Long
          _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity)
          _item.setLastActivity(_tmpLastActivity)
          val _tmpUnreadCount: Int?
          if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
            _tmpUnreadCount = null
          } else {
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount)
          }
          _item.setUnreadCount(_tmpUnreadCount)
          val _tmpDescription: String?
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
          }
          _item.setDescription(_tmpDescription)
          val _tmpSubtitle: String?
          if (_cursor.isNull(_cursorIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle)
          }
          _item.setSubtitle(_tmpSubtitle)
          val _tmpHasUnread: Boolean
          val _tmp: Int
          _tmp = _cursor.getInt(_cursorIndexOfHasUnread)
          // An integer flag: any nonzero value becomes true, so 1 or 2 both give true and only 0
          // gives false.
          _tmpHasUnread = _tmp != 0
          _item.setHasUnread(_tmpHasUnread)
          val _tmpSortOrder: Int
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder)
          _item.setSortOrder(_tmpSortOrder)
          val _tmpJoinedAt: Long
          _tmpJoinedAt = _cursor.getLong(_cursorIndexOfJoinedAt)
          _item.setJoinedAt(_tmpJoinedAt)
          val _tmpImageUrl: String?
          if (_cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
          }
          _item.setImageUrl(_tmpImageUrl)
          val _tmpImageThumbnailUrl: String?
          if (_cursor.isNull(_cursorIndexOfImageThumbnailUrl)) {
            _tmpImageThumbnailUrl = null
          } else {
            _tmpImageThumbnailUrl = _cursor.getString(_cursorIndexOfImageThumbnailUrl)
          }
          _item.setImageThumbnailUrl(_tmpImageThumbnailUrl)
          val _tmpIsArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchived)
          _tmpIsArchived = _tmp_1 != 0
          _item.setArchived(_tmpIsArchived)
          val _tmpIsPublic: Boolean
          val _tmp_2: Int
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsPublic)
          _tmpIsPublic = _tmp_2 != 0
          _item.setPublic(_tmpIsPublic)
          val _tmpMemberCount: Int
          _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount)
          _item.setMemberCount(_tmpMemberCount)
          val _tmpLastSeenTimestamp: Long
          _tmpLastSeenTimestamp = _cursor.getLong(_cursorIndexOfLastSeenTimestamp)
          _item.setLastSeenTimestamp(_tmpLastSeenTimestamp)
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
          _item.setPinnedAt(_tmpPinnedAt)
          val _tmpSupertextTimestamp: Long
          _tmpSupertextTimestamp = _cursor.getLong(_cursorIndexOfSupertextTimestamp)
          _item.setSupertextTimestamp(_tmpSupertextTimestamp)
          val _tmpState: Int
          _tmpState = _cursor.getInt(_cursorIndexOfState)
          _item.setState(_tmpState)
          val _tmpPhoneNumber: String?
          if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null
          } else {
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber)
          }
          _item.setPhoneNumber(_tmpPhoneNumber)
          // chat_admin is passed as a raw Int to setHidden, not turned into a Boolean like the
          // flag columns.
          val _tmpIsHidden: Int
          _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden)
          _item.setHidden(_tmpIsHidden)
          val _tmpUserId: Long
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
          _item.setUserId(_tmpUserId)
          val _tmpLastMessageId: Long
          _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId)
          _item.setLastMessageId(_tmpLastMessageId)
          val _tmpReadTimestamp: Long
          _tmpReadTimestamp = _cursor.getLong(_cursorIndexOfReadTimestamp)
          _item.setReadTimestamp(_tmpReadTimestamp)
          val _tmpRemovedTimestamp: Long
          _tmpRemovedTimestamp = _cursor.getLong(_cursorIndexOfRemovedTimestamp)
          _item.setRemovedTimestamp(_tmpRemovedTimestamp)
          val _tmpLastMessageKey: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageKey)) {
            _tmpLastMessageKey = null
          } else {
            _tmpLastMessageKey = _cursor.getString(_cursorIndexOfLastMessageKey)
          }
          _item.setLastMessageKey(_tmpLastMessageKey)
          val _tmpCreatedBy: String?
          if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy)
          }
          _item.setCreatedBy(_tmpCreatedBy)
          val _tmpLastMessageText: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
            _tmpLastMessageText = null
          } else {
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText)
          }
          _item.setLastMessageText(_tmpLastMessageText)
          val _tmpLastMessageSender: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageSender)) {
            _tmpLastMessageSender = null
          } else {
            _tmpLastMessageSender = _cursor.getString(_cursorIndexOfLastMessageSender)
          }
          _item.setLastMessageSender(_tmpLastMessageSender)
          val _tmpAccessLevel: Int
          _tmpAccessLevel = _cursor.getInt(_cursorIndexOfAccessLevel)
          _item.setAccessLevel(_tmpAccessLevel)
          val _tmpPermissions: Int
          _tmpPermissions = _cursor.getInt(_cursorIndexOfPermissions)
          _item.setPermissions(_tmpPermissions)
          val _tmp_3: String?
          if (_cursor.isNull(_cursorIndexOfMuteType)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfMuteType)
          }
          // The raw mute-type string, or null for an SQL NULL, goes through
          // MuteTypeConverter.fromValue, and the converted value is what the entity stores.
          val _tmpMuteType = MuteTypeConverter.fromValue(_tmp_3)
          _item.setMuteType(_tmpMuteType)
          val _tmpSendMode: Int
          _tmpSendMode = _cursor.getInt(_cursorIndexOfSendMode)
          _item.setSendMode(_tmpSendMode)
          val _tmpNotificationMode: Int
          _tmpNotificationMode = _cursor.getInt(_cursorIndexOfNotificationMode)
          _item.setNotificationMode(_tmpNotificationMode)
          val _tmpPushMode: Int
          _tmpPushMode = _cursor.getInt(_cursorIndexOfPushMode)
          _item.setPushMode(_tmpPushMode)
          val _tmpReadMode: Int
          _tmpReadMode = _cursor.getInt(_cursorIndexOfReadMode)
          _item.setReadMode(_tmpReadMode)
          val _tmpInviteMode: Int
          _tmpInviteMode = _cursor.getInt(_cursorIndexOfInviteMode)
          _item.setInviteMode(_tmpInviteMode)
          val _tmpMaxMembers: Int
          _tmpMaxMembers = _cursor.getInt(_cursorIndexOfMaxMembers)
          _item.setMaxMembers(_tmpMaxMembers)
          val _tmpIsLocked: Boolean
          val _tmp_4: Int
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocked)
          // chat_settings_message_reaction is the only settings column turned into a Boolean; the
          // other settings and flag columns stay plain Int values.
          _tmpIsLocked = _tmp_4 != 0
          _item.setLocked(_tmpIsLocked)
          val _tmpCanPost: Int
          _tmpCanPost = _cursor.getInt(_cursorIndexOfCanPost)
          _item.setCanPost(_tmpCanPost)
          val _tmpCanInvite: Int
          _tmpCanInvite = _cursor.getInt(_cursorIndexOfCanInvite)
          _item.setCanInvite(_tmpCanInvite)
          val _tmpCanRemove: Int
          _tmpCanRemove = _cursor.getInt(_cursorIndexOfCanRemove)
          _item.setCanRemove(_tmpCanRemove)
          val _tmpVersion: Int
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion)
          _item.setVersion(_tmpVersion)
          val _tmpCanEdit: Int
          _tmpCanEdit = _cursor.getInt(_cursorIndexOfCanEdit)
          _item.setCanEdit(_tmpCanEdit)
          val _tmpPinnedTime: Long
          _tmpPinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
          _item.setPinnedTime(_tmpPinnedTime)
          val _tmpDraftText: String?
          if (_cursor.isNull(_cursorIndexOfDraftText)) {
            _tmpDraftText = null
          } else {
            _tmpDraftText = _cursor.getString(_cursorIndexOfDraftText)
          }
          _item.setDraftText(_tmpDraftText)
          val _tmpPinnedMessage: String?
          if (_cursor.isNull(_cursorIndexOfPinnedMessage)) {
            _tmpPinnedMessage = null
          } else {
            _tmpPinnedMessage = _cursor.getString(_cursorIndexOfPinnedMessage)
          }
          _item.setPinnedMessage(_tmpPinnedMessage)
          // local_contact_id is read as a nullable Long, so a row without a contact keeps null
          // rather than a number.
          val _tmpPreviousUserId: Long?
          if (_cursor.isNull(_cursorIndexOfPreviousUserId)) {
            _tmpPreviousUserId = null
          } else {
            _tmpPreviousUserId = _cursor.getLong(_cursorIndexOfPreviousUserId)
          }
          _item.setPreviousUserId(_tmpPreviousUserId)
          val _tmpPreviousKey: String?
          if (_cursor.isNull(_cursorIndexOfPreviousKey)) {
            _tmpPreviousKey = null
          } else {
            _tmpPreviousKey = _cursor.getString(_cursorIndexOfPreviousKey)
          }
          _item.setPreviousKey(_tmpPreviousKey)
          // The entity is added only after all its fields are set. A failure part-way through a
          // row therefore leaves that row out and aborts the whole call.
          _result.add(_item)
        }
        // Reached only when every row mapped without error. Marking success before returning lets
        // endTransaction commit.
        `__db`.database.setTransactionSuccessful()
        return _result
      } finally {
        // Closes the cursor and then releases the query, on both success and failure. The
        // transaction is still open at this point and ends in the outer finally.
        _cursor.close()
        query.release()
      }
    } finally {
      // Runs last on every path, after the cursor is closed and the query released.
      `__db`.database.endTransaction()
    }
  }
}
