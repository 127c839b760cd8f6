/*
 * Runs a chat query inside one database transaction and turns each result row into a
 * ChatAndLastMessageDbJoin. Each join pairs a ChatDbEntity with its last-message data, a per-chat
 * list and a community entity. The cursor is walked twice. The first pass only gathers the keys of
 * those three relations into maps, and the DAO's bulk loaders are then handed those maps. The
 * second pass builds each entity and looks up its related values by the same keys. The prepared
 * query is not released by call itself, only in finalize.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin

/**
 * Holds the DAO implementation, which supplies both the database and the three relation loaders,
 * and the prepared query to execute. Both are fixed at construction and used by every call.
 */
public class ChatAndLastMessageQueryCallable(
  public val `__db`: MainDao_Impl,
  public val query: RoomSQLiteQuery
) : Callable<List<ChatAndLastMessageDbJoin>> {
  /**
   * Returns one join per cursor row, in cursor order. An empty result gives an empty list, but the
   * three loaders are still called, each with an empty map. If any step throws,
   * setTransactionSuccessful is skipped, so the outer finally ends the transaction without marking
   * it successful.
   */
  public override fun call(): List<ChatAndLastMessageDbJoin> {
    // The transaction spans the main query and the three relation loads, so the related rows are
    // read from the same database state as the chat rows they belong to.
    `__db`.database.beginTransaction()
    try {
      // The true flag allows Room to copy the rows into memory when it chooses to, which supports
      // the second walk over the same cursor after the rewind below.
      val _cursor: Cursor = query(`__db`.database, query, true)
      try {
        // Each lookup throws if the query result lacks that column, so the SQL must select every
        // column named here. The index variables are named after the entity setters, not the
        // columns. For example, chat_st_id feeds setTitle and chat_owner_user_id feeds
        // setLastActivity, so these lines alone decide which column reaches which setter.
        val _cursorIndexOfChatId: Int = getColumnIndexOrThrow(_cursor, "chat_id")
        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "chat_st_id")
        val _cursorIndexOfLastActivity: Int = getColumnIndexOrThrow(_cursor, "chat_owner_user_id")
        val _cursorIndexOfUnreadCount: Int = getColumnIndexOrThrow(_cursor, "chat_messages_count")
        val _cursorIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "chat_name_defined")
        val _cursorIndexOfSubtitle: Int = getColumnIndexOrThrow(_cursor, "chat_name_generated")
        val _cursorIndexOfHasUnread: Int = getColumnIndexOrThrow(_cursor, "chat_contain_messages")
        val _cursorIndexOfSortOrder: Int = getColumnIndexOrThrow(_cursor, "chat_lastmessage_status")
        // chat_lastmessage_message_id has two uses per row: it is the key for the message-data
        // relation, and it is the value passed to setJoinedAt.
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
        // community_id is both an entity field, via setPinnedMessage, and the key of the community
        // relation. It is nullable, and a NULL means the row takes part in no community lookup.
        val _cursorIndexOfPinnedMessage: Int = getColumnIndexOrThrow(_cursor, "community_id")
        val _cursorIndexOfPreviousUserId: Int = getColumnIndexOrThrow(_cursor,
            "local_contact_id")
        val _cursorIndexOfPreviousKey: Int = getColumnIndexOrThrow(_cursor,
            "local_contact_name")
        // These are the key maps for the three relations: message data keyed by the Long
        // last-message id, the per-chat list keyed by chat_id, and communities keyed by the
        // community_id string. Putting the same key twice keeps one entry, so each loader sees
        // each key only once.
        val _collectionMessageData: LongSparseArray<MessageDataDbJoin?> =
            LongSparseArray<MessageDataDbJoin?>()
        val _collectionUserBlockStatus: LongSparseArray<ArrayList<Any?>> =
            LongSparseArray<ArrayList<Any?>>()
        val _collectionCommunity: ArrayMap<String, CommunityEntity?> =
            ArrayMap<String, CommunityEntity?>()
        // First pass: collect relation keys so the related rows can be loaded in bulk
        while (_cursor.moveToNext()) {
          // Every row adds its last-message id, whether or not it is new. For example, three chats
          // with last-message ids 5, 5 and 9 leave two keys, 5 and 9, each mapped to null until
          // the loader runs.
          val _tmpKey: Long = _cursor.getLong(_cursorIndexOfJoinedAt)
          _collectionMessageData.put(_tmpKey, null)
          var _tmpKey_1: Long
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfChatId)
          // A fresh empty list is inserted only when the chat id is not yet present, so a chat id
          // that appears on several rows maps to a single shared list.
          val _tmp: ArrayList<Any?>? = _collectionUserBlockStatus.get(_tmpKey_1)
          if (_tmp == null) {
            val _tmpItem: ArrayList<Any?> = ArrayList<Any?>()
            _collectionUserBlockStatus.put(_tmpKey_1, _tmpItem)
          }
          // Rows whose community_id is NULL add no key, which matches the NULL check in the second
          // pass.
          if (!_cursor.isNull(_cursorIndexOfPinnedMessage)) {
            val _tmpKey_2: String = _cursor.getString(_cursorIndexOfPinnedMessage)
            _collectionCommunity.put(_tmpKey_2, null)
          }
        }
        // Rewinds to before the first row, so the next moveToNext starts the second pass at row 0.
        // Without it the second loop would see no rows.
        _cursor.moveToPosition(-1)
        // The loaders receive the filled key maps. The second pass reads back whatever value each
        // key holds after these calls, and a key still mapped to null yields a null relation.
        `__db`.loadMessageDataByServerIds(_collectionMessageData)
        `__db`.populateUserBlockStatusByChatId(_collectionUserBlockStatus)
        `__db`.fillCommunityEntities(_collectionCommunity)
        // Capacity is the row count, because exactly one join is added per row.
        val _result: ArrayList<ChatAndLastMessageDbJoin> = ArrayList<ChatAndLastMessageDbJoin>(_cursor.count)
        while (_cursor.moveToNext()) {
          val _item_1: ChatDbEntity
          _item_1 = ChatDbEntity()
          val _tmpChatId: Long
          _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
          _item_1.setChatId(_tmpChatId)
          // String and nullable numeric fields check isNull first and store null for an SQL NULL,
          // instead of calling getString or getInt on an empty cell.
          val _tmpTitle: String?
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
          }
          _item_1.setTitle(_tmpTitle)
          // Long and Int fields like this one are read without an isNull check, so they have no
          // null form in the entity.
          val _tmpLastActivity: Long
          _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity)
          _item_1.setLastActivity(_tmpLastActivity)
          val _tmpUnreadCount: Int?
          if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
            _tmpUnreadCount = null
          } else {
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount)
          }
          _item_1.setUnreadCount(_tmpUnreadCount)
          val _tmpDescription: String?
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
          }
          _item_1.setDescription(_tmpDescription)
          val _tmpSubtitle: String?
          if (_cursor.isNull(_cursorIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle)
          }
          _item_1.setSubtitle(_tmpSubtitle)
          val _tmpHasUnread: Boolean
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasUnread)
          // Stored as an integer flag: any nonzero value becomes true, so 1 or 2 both give true
          // and only 0 gives false.
          _tmpHasUnread = _tmp_1 != 0
          _item_1.setHasUnread(_tmpHasUnread)
          val _tmpSortOrder: Int
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder)
          _item_1.setSortOrder(_tmpSortOrder)
          val _tmpJoinedAt: Long
          _tmpJoinedAt = _cursor.getLong(_cursorIndexOfJoinedAt)
          _item_1.setJoinedAt(_tmpJoinedAt)
          val _tmpImageUrl: String?
          if (_cursor.isNull(_cursorIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
          }
          _item_1.setImageUrl(_tmpImageUrl)
          val _tmpImageThumbnailUrl: String?
          if (_cursor.isNull(_cursorIndexOfImageThumbnailUrl)) {
            _tmpImageThumbnailUrl = null
          } else {
            _tmpImageThumbnailUrl = _cursor.getString(_cursorIndexOfImageThumbnailUrl)
          }
          _item_1.setImageThumbnailUrl(_tmpImageThumbnailUrl)
          val _tmpIsArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsArchived)
          _tmpIsArchived = _tmp_2 != 0
          _item_1.setArchived(_tmpIsArchived)
          val _tmpIsPublic: Boolean
          val _tmp_3: Int
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsPublic)
          _tmpIsPublic = _tmp_3 != 0
          _item_1.setPublic(_tmpIsPublic)
          val _tmpMemberCount: Int
          _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount)
          _item_1.setMemberCount(_tmpMemberCount)
          val _tmpLastSeenTimestamp: Long
          _tmpLastSeenTimestamp = _cursor.getLong(_cursorIndexOfLastSeenTimestamp)
          _item_1.setLastSeenTimestamp(_tmpLastSeenTimestamp)
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
          _item_1.setPinnedAt(_tmpPinnedAt)
          val _tmpSupertextTimestamp: Long
          _tmpSupertextTimestamp = _cursor.getLong(_cursorIndexOfSupertextTimestamp)
          _item_1.setSupertextTimestamp(_tmpSupertextTimestamp)
          val _tmpState: Int
          _tmpState = _cursor.getInt(_cursorIndexOfState)
          _item_1.setState(_tmpState)
          val _tmpPhoneNumber: String?
          if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
            _tmpPhoneNumber = null
          } else {
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber)
          }
          _item_1.setPhoneNumber(_tmpPhoneNumber)
          // chat_admin is passed as a raw Int to setHidden, not turned into a Boolean like the
          // flag columns.
          val _tmpIsHidden: Int
          _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden)
          _item_1.setHidden(_tmpIsHidden)
          val _tmpUserId: Long
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
          _item_1.setUserId(_tmpUserId)
          val _tmpLastMessageId: Long
          _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId)
          _item_1.setLastMessageId(_tmpLastMessageId)
          val _tmpReadTimestamp: Long
          _tmpReadTimestamp = _cursor.getLong(_cursorIndexOfReadTimestamp)
          _item_1.setReadTimestamp(_tmpReadTimestamp)
          val _tmpRemovedTimestamp: Long
          _tmpRemovedTimestamp = _cursor.getLong(_cursorIndexOfRemovedTimestamp)
          _item_1.setRemovedTimestamp(_tmpRemovedTimestamp)
          val _tmpLastMessageKey: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageKey)) {
            _tmpLastMessageKey = null
          } else {
            _tmpLastMessageKey = _cursor.getString(_cursorIndexOfLastMessageKey)
          }
          _item_1.setLastMessageKey(_tmpLastMessageKey)
          val _tmpCreatedBy: String?
          if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy)
          }
          _item_1.setCreatedBy(_tmpCreatedBy)
          val _tmpLastMessageText: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
            _tmpLastMessageText = null
          } else {
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText)
          }
          _item_1.setLastMessageText(_tmpLastMessageText)
          val _tmpLastMessageSender: String?
          if (_cursor.isNull(_cursorIndexOfLastMessageSender)) {
            _tmpLastMessageSender = null
          } else {
            _tmpLastMessageSender = _cursor.getString(_cursorIndexOfLastMessageSender)
          }
          _item_1.setLastMessageSender(_tmpLastMessageSender)
          val _tmpAccessLevel: Int
          _tmpAccessLevel = _cursor.getInt(_cursorIndexOfAccessLevel)
          _item_1.setAccessLevel(_tmpAccessLevel)
          val _tmpPermissions: Int
          _tmpPermissions = _cursor.getInt(_cursorIndexOfPermissions)
          _item_1.setPermissions(_tmpPermissions)
          val _tmp_4: String?
          if (_cursor.isNull(_cursorIndexOfMuteType)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfMuteType)
          }
          // The raw mute-type string, or null for an SQL NULL, is handed to
          // MuteTypeConverter.fromValue, and its result is what the entity stores.
          val _tmpMuteType = MuteTypeConverter.fromValue(_tmp_4)
          _item_1.setMuteType(_tmpMuteType)
          val _tmpSendMode: Int
          _tmpSendMode = _cursor.getInt(_cursorIndexOfSendMode)
          _item_1.setSendMode(_tmpSendMode)
          val _tmpNotificationMode: Int
          _tmpNotificationMode = _cursor.getInt(_cursorIndexOfNotificationMode)
          _item_1.setNotificationMode(_tmpNotificationMode)
          val _tmpPushMode: Int
          _tmpPushMode = _cursor.getInt(_cursorIndexOfPushMode)
          _item_1.setPushMode(_tmpPushMode)
          val _tmpReadMode: Int
          _tmpReadMode = _cursor.getInt(_cursorIndexOfReadMode)
          _item_1.setReadMode(_tmpReadMode)
          val _tmpInviteMode: Int
          _tmpInviteMode = _cursor.getInt(_cursorIndexOfInviteMode)
          _item_1.setInviteMode(_tmpInviteMode)
          val _tmpMaxMembers: Int
          _tmpMaxMembers = _cursor.getInt(_cursorIndexOfMaxMembers)
          _item_1.setMaxMembers(_tmpMaxMembers)
          val _tmpIsLocked: Boolean
          val _tmp_5: Int
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsLocked)
          // chat_settings_message_reaction is the only settings column turned into a Boolean; the
          // other settings columns stay plain Int values.
          _tmpIsLocked = _tmp_5 != 0
          _item_1.setLocked(_tmpIsLocked)
          val _tmpCanPost: Int
          _tmpCanPost = _cursor.getInt(_cursorIndexOfCanPost)
          _item_1.setCanPost(_tmpCanPost)
          val _tmpCanInvite: Int
          _tmpCanInvite = _cursor.getInt(_cursorIndexOfCanInvite)
          _item_1.setCanInvite(_tmpCanInvite)
          val _tmpCanRemove: Int
          _tmpCanRemove = _cursor.getInt(_cursorIndexOfCanRemove)
          _item_1.setCanRemove(_tmpCanRemove)
          val _tmpVersion: Int
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion)
          _item_1.setVersion(_tmpVersion)
          val _tmpCanEdit: Int
          _tmpCanEdit = _cursor.getInt(_cursorIndexOfCanEdit)
          _item_1.setCanEdit(_tmpCanEdit)
          val _tmpPinnedTime: Long
          _tmpPinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
          _item_1.setPinnedTime(_tmpPinnedTime)
          val _tmpDraftText: String?
          if (_cursor.isNull(_cursorIndexOfDraftText)) {
            _tmpDraftText = null
          } else {
            _tmpDraftText = _cursor.getString(_cursorIndexOfDraftText)
          }
          _item_1.setDraftText(_tmpDraftText)
          val _tmpPinnedMessage: String?
          if (_cursor.isNull(_cursorIndexOfPinnedMessage)) {
            _tmpPinnedMessage = null
          } else {
            _tmpPinnedMessage = _cursor.getString(_cursorIndexOfPinnedMessage)
          }
          _item_1.setPinnedMessage(_tmpPinnedMessage)
          // local_contact_id is read as a nullable Long, so a row without a contact keeps null
          // rather than a number.
          val _tmpPreviousUserId: Long?
          if (_cursor.isNull(_cursorIndexOfPreviousUserId)) {
            _tmpPreviousUserId = null
          } else {
            _tmpPreviousUserId = _cursor.getLong(_cursorIndexOfPreviousUserId)
          }
          _item_1.setPreviousUserId(_tmpPreviousUserId)
          val _tmpPreviousKey: String?
          if (_cursor.isNull(_cursorIndexOfPreviousKey)) {
            _tmpPreviousKey = null
          } else {
            _tmpPreviousKey = _cursor.getString(_cursorIndexOfPreviousKey)
          }
          _item_1.setPreviousKey(_tmpPreviousKey)
          var _tmpMessageDataCollection: MessageDataDbJoin?
          val _tmpKey_3: Long
          // Reads the same column that built the key in the first pass, so the value found is the
          // one the loader left under this row's last-message id.
          _tmpKey_3 = _cursor.getLong(_cursorIndexOfJoinedAt)
          _tmpMessageDataCollection = _collectionMessageData.get(_tmpKey_3)
          var _tmpUserBlockStatusCollection: ArrayList<Any?>?
          val _tmpKey_4: Long
          _tmpKey_4 = _cursor.getLong(_cursorIndexOfChatId)
          _tmpUserBlockStatusCollection = _collectionUserBlockStatus.get(_tmpKey_4)
          // Falls back to a new empty list when no entry exists for this chat id after loading, so
          // the join never receives a null list.
          if (_tmpUserBlockStatusCollection == null) {
            _tmpUserBlockStatusCollection = ArrayList<Any?>()
          }
          var _tmpCommunityCollection: CommunityEntity?
          if (!_cursor.isNull(_cursorIndexOfPinnedMessage)) {
            val _tmpKey_5: String
            _tmpKey_5 = _cursor.getString(_cursorIndexOfPinnedMessage)
            _tmpCommunityCollection = _collectionCommunity.getOrDefault(_tmpKey_5, null)
          } else {
            _tmpCommunityCollection = null
          }
          // Combines the chat, its message data, the per-chat list and the community, in that
          // argument order.
          val _item: ChatAndLastMessageDbJoin = ChatAndLastMessageDbJoin(_item_1,
              _tmpMessageDataCollection, _tmpUserBlockStatusCollection, _tmpCommunityCollection)
          _result.add(_item)
        }
        // Reached only after every row has been mapped without error. Marking the transaction
        // successful here, before returning, lets endTransaction commit it.
        `__db`.database.setTransactionSuccessful()
        return _result
      } finally {
        // Closes the cursor before the transaction ends, on both the success path and the failure
        // path.
        _cursor.close()
      }
    } finally {
      // Runs last on every path, after the cursor is closed, whether or not the transaction was
      // marked successful.
      `__db`.database.endTransaction()
    }
  }

  /**
   * Releases the prepared query when the callable is garbage-collected. Call never releases it, so
   * each call on this instance reuses the same query.
   */
  public fun finalize() {
    query.release()
  }
}
