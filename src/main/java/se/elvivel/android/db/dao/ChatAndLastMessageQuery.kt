/*
 * Runs a prepared Room query for one chat and turns its result into a ChatAndLastMessageDbJoin
 * holding the chat row, its last message, a related list and its community. call() makes two
 * passes over one cursor. The first walks every row to gather last message ids, chat ids and
 * community ids into three keyed maps, which are then passed to the mainDao loaders. The second
 * reads only the first row into a ChatDbEntity and looks up its extras in those maps. The calls on
 * mainDao.__db wrap the whole read, the cursor is closed on every exit, and the query is released
 * only in finalize.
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
 * Holds mainDao and one prepared query. call() never releases the query, so the same instance can
 * be called more than once and keeps the query until finalize runs.
 */
internal class ChatAndLastMessageQuery(
    private val mainDao: MainDao_Impl,
    private val query: RoomSQLiteQuery)
    : Callable<ChatAndLastMessageDbJoin?> {

    /**
     * Returns null when the query yields no rows. Otherwise it returns the join built from row 0,
     * even when the cursor holds several rows. Any exception from the query or the row reads
     * propagates after the cursor is closed and h() has been called.
     */
    override fun call(): ChatAndLastMessageDbJoin? {
        // Sits before the outer try, so h() in the matching finally is reached only once this call
        // has completed.
        mainDao.__db.c()

        return try {
            val cursor: Cursor = DBUtil.query(mainDao.__db, query, true)
            try {
                // Each column index is resolved once by name before any row is read, and both
                // passes reuse these ints, so a column renamed in the query has to be renamed here
                // too.
                val cursorIndexOfChatId: Int = CursorUtil.b(cursor, "chat_id")
                val cursorIndexOfStId: Int = CursorUtil.b(cursor, "chat_st_id")
                val cursorIndexOfOwnerUserId: Int = CursorUtil.b(cursor, "chat_owner_user_id")
                val cursorIndexOfMessagesCount: Int = CursorUtil.b(cursor, "chat_messages_count")
                val cursorIndexOfNameDefined: Int = CursorUtil.b(cursor, "chat_name_defined")
                val cursorIndexOfNameGenerated: Int = CursorUtil.b(cursor, "chat_name_generated")
                val cursorIndexOfContainMessages: Int = CursorUtil.b(cursor, "chat_contain_messages")
                val cursorIndexOfLastMessageStatus: Int = CursorUtil.b(cursor, "chat_lastmessage_status")
                val cursorIndexOfLastMessageId: Int = CursorUtil.b(cursor, "chat_lastmessage_message_id")
                val cursorIndexOfAvatarUrl: Int = CursorUtil.b(cursor, "chat_avatar_url")
                val cursorIndexOfAvatarUrlThumb: Int = CursorUtil.b(cursor, "chat_avatar_url_thumb")
                val cursorIndexOfIsDeleted: Int = CursorUtil.b(cursor, "is_deleted")
                val cursorIndexOfIsAi: Int = CursorUtil.b(cursor, "is_ai")
                val cursorIndexOfChatType: Int = CursorUtil.b(cursor, "chat_type")
                val cursorIndexOfLastReadMessageId: Int = CursorUtil.b(cursor, "chat_last_read_message_id")
                val cursorIndexOfLastReadTimestamp: Int = CursorUtil.b(cursor, "chat_last_read_timestamp")
                val cursorIndexOfTimeCreatedAt: Int = CursorUtil.b(cursor, "chat_time_created_at")
                val cursorIndexOfUnreadCounter: Int = CursorUtil.b(cursor, "chat_unread_counter")
                val cursorIndexOfPhoneNumber: Int = CursorUtil.b(cursor, "chat_phone_number")
                val cursorIndexOfAdmin: Int = CursorUtil.b(cursor, "chat_admin")
                val cursorIndexOfOneToOneUserId: Int = CursorUtil.b(cursor, "chat_onetoone_user_id")
                val cursorIndexOfTimeLastUpdate: Int = CursorUtil.b(cursor, "chat_time_last_update")
                val cursorIndexOfLastReportedDlrDeliveredMessageId: Int = CursorUtil.b(cursor, "chat_last_reported_dlr_delivered_message_id")
                val cursorIndexOfLastReportedDlrReadMessageId: Int = CursorUtil.b(cursor, "chat_last_reported_dlr_read_message_id")
                val cursorIndexOfSharingCode: Int = CursorUtil.b(cursor, "chat_sharing_code")
                val cursorIndexOfExternalName: Int = CursorUtil.b(cursor, "chat_external_name")
                val cursorIndexOfExternalWebsite: Int = CursorUtil.b(cursor, "chat_external_website")
                val cursorIndexOfExternalCreator: Int = CursorUtil.b(cursor, "chat_external_creator")
                val cursorIndexOfMutedStart: Int = CursorUtil.b(cursor, "chat_muted_start")
                val cursorIndexOfMutedEnd: Int = CursorUtil.b(cursor, "chat_muted_end")
                val cursorIndexOfMuteType: Int = CursorUtil.b(cursor, "chat_mute_type")
                val cursorIndexOfSettingsAllInvite: Int = CursorUtil.b(cursor, "chat_settings_allinvite")
                val cursorIndexOfSettingsShowNumbersToAll: Int = CursorUtil.b(cursor, "chat_settings_show_numbers_to_all")
                val cursorIndexOfSettingsUserNotificationsToAll: Int = CursorUtil.b(cursor, "chat_settings_user_notifications_to_all")
                val cursorIndexOfSettingsReplyTo: Int = CursorUtil.b(cursor, "chat_settings_reply_to")
                val cursorIndexOfSettingsMaxSize: Int = CursorUtil.b(cursor, "chat_settings_max_size")
                val cursorIndexOfSettingsPinMessagesRule: Int = CursorUtil.b(cursor, "chat_settings_pin_messages_rule")
                val cursorIndexOfSettingsMessageReaction: Int = CursorUtil.b(cursor, "chat_settings_message_reaction")
                val cursorIndexOfFlagGlobalUsernames: Int = CursorUtil.b(cursor, "chat_flag_global_usernames")
                val cursorIndexOfFlagImmutableSettings: Int = CursorUtil.b(cursor, "chat_flag_immutable_settings")
                val cursorIndexOfFlagDlrVisibilityStatus: Int = CursorUtil.b(cursor, "chat_flag_dlr_visibility_status")
                val cursorIndexOfFlagSendMessageStatus: Int = CursorUtil.b(cursor, "chat_flag_sendmessage_status")
                val cursorIndexOfFlagIsExternal: Int = CursorUtil.b(cursor, "chat_flag_is_external")
                val cursorIndexOfPinnedTime: Int = CursorUtil.b(cursor, "pinned_time")
                val cursorIndexOfDescription: Int = CursorUtil.b(cursor, "chat_description")
                val cursorIndexOfCommunityId: Int = CursorUtil.b(cursor, "community_id")
                val cursorIndexOfLocalContactId: Int = CursorUtil.b(cursor, "local_contact_id")
                val cursorIndexOfLocalContactName: Int = CursorUtil.b(cursor, "local_contact_name")
                // Receives each row's last message id paired with null. The second pass reads it
                // back by the same id, so its values are whatever remain after
                // mainDao.loadLastMessages.
                val lastMessagesById: LongSparseArray<MessageDataDbJoin?> = LongSparseArray<MessageDataDbJoin?>()
                // Receives each row's chat id paired with a new empty ArrayList, and the list is
                // read back in the second pass by the same chat id.
                val listsByChatId: LongSparseArray<ArrayList<Any?>?> = LongSparseArray<ArrayList<Any?>?>()
                // Keyed by the community id string. ArrayMap.put with a repeated id keeps one
                // entry, so three rows sharing a community id give one key, first stored with a
                // null value.
                val communitiesById: ArrayMap<String?, CommunityEntity?> = ArrayMap<String?, CommunityEntity?>()
                // First pass: it visits every row, not just the first, so the loaders see keys
                // from all rows even though only row 0 becomes the result.
                while (cursor.moveToNext()) {
                    lastMessagesById.l(cursor.getLong(cursorIndexOfLastMessageId), null)
                    val chatId: Long = cursor.getLong(cursorIndexOfChatId)
                    if (listsByChatId.h(chatId, null) == null) {
                        listsByChatId.l(chatId, ArrayList())
                    }
                    // A row with a NULL community_id adds nothing here, and in the second pass
                    // such a row gets a null community with no map lookup.
                    if (!cursor.isNull(cursorIndexOfCommunityId)) {
                        communitiesById.put(cursor.getString(cursorIndexOfCommunityId), null)
                    }
                }
                // Moves the cursor back before the first row after the first pass has run it to
                // the end, and the second pass starts again from moveToFirst.
                cursor.moveToPosition(-1)
                // The three loaders run after the first pass and before any entity is built,
                // because the second pass takes its extras from these maps. Moving them later
                // would leave every lookup with whatever the first pass stored.
                mainDao.loadLastMessages(lastMessagesById)
                mainDao.loadChatRelatedLists(listsByChatId)
                mainDao.loadCommunities(communitiesById)
                // moveToFirst fails only on an empty cursor, which gives a null result. When rows
                // are present, only row 0 is mapped.
                val chatAndLastMessage: ChatAndLastMessageDbJoin? = if (cursor.moveToFirst()) {
                    val chatDbEntity: ChatDbEntity = ChatDbEntity()
                    chatDbEntity.chatId = cursor.getLong(cursorIndexOfChatId)
                    // Nullable columns go through an isNull check, so a SQL NULL becomes a Kotlin
                    // null rather than whatever the typed getter returns. Columns without that
                    // check are taken as they are.
                    chatDbEntity.stId = if (cursor.isNull(cursorIndexOfStId)) null else cursor.getString(cursorIndexOfStId)
                    chatDbEntity.ownerUserId = cursor.getLong(cursorIndexOfOwnerUserId)
                    chatDbEntity.messagesCount = if (cursor.isNull(cursorIndexOfMessagesCount)) null else cursor.getInt(cursorIndexOfMessagesCount)
                    chatDbEntity.nameDefined = if (cursor.isNull(cursorIndexOfNameDefined)) null else cursor.getString(cursorIndexOfNameDefined)
                    chatDbEntity.nameGenerated = if (cursor.isNull(cursorIndexOfNameGenerated)) null else cursor.getString(cursorIndexOfNameGenerated)
                    // Integer flags become booleans through != 0, so 0 gives false and any other
                    // value, such as 1 or 2, gives true. The same rule applies to isDeleted, isAi
                    // and settingsMessageReaction.
                    chatDbEntity.containMessages = cursor.getInt(cursorIndexOfContainMessages) != 0
                    chatDbEntity.lastMessageStatus = cursor.getInt(cursorIndexOfLastMessageStatus)
                    // This same column value serves below as the key into lastMessagesById.
                    chatDbEntity.lastMessageId = cursor.getLong(cursorIndexOfLastMessageId)
                    chatDbEntity.avatarUrl = if (cursor.isNull(cursorIndexOfAvatarUrl)) null else cursor.getString(cursorIndexOfAvatarUrl)
                    chatDbEntity.avatarUrlThumb = if (cursor.isNull(cursorIndexOfAvatarUrlThumb)) null else cursor.getString(cursorIndexOfAvatarUrlThumb)
                    chatDbEntity.isDeleted = cursor.getInt(cursorIndexOfIsDeleted) != 0
                    chatDbEntity.isAi = cursor.getInt(cursorIndexOfIsAi) != 0
                    chatDbEntity.chatType = cursor.getInt(cursorIndexOfChatType)
                    chatDbEntity.lastReadMessageId = cursor.getLong(cursorIndexOfLastReadMessageId)
                    chatDbEntity.lastReadTimestamp = cursor.getLong(cursorIndexOfLastReadTimestamp)
                    chatDbEntity.timeCreatedAt = cursor.getLong(cursorIndexOfTimeCreatedAt)
                    chatDbEntity.unreadCounter = cursor.getInt(cursorIndexOfUnreadCounter)
                    chatDbEntity.phoneNumber = if (cursor.isNull(cursorIndexOfPhoneNumber)) null else cursor.getString(cursorIndexOfPhoneNumber)
                    // admin, like the settings and flag columns that follow, stays a raw Int with
                    // no conversion.
                    chatDbEntity.admin = cursor.getInt(cursorIndexOfAdmin)
                    chatDbEntity.oneToOneUserId = cursor.getLong(cursorIndexOfOneToOneUserId)
                    chatDbEntity.timeLastUpdate = cursor.getLong(cursorIndexOfTimeLastUpdate)
                    chatDbEntity.lastReportedDlrDeliveredMessageId = cursor.getLong(cursorIndexOfLastReportedDlrDeliveredMessageId)
                    chatDbEntity.lastReportedDlrReadMessageId = cursor.getLong(cursorIndexOfLastReportedDlrReadMessageId)
                    chatDbEntity.sharingCode = if (cursor.isNull(cursorIndexOfSharingCode)) null else cursor.getString(cursorIndexOfSharingCode)
                    chatDbEntity.externalName = if (cursor.isNull(cursorIndexOfExternalName)) null else cursor.getString(cursorIndexOfExternalName)
                    chatDbEntity.externalWebsite = if (cursor.isNull(cursorIndexOfExternalWebsite)) null else cursor.getString(cursorIndexOfExternalWebsite)
                    chatDbEntity.externalCreator = if (cursor.isNull(cursorIndexOfExternalCreator)) null else cursor.getString(cursorIndexOfExternalCreator)
                    chatDbEntity.mutedStart = cursor.getInt(cursorIndexOfMutedStart)
                    chatDbEntity.mutedEnd = cursor.getInt(cursorIndexOfMutedEnd)

                    // A NULL mute type column reaches MuteTypeConverter as null, so the converter
                    // decides what a missing value maps to.
                    chatDbEntity.muteType = MuteTypeConverter.getMuteTypeFromString(if (cursor.isNull(cursorIndexOfMuteType)) null else cursor.getString(cursorIndexOfMuteType))

                    chatDbEntity.settingsAllInvite = cursor.getInt(cursorIndexOfSettingsAllInvite)
                    chatDbEntity.settingsShowNumbersToAll = cursor.getInt(cursorIndexOfSettingsShowNumbersToAll)
                    chatDbEntity.settingsUserNotificationsToAll = cursor.getInt(cursorIndexOfSettingsUserNotificationsToAll)
                    chatDbEntity.settingsReplyTo = cursor.getInt(cursorIndexOfSettingsReplyTo)
                    chatDbEntity.settingsMaxSize = cursor.getInt(cursorIndexOfSettingsMaxSize)
                    chatDbEntity.settingsPinMessagesRule = cursor.getInt(cursorIndexOfSettingsPinMessagesRule)
                    chatDbEntity.settingsMessageReaction = cursor.getInt(cursorIndexOfSettingsMessageReaction) != 0
                    chatDbEntity.flagGlobalUsernames = cursor.getInt(cursorIndexOfFlagGlobalUsernames)
                    chatDbEntity.flagImmutableSettings = cursor.getInt(cursorIndexOfFlagImmutableSettings)
                    chatDbEntity.flagDlrVisibilityStatus = cursor.getInt(cursorIndexOfFlagDlrVisibilityStatus)
                    chatDbEntity.flagSendMessageStatus = cursor.getInt(cursorIndexOfFlagSendMessageStatus)
                    chatDbEntity.flagIsExternal = cursor.getInt(cursorIndexOfFlagIsExternal)
                    chatDbEntity.pinnedTime = cursor.getLong(cursorIndexOfPinnedTime)
                    chatDbEntity.description = if (cursor.isNull(cursorIndexOfDescription)) null else cursor.getString(cursorIndexOfDescription)
                    chatDbEntity.communityId = if (cursor.isNull(cursorIndexOfCommunityId)) null else cursor.getString(cursorIndexOfCommunityId)
                    // localContactId is the only nullable Long column, and getLong is called on it
                    // only when it is not NULL.
                    chatDbEntity.localContactId = if (cursor.isNull(cursorIndexOfLocalContactId)) null else cursor.getLong(cursorIndexOfLocalContactId)
                    chatDbEntity.localContactName = if (cursor.isNull(cursorIndexOfLocalContactName)) null else cursor.getString(cursorIndexOfLocalContactName)

                    // Reads the last message with the same id that served as the key in the first
                    // pass, so both passes must use the same column.
                    val tmpLastMessage: MessageDataDbJoin? = lastMessagesById.h(cursor.getLong(cursorIndexOfLastMessageId), null)
                    // The elvis fallback gives a new empty list when the lookup yields null, so
                    // the join never receives a null list.
                    val relatedList: ArrayList<Any?> = listsByChatId.h(cursor.getLong(cursorIndexOfChatId), null) ?: ArrayList()
                    // ArrayMap's get returns null both for an id with no entry and for an entry
                    // still holding null, so the join can carry a null community even when
                    // community_id is set.
                    val tmpCommunity: CommunityEntity? = if (cursor.isNull(cursorIndexOfCommunityId)) null else communitiesById[cursor.getString(cursorIndexOfCommunityId)]

                    // The join is built only after every ChatDbEntity field has been set.
                    ChatAndLastMessageDbJoin(chatDbEntity, tmpLastMessage, relatedList, tmpCommunity)
                }
                else {
                    null
                }
                // Reached only when mapping finished without throwing, and before the cursor is
                // closed. An exception skips it and goes straight to the finally blocks.
                mainDao.__db.r()
                chatAndLastMessage
            } finally {
                // Closes the cursor on success or failure, and always before the outer finally
                // calls h().
                cursor.close()
            }
        } finally {
            // Runs on every exit from the outer try, including a throw from DBUtil.query before
            // any cursor exists.
            mainDao.__db.h()
        }
    }

    fun finalize() {
        // Releases the prepared query when the object is finalized rather than after each call,
        // which is what lets call() run repeatedly on one instance.
        query.release()
    }
}
