/*
 * Loads a list of chats and their related data inside one database transaction. Each row of a
 * single query becomes a ChatDbEntity, which is paired with its last message data, a per-chat list
 * and an optional community. The cursor is walked twice. The first pass only gathers keys (last
 * message ids, chat ids and non-null community ids) into three maps, and these maps are handed to
 * three MainDao_Impl methods. The second pass builds each row's entity and reads the related
 * values back from the same maps.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin

/**
 * Holds the dao, whose __db and loader methods call uses, and the query it runs. call never
 * releases the query; only finalize does.
 */
class ChatAndLastMessageCallable1(
    val dao: MainDao_Impl,
    val statement: RoomSQLiteQuery
) : Callable<List<ChatAndLastMessageDbJoin>> {

    /**
     * Returns one ChatAndLastMessageDbJoin per cursor row, in cursor order. The main query and the
     * three related lookups all run inside the transaction opened here. An empty result set skips
     * the first loop, so the dao loaders still run, but with empty maps, and an empty list is
     * returned.
     */
    override fun call(): List<ChatAndLastMessageDbJoin> {
        val db = dao.__db
        db.beginTransaction()
        try {
            // DBUtil.query runs the statement on db. The cursor is closed in the inner finally,
            // which always runs before endTransaction in the outer one.
            val cursor: Cursor = DBUtil.query(db, statement, true)
            try {
                // Every column index is resolved by name once, before any row is read.
                // getColumnIndexOrThrow throws if the query does not return the column.
                // setTransactionSuccessful is then never reached, so the transaction ends without
                // success.
                val indexOfChatId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_id")
                val indexOfStId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_st_id")
                val indexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_owner_user_id")
                val indexOfMessagesCount = CursorUtil.getColumnIndexOrThrow(cursor, "chat_messages_count")
                val indexOfNameDefined = CursorUtil.getColumnIndexOrThrow(cursor, "chat_name_defined")
                val indexOfNameGenerated = CursorUtil.getColumnIndexOrThrow(cursor, "chat_name_generated")
                val indexOfContainMessages = CursorUtil.getColumnIndexOrThrow(cursor, "chat_contain_messages")
                val indexOfLastMessageStatus = CursorUtil.getColumnIndexOrThrow(cursor, "chat_lastmessage_status")
                val indexOfLastMessageMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_lastmessage_message_id")
                val indexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(cursor, "chat_avatar_url")
                val indexOfAvatarUrlThumb = CursorUtil.getColumnIndexOrThrow(cursor, "chat_avatar_url_thumb")
                val indexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "is_deleted")
                val indexOfIsAi = CursorUtil.getColumnIndexOrThrow(cursor, "is_ai")
                val indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "chat_type")
                val indexOfLastReadMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_last_read_message_id")
                val indexOfLastReadTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "chat_last_read_timestamp")
                val indexOfTimeCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "chat_time_created_at")
                val indexOfUnreadCounter = CursorUtil.getColumnIndexOrThrow(cursor, "chat_unread_counter")
                val indexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "chat_phone_number")
                val indexOfAdmin = CursorUtil.getColumnIndexOrThrow(cursor, "chat_admin")
                val indexOfOneToOneUserId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_onetoone_user_id")
                val indexOfTimeLastUpdate = CursorUtil.getColumnIndexOrThrow(cursor, "chat_time_last_update")
                val indexOfLastReportedDlrDeliveredMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_last_reported_dlr_delivered_message_id")
                val indexOfLastReportedDlrReadMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_last_reported_dlr_read_message_id")
                val indexOfSharingCode = CursorUtil.getColumnIndexOrThrow(cursor, "chat_sharing_code")
                val indexOfExternalName = CursorUtil.getColumnIndexOrThrow(cursor, "chat_external_name")
                val indexOfExternalWebsite = CursorUtil.getColumnIndexOrThrow(cursor, "chat_external_website")
                val indexOfExternalCreator = CursorUtil.getColumnIndexOrThrow(cursor, "chat_external_creator")
                val indexOfMutedStart = CursorUtil.getColumnIndexOrThrow(cursor, "chat_muted_start")
                val indexOfMutedEnd = CursorUtil.getColumnIndexOrThrow(cursor, "chat_muted_end")
                val indexOfMuteType = CursorUtil.getColumnIndexOrThrow(cursor, "chat_mute_type")
                val indexOfSettingsAllInvite = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_allinvite")
                val indexOfSettingsShowNumbersToAll = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_show_numbers_to_all")
                val indexOfSettingsUserNotificationsToAll = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_user_notifications_to_all")
                val indexOfSettingsReplyTo = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_reply_to")
                val indexOfSettingsMaxSize = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_max_size")
                val indexOfSettingsPinMessagesRule = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_pin_messages_rule")
                val indexOfSettingsMessageReaction = CursorUtil.getColumnIndexOrThrow(cursor, "chat_settings_message_reaction")
                val indexOfFlagGlobalUsernames = CursorUtil.getColumnIndexOrThrow(cursor, "chat_flag_global_usernames")
                val indexOfFlagImmutableSettings = CursorUtil.getColumnIndexOrThrow(cursor, "chat_flag_immutable_settings")
                val indexOfFlagDlrVisibilityStatus = CursorUtil.getColumnIndexOrThrow(cursor, "chat_flag_dlr_visibility_status")
                val indexOfFlagSendMessageStatus = CursorUtil.getColumnIndexOrThrow(cursor, "chat_flag_sendmessage_status")
                val indexOfFlagIsExternal = CursorUtil.getColumnIndexOrThrow(cursor, "chat_flag_is_external")
                val indexOfPinnedTime = CursorUtil.getColumnIndexOrThrow(cursor, "pinned_time")
                val indexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "chat_description")
                val indexOfCommunityId = CursorUtil.getColumnIndexOrThrow(cursor, "community_id")
                val indexOfLocalContactId = CursorUtil.getColumnIndexOrThrow(cursor, "local_contact_id")
                val indexOfLocalContactName = CursorUtil.getColumnIndexOrThrow(cursor, "local_contact_name")
                // Keyed by last message id. The first pass inserts each key with a null value, and
                // the second pass reads back whatever value sits under the key.
                val messageDataByMessageId = LongSparseArray<MessageDataDbJoin?>()
                // One entry per distinct chat id. Each entry starts as an empty list before the
                // dao call.
                val listsByChatId = LongSparseArray<ArrayList<Any>?>()
                // Keyed by the community id string. Only rows whose community_id is not NULL add a
                // key.
                val communitiesById = ArrayMap<String, CommunityEntity?>()
                // First pass collects the keys of the related rows to fetch
                while (cursor.moveToNext()) {
                    // Repeated ids collapse into one key. For example, two rows with last message
                    // id 42 leave a single entry, and both rows later read the same value.
                    messageDataByMessageId.put(cursor.getLong(indexOfLastMessageMessageId), null)
                    val chatId = cursor.getLong(indexOfChatId)
                    // A list is created only when the key has none yet. Chat ids 5, 5, 7 therefore
                    // leave two keys, and both rows for chat 5 later get the same list instance.
                    if (listsByChatId.get(chatId, null) == null) {
                        listsByChatId.put(chatId, ArrayList())
                    }
                    // Rows without a community are skipped here, which matches the isNull check
                    // done in the second pass.
                    if (!cursor.isNull(indexOfCommunityId)) {
                        communitiesById.put(cursor.getString(indexOfCommunityId), null)
                    }
                }
                // Rewinds to before the first row. Without this, the second moveToNext loop would
                // start past the end and the method would return an empty list.
                cursor.moveToPosition(-1)
                // The maps go to the dao only after every key is in place, since these calls run
                // before any join is built. The second pass reads whatever value each key holds
                // after these calls, so a key left null gives null message data or a null
                // community.
                dao.loadMessageDataByServerIds(messageDataByMessageId)
                dao.populateUserBlockStatusByChatId(listsByChatId)
                dao.fillCommunityEntities(communitiesById)
                // Sized to the row count, because exactly one join is added per row.
                val result = ArrayList<ChatAndLastMessageDbJoin>(cursor.getCount())
                while (cursor.moveToNext()) {
                    // A fresh entity is built for each row. Nullable columns are checked with
                    // isNull first, so SQL NULL becomes Kotlin null. The other columns are read
                    // directly.
                    val chatDbEntity = ChatDbEntity()
                    chatDbEntity.chatId = cursor.getLong(indexOfChatId)
                    chatDbEntity.stId = if (cursor.isNull(indexOfStId)) null else cursor.getString(indexOfStId)
                    chatDbEntity.ownerUserId = cursor.getLong(indexOfOwnerUserId)
                    chatDbEntity.messagesCount = if (cursor.isNull(indexOfMessagesCount)) null else cursor.getInt(indexOfMessagesCount)
                    chatDbEntity.nameDefined = if (cursor.isNull(indexOfNameDefined)) null else cursor.getString(indexOfNameDefined)
                    chatDbEntity.nameGenerated = if (cursor.isNull(indexOfNameGenerated)) null else cursor.getString(indexOfNameGenerated)
                    // Flag columns become Boolean by comparing with zero: both 1 and 2 read as
                    // true, and only 0 reads as false.
                    chatDbEntity.containMessages = cursor.getInt(indexOfContainMessages) != 0
                    chatDbEntity.lastMessageStatus = cursor.getInt(indexOfLastMessageStatus)
                    chatDbEntity.lastMessageMessageId = cursor.getLong(indexOfLastMessageMessageId)
                    chatDbEntity.avatarUrl = if (cursor.isNull(indexOfAvatarUrl)) null else cursor.getString(indexOfAvatarUrl)
                    chatDbEntity.avatarUrlThumb = if (cursor.isNull(indexOfAvatarUrlThumb)) null else cursor.getString(indexOfAvatarUrlThumb)
                    chatDbEntity.isDeleted = cursor.getInt(indexOfIsDeleted) != 0
                    chatDbEntity.isAi = cursor.getInt(indexOfIsAi) != 0
                    chatDbEntity.type = cursor.getInt(indexOfType)
                    chatDbEntity.lastReadMessageId = cursor.getLong(indexOfLastReadMessageId)
                    chatDbEntity.lastReadTimestamp = cursor.getLong(indexOfLastReadTimestamp)
                    chatDbEntity.timeCreatedAt = cursor.getLong(indexOfTimeCreatedAt)
                    chatDbEntity.unreadCounter = cursor.getInt(indexOfUnreadCounter)
                    chatDbEntity.phoneNumber = if (cursor.isNull(indexOfPhoneNumber)) null else cursor.getString(indexOfPhoneNumber)
                    chatDbEntity.admin = cursor.getInt(indexOfAdmin)
                    chatDbEntity.oneToOneUserId = cursor.getLong(indexOfOneToOneUserId)
                    chatDbEntity.timeLastUpdate = cursor.getLong(indexOfTimeLastUpdate)
                    chatDbEntity.lastReportedDlrDeliveredMessageId = cursor.getLong(indexOfLastReportedDlrDeliveredMessageId)
                    chatDbEntity.lastReportedDlrReadMessageId = cursor.getLong(indexOfLastReportedDlrReadMessageId)
                    chatDbEntity.sharingCode = if (cursor.isNull(indexOfSharingCode)) null else cursor.getString(indexOfSharingCode)
                    chatDbEntity.externalName = if (cursor.isNull(indexOfExternalName)) null else cursor.getString(indexOfExternalName)
                    chatDbEntity.externalWebsite = if (cursor.isNull(indexOfExternalWebsite)) null else cursor.getString(indexOfExternalWebsite)
                    chatDbEntity.externalCreator = if (cursor.isNull(indexOfExternalCreator)) null else cursor.getString(indexOfExternalCreator)
                    chatDbEntity.mutedStart = cursor.getInt(indexOfMutedStart)
                    chatDbEntity.mutedEnd = cursor.getInt(indexOfMutedEnd)
                    // The mute type is stored as text. That string, or null for a NULL column, is
                    // passed to MuteTypeConverter.fromValue to get the entity's value.
                    chatDbEntity.muteType = MuteTypeConverter.fromValue(if (cursor.isNull(indexOfMuteType)) null else cursor.getString(indexOfMuteType))
                    chatDbEntity.settingsAllInvite = cursor.getInt(indexOfSettingsAllInvite)
                    chatDbEntity.settingsShowNumbersToAll = cursor.getInt(indexOfSettingsShowNumbersToAll)
                    chatDbEntity.settingsUserNotificationsToAll = cursor.getInt(indexOfSettingsUserNotificationsToAll)
                    chatDbEntity.settingsReplyTo = cursor.getInt(indexOfSettingsReplyTo)
                    chatDbEntity.settingsMaxSize = cursor.getInt(indexOfSettingsMaxSize)
                    chatDbEntity.settingsPinMessagesRule = cursor.getInt(indexOfSettingsPinMessagesRule)
                    chatDbEntity.settingsMessageReaction = cursor.getInt(indexOfSettingsMessageReaction) != 0
                    chatDbEntity.flagGlobalUsernames = cursor.getInt(indexOfFlagGlobalUsernames)
                    chatDbEntity.flagImmutableSettings = cursor.getInt(indexOfFlagImmutableSettings)
                    chatDbEntity.flagDlrVisibilityStatus = cursor.getInt(indexOfFlagDlrVisibilityStatus)
                    chatDbEntity.flagSendMessageStatus = cursor.getInt(indexOfFlagSendMessageStatus)
                    chatDbEntity.flagIsExternal = cursor.getInt(indexOfFlagIsExternal)
                    chatDbEntity.pinnedTime = cursor.getLong(indexOfPinnedTime)
                    chatDbEntity.description = if (cursor.isNull(indexOfDescription)) null else cursor.getString(indexOfDescription)
                    chatDbEntity.communityId = if (cursor.isNull(indexOfCommunityId)) null else cursor.getString(indexOfCommunityId)
                    chatDbEntity.localContactId = if (cursor.isNull(indexOfLocalContactId)) null else cursor.getLong(indexOfLocalContactId)
                    chatDbEntity.localContactName = if (cursor.isNull(indexOfLocalContactName)) null else cursor.getString(indexOfLocalContactName)
                    // get with a null default returns null when the key holds no value, so a join
                    // may carry no message data.
                    val messageData = messageDataByMessageId.get(cursor.getLong(indexOfLastMessageMessageId), null)
                    var chatList = listsByChatId.get(cursor.getLong(indexOfChatId), null)
                    // The first pass gave every chat id a list, so this fallback applies only if
                    // the value under the key is null after the dao call. It keeps the join's list
                    // non-null.
                    if (chatList == null) {
                        chatList = ArrayList()
                    }
                    // The community is looked up only when the row has a community id. If there is
                    // no id, or the id maps to no entity, the join gets null.
                    val communityEntity = if (!cursor.isNull(indexOfCommunityId)) communitiesById.getOrDefault(cursor.getString(indexOfCommunityId), null) else null
                    result.add(ChatAndLastMessageDbJoin(chatDbEntity, messageData, chatList, communityEntity))
                }
                // Marked successful only after every row has been converted. An exception anywhere
                // above skips this line, and endTransaction then ends the transaction without
                // committing.
                db.setTransactionSuccessful()
                return result
            } finally {
                cursor.close()
            }
        } finally {
            // Runs whether call succeeds or fails, and always after the cursor has been closed.
            db.endTransaction()
        }
    }

    /**
     * The JVM finalization hook. It returns the query to Room's shared pool when this object is
     * collected. Because call does not release the statement, call can run again on the same
     * instance until then.
     */
    fun finalize() {
        statement.release()
    }
}
