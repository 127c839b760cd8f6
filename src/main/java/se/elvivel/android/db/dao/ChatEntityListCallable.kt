/*
 * Reads every row of the prepared query into a new ChatDbEntity and returns them as a list in
 * cursor order. call() runs the query against dao.__db and resolves one column index per chat
 * column by name. It then walks the cursor once, copying each column into a property of a fresh
 * entity. Nullable properties keep SQL NULL as null, four Int columns become Booleans by comparing
 * with 0, and the chat_mute_type text goes through MuteTypeConverter. The cursor is closed and the
 * statement released in a finally block, whether the loop finishes or throws.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity

/**
 * Pairs the DAO, whose __db is the database queried, with the statement to run; call() reads both
 * properties and the class keeps no other state between calls.
 */
internal class ChatEntityListCallable(
    val dao: MainDao_Impl,
    val __statement: RoomSQLiteQuery,
) : Callable<List<ChatDbEntity>> {
    /**
     * Builds the list in three stages: open a cursor on the statement, map column names to indexes
     * once before the loop, then fill one entity per row; an empty result gives an empty list
     * rather than null.
     */
    override fun call(): List<ChatDbEntity> {
        // The cursor is opened before the try, so if DBUtil.query throws, the finally below is
        // never entered and nothing in this method closes or releases anything.
        val _cursor: Cursor = DBUtil.query(dao.__db, __statement, false)
        try {
            // Each column name is passed to CursorUtil.b once, and the Int it returns is used as
            // the column argument of the cursor getters in every loop pass, so no name is looked
            // up again per row.
            val _cursorIndexOfChatId: Int = CursorUtil.b(_cursor, "chat_id")
            // Each property is filled from the column named on its line, which often differs from
            // the property's name: title from chat_st_id, lastActivity from chat_owner_user_id,
            // and so on. When adding or changing a column, edit the name here and the matching
            // getter below together.
            val _cursorIndexOfTitle: Int = CursorUtil.b(_cursor, "chat_st_id")
            val _cursorIndexOfLastActivity: Int = CursorUtil.b(_cursor,
                "chat_owner_user_id")
            val _cursorIndexOfUnreadCount: Int = CursorUtil.b(_cursor,
                "chat_messages_count")
            val _cursorIndexOfDescription: Int = CursorUtil.b(_cursor,
                "chat_name_defined")
            val _cursorIndexOfSubtitle: Int = CursorUtil.b(_cursor,
                "chat_name_generated")
            val _cursorIndexOfHasUnread: Int = CursorUtil.b(_cursor,
                "chat_contain_messages")
            val _cursorIndexOfSortOrder: Int = CursorUtil.b(_cursor,
                "chat_lastmessage_status")
            // joinedAt is paired with chat_lastmessage_message_id and later read as a Long.
            val _cursorIndexOfJoinedAt: Int = CursorUtil.b(_cursor,
                "chat_lastmessage_message_id")
            val _cursorIndexOfImageUrl: Int = CursorUtil.b(_cursor,
                "chat_avatar_url")
            val _cursorIndexOfImageThumbnailUrl: Int = CursorUtil.b(_cursor,
                "chat_avatar_url_thumb")
            val _cursorIndexOfIsArchived: Int = CursorUtil.b(_cursor,
                "is_deleted")
            val _cursorIndexOfIsPublic: Int = CursorUtil.b(_cursor, "is_ai")
            val _cursorIndexOfMemberCount: Int = CursorUtil.b(_cursor,
                "chat_type")
            // lastSeenTimestamp, pinnedAt and supertextTimestamp come from
            // chat_last_read_message_id, chat_last_read_timestamp and chat_time_created_at in that
            // order; all three are read as Long.
            val _cursorIndexOfLastSeenTimestamp: Int = CursorUtil.b(_cursor,
                "chat_last_read_message_id")
            val _cursorIndexOfPinnedAt: Int = CursorUtil.b(_cursor,
                "chat_last_read_timestamp")
            val _cursorIndexOfSupertextTimestamp: Int = CursorUtil.b(_cursor,
                "chat_time_created_at")
            val _cursorIndexOfState: Int = CursorUtil.b(_cursor,
                "chat_unread_counter")
            val _cursorIndexOfPhoneNumber: Int = CursorUtil.b(_cursor,
                "chat_phone_number")
            val _cursorIndexOfIsHidden: Int = CursorUtil.b(_cursor,
                "chat_admin")
            val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor,
                "chat_onetoone_user_id")
            // lastMessageId is paired with chat_time_last_update, and readTimestamp and
            // removedTimestamp with the two chat_last_reported_dlr_* message id columns.
            val _cursorIndexOfLastMessageId: Int = CursorUtil.b(_cursor,
                "chat_time_last_update")
            val _cursorIndexOfReadTimestamp: Int = CursorUtil.b(_cursor,
                "chat_last_reported_dlr_delivered_message_id")
            val _cursorIndexOfRemovedTimestamp: Int = CursorUtil.b(_cursor,
                "chat_last_reported_dlr_read_message_id")
            val _cursorIndexOfLastMessageKey: Int = CursorUtil.b(_cursor,
                "chat_sharing_code")
            val _cursorIndexOfCreatedBy: Int = CursorUtil.b(_cursor,
                "chat_external_name")
            val _cursorIndexOfLastMessageText: Int = CursorUtil.b(_cursor,
                "chat_external_website")
            val _cursorIndexOfLastMessageSender: Int = CursorUtil.b(_cursor,
                "chat_external_creator")
            val _cursorIndexOfAccessLevel: Int = CursorUtil.b(_cursor,
                "chat_muted_start")
            val _cursorIndexOfPermissions: Int = CursorUtil.b(_cursor,
                "chat_muted_end")
            val _cursorIndexOfMuteType: Int = CursorUtil.b(_cursor,
                "chat_mute_type")
            val _cursorIndexOfSendMode: Int = CursorUtil.b(_cursor,
                "chat_settings_allinvite")
            val _cursorIndexOfNotificationMode: Int = CursorUtil.b(_cursor,
                "chat_settings_show_numbers_to_all")
            val _cursorIndexOfPushMode: Int = CursorUtil.b(_cursor,
                "chat_settings_user_notifications_to_all")
            val _cursorIndexOfReadMode: Int = CursorUtil.b(_cursor,
                "chat_settings_reply_to")
            val _cursorIndexOfInviteMode: Int = CursorUtil.b(_cursor,
                "chat_settings_max_size")
            val _cursorIndexOfMaxMembers: Int = CursorUtil.b(_cursor,
                "chat_settings_pin_messages_rule")
            val _cursorIndexOfIsLocked: Int = CursorUtil.b(_cursor,
                "chat_settings_message_reaction")
            val _cursorIndexOfCanPost: Int = CursorUtil.b(_cursor,
                "chat_flag_global_usernames")
            val _cursorIndexOfCanInvite: Int = CursorUtil.b(_cursor,
                "chat_flag_immutable_settings")
            val _cursorIndexOfCanRemove: Int = CursorUtil.b(_cursor,
                "chat_flag_dlr_visibility_status")
            val _cursorIndexOfVersion: Int = CursorUtil.b(_cursor,
                "chat_flag_sendmessage_status")
            val _cursorIndexOfCanEdit: Int = CursorUtil.b(_cursor,
                "chat_flag_is_external")
            // The last five lookups feed pinnedTime, draftText, pinnedMessage, previousUserId and
            // previousKey from pinned_time, chat_description, community_id, local_contact_id and
            // local_contact_name.
            val _cursorIndexOfPinnedTime: Int = CursorUtil.b(_cursor,
                "pinned_time")
            val _cursorIndexOfDraftText: Int = CursorUtil.b(_cursor,
                "chat_description")
            val _cursorIndexOfPinnedMessage: Int = CursorUtil.b(_cursor,
                "community_id")
            val _cursorIndexOfPreviousUserId: Int = CursorUtil.b(_cursor,
                "local_contact_id")
            val _cursorIndexOfPreviousKey: Int = CursorUtil.b(_cursor,
                "local_contact_name")
            // Capacity is the cursor's row count, so for 3 rows the list is sized for 3 and needs
            // no growth while filling; a 0-row cursor yields an empty list.
            val _result: MutableList<ChatDbEntity> =
                ArrayList<ChatDbEntity>(_cursor.getCount())
            // The cursor starts before the first row, so the first moveToNext lands on row one,
            // and the loop stops once moveToNext returns false after the last row.
            while (_cursor.moveToNext()) {
                val _item: ChatDbEntity
                // A new entity is made per row and filled by property assignment, so ChatDbEntity
                // has to offer a no-argument constructor and settable properties for this to
                // compile.
                _item = ChatDbEntity()
                // chatId and the other Long or Int properties without a null check are read
                // straight from the getter, so a NULL in those columns is never turned into Kotlin
                // null here.
                val _tmpChatId: Long
                _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
                _item.chatId = _tmpChatId
                // Nullable text uses isNull first: a NULL cell becomes null, and any other cell is
                // read with getString, so an empty string stays empty rather than becoming null.
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                }
                _item.title = _tmpTitle
                val _tmpLastActivity: Long
                _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity)
                _item.lastActivity = _tmpLastActivity
                // unreadCount is Int? from chat_messages_count, so NULL and 0 stay distinct: NULL
                // gives null, a stored 0 gives 0.
                val _tmpUnreadCount: Int?
                if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
                    _tmpUnreadCount = null
                } else {
                    _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount)
                }
                _item.unreadCount = _tmpUnreadCount
                val _tmpDescription: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                }
                _item.description = _tmpDescription
                val _tmpSubtitle: String?
                if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                    _tmpSubtitle = null
                } else {
                    _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle)
                }
                _item.subtitle = _tmpSubtitle
                // Boolean flags compare the stored Int with 0: 0 gives false, and 1 or any other
                // non-zero value such as 2 or -1 gives true.
                val _tmpHasUnread: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfHasUnread)
                _tmpHasUnread = _tmp != 0
                _item.hasUnread = _tmpHasUnread
                val _tmpSortOrder: Int
                _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder)
                _item.sortOrder = _tmpSortOrder
                val _tmpJoinedAt: Long
                _tmpJoinedAt = _cursor.getLong(_cursorIndexOfJoinedAt)
                _item.joinedAt = _tmpJoinedAt
                val _tmpImageUrl: String?
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImageUrl = null
                } else {
                    _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                }
                _item.imageUrl = _tmpImageUrl
                val _tmpImageThumbnailUrl: String?
                if (_cursor.isNull(_cursorIndexOfImageThumbnailUrl)) {
                    _tmpImageThumbnailUrl = null
                } else {
                    _tmpImageThumbnailUrl = _cursor.getString(_cursorIndexOfImageThumbnailUrl)
                }
                _item.imageThumbnailUrl = _tmpImageThumbnailUrl
                // is_deleted fills isArchived and, below, is_ai fills isPublic, both by the same
                // non-zero test.
                val _tmpIsArchived: Boolean
                val _tmp_1: Int
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchived)
                _tmpIsArchived = _tmp_1 != 0
                _item.isArchived = _tmpIsArchived
                val _tmpIsPublic: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPublic)
                _tmpIsPublic = _tmp_2 != 0
                _item.isPublic = _tmpIsPublic
                // memberCount takes the chat_type column as a plain Int.
                val _tmpMemberCount: Int
                _tmpMemberCount = _cursor.getInt(_cursorIndexOfMemberCount)
                _item.memberCount = _tmpMemberCount
                val _tmpLastSeenTimestamp: Long
                _tmpLastSeenTimestamp = _cursor.getLong(_cursorIndexOfLastSeenTimestamp)
                _item.lastSeenTimestamp = _tmpLastSeenTimestamp
                val _tmpPinnedAt: Long
                _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
                _item.pinnedAt = _tmpPinnedAt
                val _tmpSupertextTimestamp: Long
                _tmpSupertextTimestamp = _cursor.getLong(_cursorIndexOfSupertextTimestamp)
                _item.supertextTimestamp = _tmpSupertextTimestamp
                val _tmpState: Int
                _tmpState = _cursor.getInt(_cursorIndexOfState)
                _item.state = _tmpState
                val _tmpPhoneNumber: String?
                if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
                    _tmpPhoneNumber = null
                } else {
                    _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber)
                }
                _item.phoneNumber = _tmpPhoneNumber
                // isHidden stays an Int from chat_admin; unlike the four Boolean properties it is
                // not compared with 0, so a value like 2 reaches the entity unchanged.
                val _tmpIsHidden: Int
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden)
                _item.isHidden = _tmpIsHidden
                val _tmpUserId: Long
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                _item.userId = _tmpUserId
                val _tmpLastMessageId: Long
                _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId)
                _item.lastMessageId = _tmpLastMessageId
                val _tmpReadTimestamp: Long
                _tmpReadTimestamp = _cursor.getLong(_cursorIndexOfReadTimestamp)
                _item.readTimestamp = _tmpReadTimestamp
                val _tmpRemovedTimestamp: Long
                _tmpRemovedTimestamp = _cursor.getLong(_cursorIndexOfRemovedTimestamp)
                _item.removedTimestamp = _tmpRemovedTimestamp
                val _tmpLastMessageKey: String?
                if (_cursor.isNull(_cursorIndexOfLastMessageKey)) {
                    _tmpLastMessageKey = null
                } else {
                    _tmpLastMessageKey = _cursor.getString(_cursorIndexOfLastMessageKey)
                }
                _item.lastMessageKey = _tmpLastMessageKey
                val _tmpCreatedBy: String?
                if (_cursor.isNull(_cursorIndexOfCreatedBy)) {
                    _tmpCreatedBy = null
                } else {
                    _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy)
                }
                _item.createdBy = _tmpCreatedBy
                val _tmpLastMessageText: String?
                if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                    _tmpLastMessageText = null
                } else {
                    _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText)
                }
                _item.lastMessageText = _tmpLastMessageText
                val _tmpLastMessageSender: String?
                if (_cursor.isNull(_cursorIndexOfLastMessageSender)) {
                    _tmpLastMessageSender = null
                } else {
                    _tmpLastMessageSender = _cursor.getString(_cursorIndexOfLastMessageSender)
                }
                _item.lastMessageSender = _tmpLastMessageSender
                // accessLevel and permissions take chat_muted_start and chat_muted_end as Int.
                val _tmpAccessLevel: Int
                _tmpAccessLevel = _cursor.getInt(_cursorIndexOfAccessLevel)
                _item.accessLevel = _tmpAccessLevel
                val _tmpPermissions: Int
                _tmpPermissions = _cursor.getInt(_cursorIndexOfPermissions)
                _item.permissions = _tmpPermissions
                // The mute type is read as nullable text first, then handed to
                // MuteTypeConverter.fromValue, which receives null for a NULL cell; whatever it
                // returns is stored in muteType.
                val _tmp_3: String?
                if (_cursor.isNull(_cursorIndexOfMuteType)) {
                    _tmp_3 = null
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfMuteType)
                }
                val _tmpMuteType = MuteTypeConverter.fromValue(_tmp_3)
                _item.muteType = _tmpMuteType
                // sendMode, notificationMode, pushMode, readMode, inviteMode and maxMembers take
                // six chat_settings_* columns as plain Ints, in the order of the index lookups.
                val _tmpSendMode: Int
                _tmpSendMode = _cursor.getInt(_cursorIndexOfSendMode)
                _item.sendMode = _tmpSendMode
                val _tmpNotificationMode: Int
                _tmpNotificationMode = _cursor.getInt(_cursorIndexOfNotificationMode)
                _item.notificationMode = _tmpNotificationMode
                val _tmpPushMode: Int
                _tmpPushMode = _cursor.getInt(_cursorIndexOfPushMode)
                _item.pushMode = _tmpPushMode
                val _tmpReadMode: Int
                _tmpReadMode = _cursor.getInt(_cursorIndexOfReadMode)
                _item.readMode = _tmpReadMode
                val _tmpInviteMode: Int
                _tmpInviteMode = _cursor.getInt(_cursorIndexOfInviteMode)
                _item.inviteMode = _tmpInviteMode
                val _tmpMaxMembers: Int
                _tmpMaxMembers = _cursor.getInt(_cursorIndexOfMaxMembers)
                _item.maxMembers = _tmpMaxMembers
                // isLocked is the fourth Boolean, built from chat_settings_message_reaction with
                // the same non-zero test.
                val _tmpIsLocked: Boolean
                val _tmp_4: Int
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocked)
                _tmpIsLocked = _tmp_4 != 0
                _item.isLocked = _tmpIsLocked
                // canPost, canInvite, canRemove, version and canEdit take the five chat_flag_*
                // columns as raw Ints, with no Boolean conversion.
                val _tmpCanPost: Int
                _tmpCanPost = _cursor.getInt(_cursorIndexOfCanPost)
                _item.canPost = _tmpCanPost
                val _tmpCanInvite: Int
                _tmpCanInvite = _cursor.getInt(_cursorIndexOfCanInvite)
                _item.canInvite = _tmpCanInvite
                val _tmpCanRemove: Int
                _tmpCanRemove = _cursor.getInt(_cursorIndexOfCanRemove)
                _item.canRemove = _tmpCanRemove
                val _tmpVersion: Int
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion)
                _item.version = _tmpVersion
                val _tmpCanEdit: Int
                _tmpCanEdit = _cursor.getInt(_cursorIndexOfCanEdit)
                _item.canEdit = _tmpCanEdit
                val _tmpPinnedTime: Long
                _tmpPinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
                _item.pinnedTime = _tmpPinnedTime
                val _tmpDraftText: String?
                if (_cursor.isNull(_cursorIndexOfDraftText)) {
                    _tmpDraftText = null
                } else {
                    _tmpDraftText = _cursor.getString(_cursorIndexOfDraftText)
                }
                _item.draftText = _tmpDraftText
                val _tmpPinnedMessage: String?
                if (_cursor.isNull(_cursorIndexOfPinnedMessage)) {
                    _tmpPinnedMessage = null
                } else {
                    _tmpPinnedMessage = _cursor.getString(_cursorIndexOfPinnedMessage)
                }
                _item.pinnedMessage = _tmpPinnedMessage
                // previousUserId is Long? from local_contact_id; after
                // ClearChatLocalContactStatement sets that column and local_contact_name to null,
                // both properties read back as null here.
                val _tmpPreviousUserId: Long?
                if (_cursor.isNull(_cursorIndexOfPreviousUserId)) {
                    _tmpPreviousUserId = null
                } else {
                    _tmpPreviousUserId = _cursor.getLong(_cursorIndexOfPreviousUserId)
                }
                _item.previousUserId = _tmpPreviousUserId
                val _tmpPreviousKey: String?
                if (_cursor.isNull(_cursorIndexOfPreviousKey)) {
                    _tmpPreviousKey = null
                } else {
                    _tmpPreviousKey = _cursor.getString(_cursorIndexOfPreviousKey)
                }
                _item.previousKey = _tmpPreviousKey
                // Entities are appended in cursor order, so the list keeps whatever ordering the
                // statement's SQL produces.
                _result.add(_item)
            }
            // Returning from inside the try still runs the finally first, so the caller only gets
            // the list after the cursor is closed.
            return _result
        } finally {
            // The cursor is closed before the statement is released, and both run on normal return
            // and on any exception thrown while mapping.
            _cursor.close()
            __statement.release()
        }
    }
}
