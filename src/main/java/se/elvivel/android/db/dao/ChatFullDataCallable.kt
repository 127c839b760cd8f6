/*
 * Builds at most one ChatFullDataDbJoin from a Room query: a ChatDbEntity taken from the first
 * result row, paired with the UserDataChatDbJoin list held under that row's chat id, or null when
 * the query yields no rows. call() first walks every row only to read chat ids into a
 * LongSparseArray of empty lists. It then hands that array to populateUserBlockStatusByChatId on
 * the DAO, and only after that rebuilds the entity column by column. The DAO's __db and the query
 * are state shared with the caller; the query is only released from finalize(), so each call()
 * reuses the same query object.
 */
package se.elvivel.android.db.dao

import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.db.entity.join.UserDataChatDbJoin
import java.util.concurrent.Callable

/**
 * Callable wrapper so the lookup can be handed to an executor or any API taking a Callable; it
 * holds the generated DAO for its __db and populate helper, and the query whose result set
 * describes one chat.
 */
@Suppress("unused")
class ChatFullDataCallable(private val dao: MainDao_Impl, private val query: RoomSQLiteQuery) : Callable<ChatFullDataDbJoin?> {
    /**
     * Returns null on an empty result set; otherwise only the first row becomes the result, though
     * every row's chat_id is still gathered for the populate step. Any exception from a column
     * read or the populate call skips the r() call and the return, and leaves through both finally
     * blocks.
     */
    override fun call(): ChatFullDataDbJoin? {
        // This call comes before the cursor is opened, and the matching dao.__db.h() sits in the
        // outermost finally, so it runs whether call() returns or throws.
        dao.__db.c()
        try {
            // The cursor is closed in the inner finally, so it never outlives this method, even
            // when building the entity throws.
            val _cursor = DBUtil.c(dao.__db, query, true)
            try {
                // Every column position is looked up by name once, before any row is read, and
                // reused for each getter below; the names must match the column names the query
                // selects.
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
                // is_deleted, is_ai, chat_contain_messages and chat_settings_message_reaction are
                // all read later as integers and turned into booleans.
                val _cursorIndexOfIsDeleted = CursorUtil.b(_cursor, "is_deleted")
                val _cursorIndexOfIsAi = CursorUtil.b(_cursor, "is_ai")
                val _cursorIndexOfChatType = CursorUtil.b(_cursor, "chat_type")
                val _cursorIndexOfChatLastReadMessageId = CursorUtil.b(_cursor, "chat_last_read_message_id")
                val _cursorIndexOfChatLastReadTimestamp = CursorUtil.b(_cursor, "chat_last_read_timestamp")
                val _cursorIndexOfChatTimeCreatedAt = CursorUtil.b(_cursor, "chat_time_created_at")
                val _cursorIndexOfChatUnreadCounter = CursorUtil.b(_cursor, "chat_unread_counter")
                val _cursorIndexOfChatPhoneNumber = CursorUtil.b(_cursor, "chat_phone_number")
                val _cursorIndexOfChatAdmin = CursorUtil.b(_cursor, "chat_admin")
                val _cursorIndexOfChatOnetooneUserId = CursorUtil.b(_cursor, "chat_onetoone_user_id")
                val _cursorIndexOfChatTimeLastUpdate = CursorUtil.b(_cursor, "chat_time_last_update")
                val _cursorIndexOfChatLastReportedDlrDeliveredMessageId = CursorUtil.b(_cursor, "chat_last_reported_dlr_delivered_message_id")
                val _cursorIndexOfChatLastReportedDlrReadMessageId = CursorUtil.b(_cursor, "chat_last_reported_dlr_read_message_id")
                val _cursorIndexOfChatSharingCode = CursorUtil.b(_cursor, "chat_sharing_code")
                val _cursorIndexOfChatExternalName = CursorUtil.b(_cursor, "chat_external_name")
                val _cursorIndexOfChatExternalWebsite = CursorUtil.b(_cursor, "chat_external_website")
                val _cursorIndexOfChatExternalCreator = CursorUtil.b(_cursor, "chat_external_creator")
                // chat_muted_start and chat_muted_end are read with getInt, not getLong, so they
                // must fit in a 32-bit value.
                val _cursorIndexOfChatMutedStart = CursorUtil.b(_cursor, "chat_muted_start")
                val _cursorIndexOfChatMutedEnd = CursorUtil.b(_cursor, "chat_muted_end")
                // chat_mute_type is read as a nullable string and passed through MuteTypeConverter
                // rather than stored as it is.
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
                // local_contact_id is the only Long column here that is read as nullable; the
                // other Long columns are read with getLong and no isNull check.
                val _cursorIndexOfLocalContactId = CursorUtil.b(_cursor, "local_contact_id")
                val _cursorIndexOfLocalContactName = CursorUtil.b(_cursor, "local_contact_name")
                // Collect every chat id first so the related user data can be loaded in one batch
                val _collectionUserDataList = LongSparseArray<ArrayList<UserDataChatDbJoin>>()
                // First pass over all rows. Example: rows with chat ids 7, 7, 9 leave two keys, 7
                // and 9, each with one empty list, because the second 7 finds a non-null value and
                // creates nothing.
                while (_cursor.moveToNext()) {
                    val _tmpKey: Long
                    _tmpKey = _cursor.getLong(_cursorIndexOfChatId)
                    // A fresh empty list is created for a key only when this keyed call returns
                    // null, so a chat_id repeated across rows keeps the list made for its first
                    // row.
                    if (_collectionUserDataList.h(_tmpKey, null) == null) {
                        _collectionUserDataList.l(_tmpKey, ArrayList<UserDataChatDbJoin>())
                    }
                }
                // Puts the cursor back before the first row after the key scan has left it past
                // the last row; the later moveToFirst reads row 0 in either case.
                _cursor.moveToPosition(-1)
                // Runs after every chat id has a list and before any entity is built. The lists
                // read back further down are whatever this call leaves in the array, so it must
                // keep the chat id keys unchanged.
                dao.populateUserBlockStatusByChatId(_collectionUserDataList)
                val _result: ChatFullDataDbJoin?
                if (_cursor.moveToFirst()) {
                    val _tmpChat: ChatDbEntity
                    val _tmp: Long
                    // chat_id is read with getLong and no null check, so the query is expected to
                    // return a non-null id here.
                    _tmp = _cursor.getLong(_cursorIndexOfChatId)
                    val _tmpChatStId: String?
                    if (_cursor.isNull(_cursorIndexOfChatStId)) {
                        _tmpChatStId = null
                    } else {
                        _tmpChatStId = _cursor.getString(_cursorIndexOfChatStId)
                    }
                    // Columns read without an isNull check, like this one, are taken as non-null,
                    // and their Kotlin types are non-nullable Int or Long.
                    val _tmpChatOwnerUserId: Long
                    _tmpChatOwnerUserId = _cursor.getLong(_cursorIndexOfChatOwnerUserId)
                    // chat_messages_count is the only Int column read as nullable, so a missing
                    // count stays null rather than becoming 0.
                    val _tmpChatMessagesCount: Int?
                    if (_cursor.isNull(_cursorIndexOfChatMessagesCount)) {
                        _tmpChatMessagesCount = null
                    } else {
                        _tmpChatMessagesCount = _cursor.getInt(_cursorIndexOfChatMessagesCount)
                    }
                    val _tmpChatNameDefined: String?
                    if (_cursor.isNull(_cursorIndexOfChatNameDefined)) {
                        _tmpChatNameDefined = null
                    } else {
                        _tmpChatNameDefined = _cursor.getString(_cursorIndexOfChatNameDefined)
                    }
                    val _tmpChatNameGenerated: String?
                    if (_cursor.isNull(_cursorIndexOfChatNameGenerated)) {
                        _tmpChatNameGenerated = null
                    } else {
                        _tmpChatNameGenerated = _cursor.getString(_cursorIndexOfChatNameGenerated)
                    }
                    // Booleans are stored as integers: any non-zero value counts as true, so 1 and
                    // 2 both give true and only 0 gives false.
                    val _tmpChatContainMessages: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfChatContainMessages)
                    _tmpChatContainMessages = _tmp_1 != 0
                    val _tmpChatLastmessageStatus: Int
                    // Status, type, admin, setting and flag columns are copied as raw ints with no
                    // mapping; their meaning is left to ChatDbEntity and its callers.
                    _tmpChatLastmessageStatus = _cursor.getInt(_cursorIndexOfChatLastmessageStatus)
                    val _tmpChatLastmessageMessageId: Long
                    _tmpChatLastmessageMessageId = _cursor.getLong(_cursorIndexOfChatLastmessageMessageId)
                    val _tmpChatAvatarUrl: String?
                    if (_cursor.isNull(_cursorIndexOfChatAvatarUrl)) {
                        _tmpChatAvatarUrl = null
                    } else {
                        _tmpChatAvatarUrl = _cursor.getString(_cursorIndexOfChatAvatarUrl)
                    }
                    val _tmpChatAvatarUrlThumb: String?
                    if (_cursor.isNull(_cursorIndexOfChatAvatarUrlThumb)) {
                        _tmpChatAvatarUrlThumb = null
                    } else {
                        _tmpChatAvatarUrlThumb = _cursor.getString(_cursorIndexOfChatAvatarUrlThumb)
                    }
                    val _tmpIsDeleted: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted)
                    _tmpIsDeleted = _tmp_2 != 0
                    val _tmpIsAi: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAi)
                    _tmpIsAi = _tmp_3 != 0
                    val _tmpChatType: Int
                    // chat_type is copied as an int here, so any value the column holds reaches
                    // the entity unchanged.
                    _tmpChatType = _cursor.getInt(_cursorIndexOfChatType)
                    val _tmpChatLastReadMessageId: Long
                    _tmpChatLastReadMessageId = _cursor.getLong(_cursorIndexOfChatLastReadMessageId)
                    val _tmpChatLastReadTimestamp: Long
                    _tmpChatLastReadTimestamp = _cursor.getLong(_cursorIndexOfChatLastReadTimestamp)
                    val _tmpChatTimeCreatedAt: Long
                    _tmpChatTimeCreatedAt = _cursor.getLong(_cursorIndexOfChatTimeCreatedAt)
                    val _tmpChatUnreadCounter: Int
                    _tmpChatUnreadCounter = _cursor.getInt(_cursorIndexOfChatUnreadCounter)
                    // Phone number, sharing code, the external name, website and creator,
                    // description and community id are all optional text and may be null in the
                    // result.
                    val _tmpChatPhoneNumber: String?
                    if (_cursor.isNull(_cursorIndexOfChatPhoneNumber)) {
                        _tmpChatPhoneNumber = null
                    } else {
                        _tmpChatPhoneNumber = _cursor.getString(_cursorIndexOfChatPhoneNumber)
                    }
                    val _tmpChatAdmin: Int
                    _tmpChatAdmin = _cursor.getInt(_cursorIndexOfChatAdmin)
                    val _tmpChatOnetooneUserId: Long
                    _tmpChatOnetooneUserId = _cursor.getLong(_cursorIndexOfChatOnetooneUserId)
                    val _tmpChatTimeLastUpdate: Long
                    _tmpChatTimeLastUpdate = _cursor.getLong(_cursorIndexOfChatTimeLastUpdate)
                    // The two delivery-report message ids are read as plain longs, so a row must
                    // always have values for them.
                    val _tmpChatLastReportedDlrDeliveredMessageId: Long
                    _tmpChatLastReportedDlrDeliveredMessageId = _cursor.getLong(_cursorIndexOfChatLastReportedDlrDeliveredMessageId)
                    val _tmpChatLastReportedDlrReadMessageId: Long
                    _tmpChatLastReportedDlrReadMessageId = _cursor.getLong(_cursorIndexOfChatLastReportedDlrReadMessageId)
                    val _tmpChatSharingCode: String?
                    if (_cursor.isNull(_cursorIndexOfChatSharingCode)) {
                        _tmpChatSharingCode = null
                    } else {
                        _tmpChatSharingCode = _cursor.getString(_cursorIndexOfChatSharingCode)
                    }
                    val _tmpChatExternalName: String?
                    if (_cursor.isNull(_cursorIndexOfChatExternalName)) {
                        _tmpChatExternalName = null
                    } else {
                        _tmpChatExternalName = _cursor.getString(_cursorIndexOfChatExternalName)
                    }
                    val _tmpChatExternalWebsite: String?
                    if (_cursor.isNull(_cursorIndexOfChatExternalWebsite)) {
                        _tmpChatExternalWebsite = null
                    } else {
                        _tmpChatExternalWebsite = _cursor.getString(_cursorIndexOfChatExternalWebsite)
                    }
                    val _tmpChatExternalCreator: String?
                    if (_cursor.isNull(_cursorIndexOfChatExternalCreator)) {
                        _tmpChatExternalCreator = null
                    } else {
                        _tmpChatExternalCreator = _cursor.getString(_cursorIndexOfChatExternalCreator)
                    }
                    val _tmpChatMutedStart: Int
                    _tmpChatMutedStart = _cursor.getInt(_cursorIndexOfChatMutedStart)
                    val _tmpChatMutedEnd: Int
                    _tmpChatMutedEnd = _cursor.getInt(_cursorIndexOfChatMutedEnd)
                    // The raw mute type string is kept in a temporary so the converter gets null
                    // for a SQL NULL column.
                    val _tmp_4: String?
                    if (_cursor.isNull(_cursorIndexOfChatMuteType)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfChatMuteType)
                    }
                    // The converter gets the value exactly as read, including null; whatever
                    // fromValue returns is stored as chatMuteType.
                    val _tmpChatMuteType = MuteTypeConverter.fromValue(_tmp_4)
                    val _tmpChatSettingsAllinvite: Int
                    _tmpChatSettingsAllinvite = _cursor.getInt(_cursorIndexOfChatSettingsAllinvite)
                    val _tmpChatSettingsShowNumbersToAll: Int
                    _tmpChatSettingsShowNumbersToAll = _cursor.getInt(_cursorIndexOfChatSettingsShowNumbersToAll)
                    val _tmpChatSettingsUserNotificationsToAll: Int
                    _tmpChatSettingsUserNotificationsToAll = _cursor.getInt(_cursorIndexOfChatSettingsUserNotificationsToAll)
                    val _tmpChatSettingsReplyTo: Int
                    _tmpChatSettingsReplyTo = _cursor.getInt(_cursorIndexOfChatSettingsReplyTo)
                    val _tmpChatSettingsMaxSize: Int
                    _tmpChatSettingsMaxSize = _cursor.getInt(_cursorIndexOfChatSettingsMaxSize)
                    val _tmpChatSettingsPinMessagesRule: Int
                    _tmpChatSettingsPinMessagesRule = _cursor.getInt(_cursorIndexOfChatSettingsPinMessagesRule)
                    // chat_settings_message_reaction is the only settings column turned into a
                    // boolean; the other settings stay ints.
                    val _tmpChatSettingsMessageReaction: Boolean
                    val _tmp_5: Int
                    _tmp_5 = _cursor.getInt(_cursorIndexOfChatSettingsMessageReaction)
                    _tmpChatSettingsMessageReaction = _tmp_5 != 0
                    val _tmpChatFlagGlobalUsernames: Int
                    _tmpChatFlagGlobalUsernames = _cursor.getInt(_cursorIndexOfChatFlagGlobalUsernames)
                    val _tmpChatFlagImmutableSettings: Int
                    _tmpChatFlagImmutableSettings = _cursor.getInt(_cursorIndexOfChatFlagImmutableSettings)
                    val _tmpChatFlagDlrVisibilityStatus: Int
                    _tmpChatFlagDlrVisibilityStatus = _cursor.getInt(_cursorIndexOfChatFlagDlrVisibilityStatus)
                    val _tmpChatFlagSendmessageStatus: Int
                    _tmpChatFlagSendmessageStatus = _cursor.getInt(_cursorIndexOfChatFlagSendmessageStatus)
                    val _tmpChatFlagIsExternal: Int
                    _tmpChatFlagIsExternal = _cursor.getInt(_cursorIndexOfChatFlagIsExternal)
                    // pinned_time is read as a non-null long, unlike the nullable local contact
                    // columns read after it.
                    val _tmpPinnedTime: Long
                    _tmpPinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
                    val _tmpChatDescription: String?
                    if (_cursor.isNull(_cursorIndexOfChatDescription)) {
                        _tmpChatDescription = null
                    } else {
                        _tmpChatDescription = _cursor.getString(_cursorIndexOfChatDescription)
                    }
                    val _tmpCommunityId: String?
                    if (_cursor.isNull(_cursorIndexOfCommunityId)) {
                        _tmpCommunityId = null
                    } else {
                        _tmpCommunityId = _cursor.getString(_cursorIndexOfCommunityId)
                    }
                    // Local contact id and name are each null-checked on their own, so either one
                    // can be null while the other has a value.
                    val _tmpLocalContactId: Long?
                    if (_cursor.isNull(_cursorIndexOfLocalContactId)) {
                        _tmpLocalContactId = null
                    } else {
                        _tmpLocalContactId = _cursor.getLong(_cursorIndexOfLocalContactId)
                    }
                    val _tmpLocalContactName: String?
                    if (_cursor.isNull(_cursorIndexOfLocalContactName)) {
                        _tmpLocalContactName = null
                    } else {
                        _tmpLocalContactName = _cursor.getString(_cursorIndexOfLocalContactName)
                    }
                    // The entity is built with its no-argument constructor and then filled field
                    // by field, so each column read above must have a matching mutable property on
                    // ChatDbEntity.
                    _tmpChat = ChatDbEntity()
                    _tmpChat.chatId = _tmp
                    _tmpChat.chatStId = _tmpChatStId
                    _tmpChat.chatOwnerUserId = _tmpChatOwnerUserId
                    _tmpChat.chatMessagesCount = _tmpChatMessagesCount
                    _tmpChat.chatNameDefined = _tmpChatNameDefined
                    _tmpChat.chatNameGenerated = _tmpChatNameGenerated
                    _tmpChat.chatContainMessages = _tmpChatContainMessages
                    _tmpChat.chatLastmessageStatus = _tmpChatLastmessageStatus
                    _tmpChat.chatLastmessageMessageId = _tmpChatLastmessageMessageId
                    _tmpChat.chatAvatarUrl = _tmpChatAvatarUrl
                    _tmpChat.chatAvatarUrlThumb = _tmpChatAvatarUrlThumb
                    _tmpChat.isDeleted = _tmpIsDeleted
                    _tmpChat.isAi = _tmpIsAi
                    _tmpChat.chatType = _tmpChatType
                    _tmpChat.chatLastReadMessageId = _tmpChatLastReadMessageId
                    _tmpChat.chatLastReadTimestamp = _tmpChatLastReadTimestamp
                    _tmpChat.chatTimeCreatedAt = _tmpChatTimeCreatedAt
                    _tmpChat.chatUnreadCounter = _tmpChatUnreadCounter
                    _tmpChat.chatPhoneNumber = _tmpChatPhoneNumber
                    _tmpChat.chatAdmin = _tmpChatAdmin
                    _tmpChat.chatOnetooneUserId = _tmpChatOnetooneUserId
                    _tmpChat.chatTimeLastUpdate = _tmpChatTimeLastUpdate
                    _tmpChat.chatLastReportedDlrDeliveredMessageId = _tmpChatLastReportedDlrDeliveredMessageId
                    _tmpChat.chatLastReportedDlrReadMessageId = _tmpChatLastReportedDlrReadMessageId
                    _tmpChat.chatSharingCode = _tmpChatSharingCode
                    _tmpChat.chatExternalName = _tmpChatExternalName
                    _tmpChat.chatExternalWebsite = _tmpChatExternalWebsite
                    _tmpChat.chatExternalCreator = _tmpChatExternalCreator
                    _tmpChat.chatMutedStart = _tmpChatMutedStart
                    _tmpChat.chatMutedEnd = _tmpChatMutedEnd
                    _tmpChat.chatMuteType = _tmpChatMuteType
                    _tmpChat.chatSettingsAllinvite = _tmpChatSettingsAllinvite
                    _tmpChat.chatSettingsShowNumbersToAll = _tmpChatSettingsShowNumbersToAll
                    _tmpChat.chatSettingsUserNotificationsToAll = _tmpChatSettingsUserNotificationsToAll
                    _tmpChat.chatSettingsReplyTo = _tmpChatSettingsReplyTo
                    _tmpChat.chatSettingsMaxSize = _tmpChatSettingsMaxSize
                    _tmpChat.chatSettingsPinMessagesRule = _tmpChatSettingsPinMessagesRule
                    _tmpChat.chatSettingsMessageReaction = _tmpChatSettingsMessageReaction
                    _tmpChat.chatFlagGlobalUsernames = _tmpChatFlagGlobalUsernames
                    _tmpChat.chatFlagImmutableSettings = _tmpChatFlagImmutableSettings
                    _tmpChat.chatFlagDlrVisibilityStatus = _tmpChatFlagDlrVisibilityStatus
                    _tmpChat.chatFlagSendmessageStatus = _tmpChatFlagSendmessageStatus
                    _tmpChat.chatFlagIsExternal = _tmpChatFlagIsExternal
                    _tmpChat.pinnedTime = _tmpPinnedTime
                    _tmpChat.chatDescription = _tmpChatDescription
                    _tmpChat.communityId = _tmpCommunityId
                    _tmpChat.localContactId = _tmpLocalContactId
                    _tmpChat.localContactName = _tmpLocalContactName
                    val _tmpUserDataListCollection: ArrayList<UserDataChatDbJoin>
                    val _tmpKey_1: Long
                    // The chat id is read a second time from the same first row, so it equals the
                    // chat id already stored on the entity and picks the list for this chat.
                    _tmpKey_1 = _cursor.getLong(_cursorIndexOfChatId)
                    val _tmpUserDataListCollection_1: ArrayList<UserDataChatDbJoin>?
                    _tmpUserDataListCollection_1 = _collectionUserDataList.h(_tmpKey_1, null)
                    // When no list is found under the id, an empty list is used instead, so the
                    // result's user data is never null.
                    if (_tmpUserDataListCollection_1 != null) {
                        _tmpUserDataListCollection = _tmpUserDataListCollection_1
                    } else {
                        _tmpUserDataListCollection = ArrayList<UserDataChatDbJoin>()
                    }
                    // Pairs the entity with the shared list object taken from the array, not a new
                    // one, so the result holds whatever the populate call put there.
                    _result = ChatFullDataDbJoin(_tmpChat,_tmpUserDataListCollection)
                } else {
                    // An empty result set yields null, but the r() call and the return below still
                    // run.
                    _result = null
                }
                // Reached only after the first row, if any, was fully read and the populate call
                // returned; an exception above skips this line.
                dao.__db.r()
                return _result
            } finally {
                // Closes the cursor before the outer finally runs, so the cursor is released
                // before dao.__db.h() is called.
                _cursor.close()
            }
        } finally {
            // Runs on every exit from call(), normal or exceptional, once the first dao.__db.c()
            // call has returned.
            dao.__db.h()
        }
    }

    /**
     * query.release() is tied to the garbage collection of this callable rather than to call(), so
     * the same query can be run by more than one call() until the callable becomes unreachable.
     */
    fun finalize() {
        query.release()
    }
}
