/*
 * Runs a Room chat query inside one transaction and builds one ChatAndLastMessageDbJoin per row,
 * each pairing a ChatDbEntity with a last message, a per-chat list and an optional
 * CommunityEntity. The body of call() matches ChatsWithLastMessageQuery line for line, so which
 * chats appear is decided only by the SQL in query. The cursor is read twice, with the
 * MainDao_Impl relation loaders filling local maps between the passes. The query object is
 * returned to Room's pool by finalize().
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
internal class NonAiChatsQuery(
    val _wrapper: MainDao_Impl,
    val query: RoomSQLiteQuery,
) : Callable<List<ChatAndLastMessageDbJoin?>?> {
    /**
     * Produces one element per row in cursor order, and an empty list, never null, when nothing
     * matches. Every element it adds is non-null.
     */
    override fun call(): List<ChatAndLastMessageDbJoin?>? {
        // Wrapping the query and the three relation loads in one transaction makes them read the
        // same state of the database. The transaction is ended in the outer finally on every path.
        _wrapper.databaseHelper.beginTransaction()
        try {
            // This cursor is closed in the inner finally, which runs before the transaction ends
            // in the outer finally.
            val _cursor = DBUtil.query(_wrapper.databaseHelper, query, true)
            try {
                // All indexes are resolved before the first row is read. A missing column makes
                // getColumnIndexOrThrow throw IllegalArgumentException, so the whole call fails
                // before any entity is built.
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
                // The index comes from the column local_contact_name, whatever the variable is
                // called, and it later feeds previousKey.
                val _cursorIndexOfLocalContactKey =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "local_contact_name")
                // Keys are placed with null or empty-list values, and the loaders replace them
                // with loaded data. Duplicate keys collapse, so two chats with the same last
                // message id cause one entry.
                val _collectionLastMessage = LongSparseArray<MessageDataDbJoin?>()
                // Keyed by chat id, with Any? elements that reach the join without a cast.
                val _collectionAccessLevels = LongSparseArray<ArrayList<Any?>?>()
                // A string-keyed ArrayMap, because community ids are read as text.
                val _collectionCommunities = ArrayMap<String, CommunityEntity?>()
                // First pass: collect the relation keys so the related rows can be loaded in bulk
                while (_cursor.moveToNext()) {
                    // The last message id is registered for every row, without the null check used
                    // for community_id.
                    val _key = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
                    _collectionLastMessage.put(_key, null)
                    val _key_1 = _cursor.getLong(_cursorIndexOfChatId)
                    // A list is created only for a chat id not seen before. With chat ids 3, 7, 3
                    // the map ends with two keys, and both rows for 3 share the same list.
                    if (_collectionAccessLevels[_key_1] == null) {
                        _collectionAccessLevels.put(_key_1, ArrayList<Any?>())
                    }
                    // A NULL community_id adds no key, and that row later gets a null community.
                    if (!_cursor.isNull(_cursorIndexOfCommunityId)) {
                        val _key_2 = _cursor.getString(_cursorIndexOfCommunityId)
                        _collectionCommunities.put(_key_2, null)
                    }
                }
                // The first loop leaves the cursor past the last row. Moving it back to -1 lets
                // the second loop's moveToNext land on row 0 again, and without this the result
                // would always be empty.
                _cursor.moveToPosition(-1)
                // These loads must come after every key is gathered and before the second pass,
                // because the second pass only reads what they write into the maps.
                _wrapper.loadMessageDataByServerIds(_collectionLastMessage)
                _wrapper.populateUserBlockStatusByChatId(_collectionAccessLevels)
                _wrapper.fillCommunityEntities(_collectionCommunities)
                // Sized to the row count, since each row adds exactly one element.
                val _result: MutableList<ChatAndLastMessageDbJoin?> =
                    ArrayList<ChatAndLastMessageDbJoin?>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    // A new entity per row means no field value leaks from one row to the next.
                    val _item: ChatDbEntity = ChatDbEntity()
                    _item.chatId = _cursor.getLong(_cursorIndexOfChatId)
                    // Columns that may be NULL are tested with isNull and stored as null. The
                    // others are read straight with getInt or getLong.
                    _item.title =
                        (if (_cursor.isNull(_cursorIndexOfChatStId)) null else _cursor.getString(
                            _cursorIndexOfChatStId
                        ))
                    // Which field receives a column is set only by these assignments, not by
                    // matching names, so chat_owner_user_id goes into lastActivity.
                    _item.lastActivity = _cursor.getLong(_cursorIndexOfChatOwnerUserId)
                    // A NULL chat_messages_count leaves unreadCount null instead of 0.
                    _item.unreadCount = (if (_cursor.isNull(_cursorIndexOfChatMessagesCount)) null else _cursor.getInt(
                        _cursorIndexOfChatMessagesCount
                    ))
                    _item.description = (if (_cursor.isNull(_cursorIndexOfChatNameDefined)) null else _cursor.getString(
                        _cursorIndexOfChatNameDefined
                    ))
                    _item.subtitle = (if (_cursor.isNull(_cursorIndexOfChatNameGenerated)) null else _cursor.getString(
                        _cursorIndexOfChatNameGenerated
                    ))
                    // Integer flags become booleans by the non-zero test: 0 gives false, and 1 or
                    // any other value gives true.
                    val _tmp: Int = _cursor.getInt(_cursorIndexOfChatContainMessages)
                    _item.hasUnread = _tmp != 0
                    _item.sortOrder = _cursor.getInt(_cursorIndexOfChatLastmessageStatus)
                    // chat_lastmessage_message_id is stored on the entity and is read again
                    // further down as the last-message lookup key.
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
                    // Kept as an Int, so any stored integer reaches isHidden unchanged.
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
                    // A NULL mute type becomes a null string, and MuteTypeConverter.fromValue
                    // decides what that or any other value turns into.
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
                    // The raw community_id also goes onto the entity, besides being used below for
                    // the CommunityEntity lookup.
                    _item.pinnedMessage =
                        (if (_cursor.isNull(_cursorIndexOfCommunityId)) null else _cursor.getString(
                            _cursorIndexOfCommunityId
                        ))
                    // previousUserId is null when local_contact_id is NULL, because getLong is
                    // skipped in that case.
                    _item.previousUserId =
                        (if (_cursor.isNull(_cursorIndexOfLocalContactId)) null else _cursor.getLong(
                            _cursorIndexOfLocalContactId
                        ))
                    _item.previousKey =
                        (if (_cursor.isNull(_cursorIndexOfLocalContactKey)) null else _cursor.getString(
                            _cursorIndexOfLocalContactKey
                        ))
                    // Reading the key from the same column as the first pass guarantees it is
                    // present in the map. The result is null if the loader stored no message for
                    // it.
                    val _tmpLastMessageKey: Long = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
                    val _tmpLastMessage = _collectionLastMessage[_tmpLastMessageKey]
                    val _tmpAccessLevelsKey: Long = _cursor.getLong(_cursorIndexOfChatId)
                    val _tmpAccessLevelsCollection = _collectionAccessLevels[_tmpAccessLevelsKey]
                    // Every chat id got a non-null list in the first pass, so a fresh empty list
                    // is used only if the loader left that key without one.
                    val _tmpAccessLevels: ArrayList<Any?> =
                        _tmpAccessLevelsCollection ?: ArrayList<Any?>()
                    val _tmpCommunity: CommunityEntity?
                    if (!_cursor.isNull(_cursorIndexOfCommunityId)) {
                        val _tmpKey = _cursor.getString(_cursorIndexOfCommunityId)
                        _tmpCommunity = _collectionCommunities.getOrDefault(_tmpKey, null)
                    } else {
                        _tmpCommunity = null
                    }
                    // The entity and its three relations are passed in constructor order, and a
                    // null last message or community is passed through as it is.
                    val _item_1 = ChatAndLastMessageDbJoin(
                        _item,
                        _tmpLastMessage,
                        _tmpAccessLevels,
                        _tmpCommunity,
                    )
                    _result.add(_item_1)
                }
                // Only reached once all rows are built, so a failure on any row ends the
                // transaction without this mark.
                _wrapper.databaseHelper.setTransactionSuccessful()
                return _result
            } finally {
                // Runs on both the return path and the exception path, always before
                // endTransaction.
                _cursor.close()
            }
        } finally {
            // Closes the transaction opened at the top of call(), so each call is self-contained.
            _wrapper.databaseHelper.endTransaction()
        }
    }

    /**
     * Returns the RoomSQLiteQuery to Room's pool for reuse, so call() must not run after it.
     * Because the name matches the JVM finalizer, the JVM invokes it when this object is garbage
     * collected.
     */
    fun finalize() {
        query.release()
    }
}
