/*
 * Runs a Room chat-list query inside one transaction and turns each row into a
 * ChatAndLastMessageDbJoin that bundles a ChatDbEntity with a last message, a per-chat list and an
 * optional CommunityEntity. call() reads the cursor twice. The first pass gathers relation keys
 * into three local maps, the MainDao_Impl loaders fill those maps in bulk, and the second pass
 * builds the entities and looks up each relation by key. The maps, cursor and transaction live
 * only for one call, while the RoomSQLiteQuery is held by the instance and handed back to Room by
 * finalize().
 */
package se.elvivel.android.db.dao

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

@Suppress("UNCHECKED_CAST")
internal class ChatsWithLastMessageQuery(
    val _wrapper: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<List<ChatAndLastMessageDbJoin?>?> {
    /**
     * Returns one element per cursor row, in cursor order. An empty result set gives an empty
     * list, not null, despite the nullable return type, and every element added is non-null.
     */
    override fun call(): List<ChatAndLastMessageDbJoin?>? {
        // The transaction keeps the main query and the three relation loads on one consistent view
        // of the database. It is ended in the outer finally whatever happens, and it is marked
        // successful only after every row is built.
        _wrapper.databaseHelper.beginTransaction()
        try {
            // The cursor is closed in the inner finally, before the transaction ends in the outer
            // one, so it is never left open past the transaction.
            val _cursor = DBUtil.query(_wrapper.databaseHelper, query, true)
            try {
                // Every column index is looked up once, before any row is read.
                // getColumnIndexOrThrow throws IllegalArgumentException when a name is missing, so
                // a query whose SELECT lacks any of these columns fails here rather than midway
                // through building a row.
                val _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id")
                val _cursorIndexOfChatStId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_st_id")
                val _cursorIndexOfChatOwnerUserId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_owner_user_id")
                val _cursorIndexOfChatMessagesCount =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_messages_count")
                val _cursorIndexOfChatNameDefined =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_name_defined")
                val _cursorIndexOfChatNameGenerated =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_name_generated")
                val _cursorIndexOfChatContainMessages =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_contain_messages")
                val _cursorIndexOfChatLastmessageStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_lastmessage_status")
                val _cursorIndexOfChatLastmessageMessageId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_lastmessage_message_id")
                val _cursorIndexOfChatAvatarUrl =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_avatar_url")
                val _cursorIndexOfChatAvatarUrlThumb =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_avatar_url_thumb")
                val _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted")
                val _cursorIndexOfIsAi = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ai")
                val _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type")
                val _cursorIndexOfChatLastReadMessageId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_last_read_message_id")
                val _cursorIndexOfChatLastReadTimestamp =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_last_read_timestamp")
                val _cursorIndexOfChatTimeCreatedAt =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_time_created_at")
                val _cursorIndexOfChatUnreadCounter =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_unread_counter")
                val _cursorIndexOfChatPhoneNumber =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_phone_number")
                val _cursorIndexOfChatAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_admin")
                val _cursorIndexOfChatOnetooneUserId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_onetoone_user_id")
                val _cursorIndexOfChatTimeLastUpdate =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_time_last_update")
                val _cursorIndexOfChatLastReportedDlrDeliveredMessageId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_last_reported_dlr_delivered_message_id")
                val _cursorIndexOfChatLastReportedDlrReadMessageId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_last_reported_dlr_read_message_id")
                val _cursorIndexOfChatSharingCode =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_sharing_code")
                val _cursorIndexOfChatExternalName =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_external_name")
                val _cursorIndexOfChatExternalWebsite =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_external_website")
                val _cursorIndexOfChatExternalCreator =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_external_creator")
                val _cursorIndexOfChatMutedStart =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_muted_start")
                val _cursorIndexOfChatMutedEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_muted_end")
                val _cursorIndexOfChatMuteType = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_mute_type")
                val _cursorIndexOfChatSettingsAllinvite =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_allinvite")
                val _cursorIndexOfChatSettingsShowNumbersToAll =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_show_numbers_to_all")
                val _cursorIndexOfChatSettingsUserNotificationsToAll =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_user_notifications_to_all")
                val _cursorIndexOfChatSettingsReplyTo =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_reply_to")
                val _cursorIndexOfChatSettingsMaxSize =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_max_size")
                val _cursorIndexOfChatSettingsPinMessagesRule =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_pin_messages_rule")
                val _cursorIndexOfChatSettingsMessageReaction =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_settings_message_reaction")
                val _cursorIndexOfChatFlagGlobalUsernames =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_flag_global_usernames")
                val _cursorIndexOfChatFlagImmutableSettings =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_flag_immutable_settings")
                val _cursorIndexOfChatFlagDlrVisibilityStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_flag_dlr_visibility_status")
                val _cursorIndexOfChatFlagSendmessageStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_flag_sendmessage_status")
                val _cursorIndexOfChatFlagIsExternal =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_flag_is_external")
                val _cursorIndexOfPinnedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned_time")
                val _cursorIndexOfChatDescription =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "chat_description")
                val _cursorIndexOfCommunityId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "community_id")
                val _cursorIndexOfLocalContactId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "local_contact_id")
                // What is read is decided by the column string passed here, not by the variable
                // name: this index reads local_contact_name and later fills previousKey.
                val _cursorIndexOfLocalContactKey =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "local_contact_name")
                // Each map starts with keys that point to null, or to an empty list, and the
                // MainDao_Impl loaders fill in the values. A key repeated across rows collapses to
                // one entry, so a last message id shared by two chats is requested once.
                val _collectionLastMessage = LongSparseArray<MessageDataDbJoin?>()
                // Lists are keyed by chat id and hold Any?, so whatever the loader stores is
                // passed to the join without a cast.
                val _collectionAccessLevels = LongSparseArray<ArrayList<Any?>?>()
                // Community ids are strings, so they need an ArrayMap instead of a
                // LongSparseArray.
                val _collectionCommunities = ArrayMap<String, CommunityEntity?>()
                // First pass: collect the relation keys so the related rows can be loaded in bulk
                while (_cursor.moveToNext()) {
                    // Every row registers its last message id here with no null check, unlike
                    // community_id below.
                    val _key = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
                    _collectionLastMessage.put(_key, null)
                    val _key_1 = _cursor.getLong(_cursorIndexOfChatId)
                    // The empty list is created only the first time a chat id is seen, so rows
                    // that repeat a chat id share one list. For example, rows with chat ids 5, 5
                    // and 9 leave two entries, one for 5 and one for 9.
                    if (_collectionAccessLevels[_key_1] == null) {
                        _collectionAccessLevels.put(_key_1, ArrayList<Any?>())
                    }
                    // Rows whose community_id is NULL add no key, and the second pass gives them a
                    // null community.
                    if (!_cursor.isNull(_cursorIndexOfCommunityId)) {
                        val _key_2 = _cursor.getString(_cursorIndexOfCommunityId)
                        _collectionCommunities.put(_key_2, null)
                    }
                }
                // Rewinding to -1, before the first row, is required. The first loop left the
                // cursor past the end, and the second loop also starts with moveToNext, so without
                // the rewind it would see no rows and return an empty list.
                _cursor.moveToPosition(-1)
                // The three loaders must run after all keys are collected and before the second
                // pass, because that pass only reads the values these calls put into the maps.
                _wrapper.loadMessageDataByServerIds(_collectionLastMessage)
                _wrapper.populateUserBlockStatusByChatId(_collectionAccessLevels)
                _wrapper.fillCommunityEntities(_collectionCommunities)
                // The capacity is set to the row count because exactly one element is added per
                // row.
                val _result: MutableList<ChatAndLastMessageDbJoin?> =
                    ArrayList<ChatAndLastMessageDbJoin?>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    // A fresh ChatDbEntity is built for each row and its fields are set from
                    // columns, so no value carries over from the previous row.
                    val _item: ChatDbEntity = ChatDbEntity()
                    _item.chatId = _cursor.getLong(_cursorIndexOfChatId)
                    // Nullable columns are checked with isNull first and stored as null. The
                    // remaining columns are read directly with getInt or getLong.
                    _item.title =
                        (if (_cursor.isNull(_cursorIndexOfChatStId)) null else _cursor.getString(
                            _cursorIndexOfChatStId
                        ))
                    // Field and column names differ throughout, and the mapping follows only these
                    // index variables. Here chat_owner_user_id is the value stored in
                    // lastActivity.
                    _item.lastActivity = _cursor.getLong(_cursorIndexOfChatOwnerUserId)
                    // unreadCount is nullable, so a NULL chat_messages_count gives null rather
                    // than 0.
                    _item.unreadCount = (if (_cursor.isNull(_cursorIndexOfChatMessagesCount)) null else _cursor.getInt(
                        _cursorIndexOfChatMessagesCount
                    ))
                    _item.description = (if (_cursor.isNull(_cursorIndexOfChatNameDefined)) null else _cursor.getString(
                        _cursorIndexOfChatNameDefined
                    ))
                    _item.subtitle = (if (_cursor.isNull(_cursorIndexOfChatNameGenerated)) null else _cursor.getString(
                        _cursorIndexOfChatNameGenerated
                    ))
                    // SQLite has no boolean type, so flags arrive as integers and any non-zero
                    // value means true. Both 1 and 2 give hasUnread = true, and only 0 gives
                    // false.
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfChatContainMessages)
                    _item.hasUnread = _tmp != 0
                    _item.sortOrder = _cursor.getInt(_cursorIndexOfChatLastmessageStatus)
                    // The chat_lastmessage_message_id column is stored here and is read again
                    // below as the relation key for the last message.
                    _item.joinedAt = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
                    _item.imageUrl = (if (_cursor.isNull(_cursorIndexOfChatAvatarUrl)) null else _cursor.getString(
                        _cursorIndexOfChatAvatarUrl
                    ))
                    _item.imageThumbnailUrl =
                        (if (_cursor.isNull(_cursorIndexOfChatAvatarUrlThumb)) null else _cursor.getString(
                            _cursorIndexOfChatAvatarUrlThumb
                        ))
                    val _tmp_1: Int = _cursor.getInt(_cursorIndexOfIsDeleted)
                    _item.isArchived = _tmp_1 != 0
                    val _tmp_2: Int = _cursor.getInt(_cursorIndexOfIsAi)
                    _item.isPublic = _tmp_2 != 0
                    _item.memberCount = _cursor.getInt(_cursorIndexOfChatType)
                    _item.lastSeenTimestamp = _cursor.getLong(_cursorIndexOfChatLastReadMessageId)
                    _item.pinnedAt = _cursor.getLong(_cursorIndexOfChatLastReadTimestamp)
                    _item.supertextTimestamp = _cursor.getLong(_cursorIndexOfChatTimeCreatedAt)
                    _item.state = _cursor.getInt(_cursorIndexOfChatUnreadCounter)
                    _item.phoneNumber =
                        (if (_cursor.isNull(_cursorIndexOfChatPhoneNumber)) null else _cursor.getString(
                            _cursorIndexOfChatPhoneNumber
                        ))
                    // isHidden is an Int, not a boolean, so values other than 0 and 1 pass through
                    // unchanged.
                    _item.isHidden = _cursor.getInt(_cursorIndexOfChatAdmin)
                    _item.userId = _cursor.getLong(_cursorIndexOfChatOnetooneUserId)
                    _item.lastMessageId = _cursor.getLong(_cursorIndexOfChatTimeLastUpdate)
                    _item.readTimestamp =
                        _cursor.getLong(_cursorIndexOfChatLastReportedDlrDeliveredMessageId)
                    _item.removedTimestamp =
                        _cursor.getLong(_cursorIndexOfChatLastReportedDlrReadMessageId)
                    _item.lastMessageKey =
                        (if (_cursor.isNull(_cursorIndexOfChatSharingCode)) null else _cursor.getString(
                            _cursorIndexOfChatSharingCode
                        ))
                    _item.createdBy =
                        (if (_cursor.isNull(_cursorIndexOfChatExternalName)) null else _cursor.getString(
                            _cursorIndexOfChatExternalName
                        ))
                    _item.lastMessageText =
                        (if (_cursor.isNull(_cursorIndexOfChatExternalWebsite)) null else _cursor.getString(
                            _cursorIndexOfChatExternalWebsite
                        ))
                    _item.lastMessageSender =
                        (if (_cursor.isNull(_cursorIndexOfChatExternalCreator)) null else _cursor.getString(
                            _cursorIndexOfChatExternalCreator
                        ))
                    _item.accessLevel = _cursor.getInt(_cursorIndexOfChatMutedStart)
                    _item.permissions = _cursor.getInt(_cursorIndexOfChatMutedEnd)
                    // The mute type column is read as a nullable string and passed to
                    // MuteTypeConverter.fromValue, which decides what a null or unknown value
                    // becomes.
                    val _tmp_3: String? =
                        (if (_cursor.isNull(_cursorIndexOfChatMuteType)) null else _cursor.getString(
                            _cursorIndexOfChatMuteType
                        ))
                    _item.muteType = MuteTypeConverter.fromValue(_tmp_3)
                    _item.sendMode = _cursor.getInt(_cursorIndexOfChatSettingsAllinvite)
                    _item.notificationMode =
                        _cursor.getInt(_cursorIndexOfChatSettingsShowNumbersToAll)
                    _item.pushMode =
                        _cursor.getInt(_cursorIndexOfChatSettingsUserNotificationsToAll)
                    _item.readMode = _cursor.getInt(_cursorIndexOfChatSettingsReplyTo)
                    _item.inviteMode = _cursor.getInt(_cursorIndexOfChatSettingsMaxSize)
                    _item.maxMembers = _cursor.getInt(_cursorIndexOfChatSettingsPinMessagesRule)
                    val _tmp_4: Int = _cursor.getInt(_cursorIndexOfChatSettingsMessageReaction)
                    _item.isLocked = _tmp_4 != 0
                    _item.canPost = _cursor.getInt(_cursorIndexOfChatFlagGlobalUsernames)
                    _item.canInvite = _cursor.getInt(_cursorIndexOfChatFlagImmutableSettings)
                    _item.canRemove = _cursor.getInt(_cursorIndexOfChatFlagDlrVisibilityStatus)
                    _item.version = _cursor.getInt(_cursorIndexOfChatFlagSendmessageStatus)
                    _item.canEdit = _cursor.getInt(_cursorIndexOfChatFlagIsExternal)
                    _item.pinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
                    _item.draftText =
                        (if (_cursor.isNull(_cursorIndexOfChatDescription)) null else _cursor.getString(
                            _cursorIndexOfChatDescription
                        ))
                    // community_id is copied onto the entity as a plain string here, and it is
                    // read again below to look up the CommunityEntity.
                    _item.pinnedMessage =
                        (if (_cursor.isNull(_cursorIndexOfCommunityId)) null else _cursor.getString(
                            _cursorIndexOfCommunityId
                        ))
                    // local_contact_id is read with getLong only when the column is not NULL, so
                    // previousUserId stays null for rows that have no value there.
                    _item.previousUserId =
                        (if (_cursor.isNull(_cursorIndexOfLocalContactId)) null else _cursor.getLong(
                            _cursorIndexOfLocalContactId
                        ))
                    _item.previousKey =
                        (if (_cursor.isNull(_cursorIndexOfLocalContactKey)) null else _cursor.getString(
                            _cursorIndexOfLocalContactKey
                        ))
                    // The key is re-read from the same column the first pass used, so it is
                    // already in the map. The value is whatever loadMessageDataByServerIds stored,
                    // or null if it stored nothing.
                    val _tmpLastMessageKey: Long = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
                    val _tmpLastMessage = _collectionLastMessage[_tmpLastMessageKey]
                    val _tmpAccessLevelsKey: Long = _cursor.getLong(_cursorIndexOfChatId)
                    val _tmpAccessLevelsCollection = _collectionAccessLevels[_tmpAccessLevelsKey]
                    // The first pass stored a non-null list for every chat id, so the empty-list
                    // fallback applies only if the loader left this key without a list.
                    val _tmpAccessLevels: ArrayList<Any?> =
                        _tmpAccessLevelsCollection ?: ArrayList<Any?>()
                    val _tmpCommunity: CommunityEntity?
                    if (!_cursor.isNull(_cursorIndexOfCommunityId)) {
                        val _tmpKey = _cursor.getString(_cursorIndexOfCommunityId)
                        _tmpCommunity = _collectionCommunities.getOrDefault(_tmpKey, null)
                    } else {
                        _tmpCommunity = null
                    }
                    // The constructor takes the entity and its three relations in this order, and
                    // a null last message or community is passed as it is.
                    val _item_1 = ChatAndLastMessageDbJoin(
                        _item,
                        _tmpLastMessage,
                        _tmpAccessLevels,
                        _tmpCommunity,
                    )
                    _result.add(_item_1)
                }
                // Reached only after every row is built. If an exception is thrown earlier, the
                // transaction ends without this mark.
                _wrapper.databaseHelper.setTransactionSuccessful()
                return _result
            } finally {
                // This also runs on the normal return path, after _result is computed but before
                // the outer finally ends the transaction.
                _cursor.close()
            }
        } finally {
            // Ends the transaction on both the normal and the exception path, so each run of
            // call() starts and finishes its own transaction.
            _wrapper.databaseHelper.endTransaction()
        }
    }

    /**
     * Hands the RoomSQLiteQuery back to Room's shared pool, where it can be reused with other
     * arguments, so call() must not run afterwards. The name matches the JVM finalizer, so the JVM
     * runs it when this Callable is garbage collected.
     */
    fun finalize() {
        query.release()
    }
}
