/*
 * Runs a prepared Room query and returns a single ChatFullDataDbJoin built from the first cursor
 * row, or null when the cursor has no rows. Like the list variant, call() first walks every row to
 * put an ArrayList per chat_id into a LongSparseArray. It passes that array to
 * dao.populateUserBlockStatusByChatId, then maps only row 0 into a ChatDbEntity and looks up its
 * list by chat_id. The database calls c(), r() and h() bracket the work, and the query is released
 * only in finalize.
 */
package se.elvivel.android.db.dao

import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin

/**
 * Callable that holds the generated DAO and the prepared RoomSQLiteQuery. Its Any? result is
 * either a ChatFullDataDbJoin or null, and callers must cast it.
 */
internal class ChatFullDataSingleQuery(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<Any?> {

    /**
     * The first pass registers keys for all rows, but only the first row is turned into an entity.
     * Rows after it are read for their chat_id and otherwise ignored. Because the query is not
     * released here, call() can run repeatedly.
     */
    @Suppress("UNCHECKED_CAST")
    override fun call(): Any? {
        val database = dao.__db
        // c() sits outside the outer try, so h() runs on every exit once c() has returned, whether
        // the query, the populate call or the mapping throws.
        database.c()
        return try {
            // Closed in the inner finally, which runs before h() in the outer finally.
            val cursor = DBUtil.query(database, query, true)
            try {
                // Column positions are resolved by name once. Each local is named after the
                // ChatDbEntity field it fills, not its column: for example, chat_st_id fills title
                // and chat_messages_count fills unreadCount.
                val chatId = CursorUtil.b(cursor, "chat_id")
                val title = CursorUtil.b(cursor, "chat_st_id")
                val lastActivity = CursorUtil.b(cursor, "chat_owner_user_id")
                val unreadCount = CursorUtil.b(cursor, "chat_messages_count")
                val description = CursorUtil.b(cursor, "chat_name_defined")
                val subtitle = CursorUtil.b(cursor, "chat_name_generated")
                val hasUnread = CursorUtil.b(cursor, "chat_contain_messages")
                val sortOrder = CursorUtil.b(cursor, "chat_lastmessage_status")
                val joinedAt = CursorUtil.b(cursor, "chat_lastmessage_message_id")
                val imageUrl = CursorUtil.b(cursor, "chat_avatar_url")
                val imageThumbnailUrl = CursorUtil.b(cursor, "chat_avatar_url_thumb")
                val isArchived = CursorUtil.b(cursor, "is_deleted")
                val isPublic = CursorUtil.b(cursor, "is_ai")
                val memberCount = CursorUtil.b(cursor, "chat_type")
                val lastSeenTimestamp = CursorUtil.b(cursor, "chat_last_read_message_id")
                val pinnedAt = CursorUtil.b(cursor, "chat_last_read_timestamp")
                val supertextTimestamp = CursorUtil.b(cursor, "chat_time_created_at")
                val state = CursorUtil.b(cursor, "chat_unread_counter")
                val phoneNumber = CursorUtil.b(cursor, "chat_phone_number")
                val isHidden = CursorUtil.b(cursor, "chat_admin")
                val userId = CursorUtil.b(cursor, "chat_onetoone_user_id")
                val lastMessageId = CursorUtil.b(cursor, "chat_time_last_update")
                val readTimestamp = CursorUtil.b(cursor, "chat_last_reported_dlr_delivered_message_id")
                val removedTimestamp = CursorUtil.b(cursor, "chat_last_reported_dlr_read_message_id")
                val lastMessageKey = CursorUtil.b(cursor, "chat_sharing_code")
                val createdBy = CursorUtil.b(cursor, "chat_external_name")
                val lastMessageText = CursorUtil.b(cursor, "chat_external_website")
                val lastMessageSender = CursorUtil.b(cursor, "chat_external_creator")
                val accessLevel = CursorUtil.b(cursor, "chat_muted_start")
                val permissions = CursorUtil.b(cursor, "chat_muted_end")
                val muteType = CursorUtil.b(cursor, "chat_mute_type")
                val sendMode = CursorUtil.b(cursor, "chat_settings_allinvite")
                val notificationMode = CursorUtil.b(cursor, "chat_settings_show_numbers_to_all")
                val pushMode = CursorUtil.b(cursor, "chat_settings_user_notifications_to_all")
                val readMode = CursorUtil.b(cursor, "chat_settings_reply_to")
                val inviteMode = CursorUtil.b(cursor, "chat_settings_max_size")
                val maxMembers = CursorUtil.b(cursor, "chat_settings_pin_messages_rule")
                val isLocked = CursorUtil.b(cursor, "chat_settings_message_reaction")
                val canPost = CursorUtil.b(cursor, "chat_flag_global_usernames")
                val canInvite = CursorUtil.b(cursor, "chat_flag_immutable_settings")
                val canRemove = CursorUtil.b(cursor, "chat_flag_dlr_visibility_status")
                val version = CursorUtil.b(cursor, "chat_flag_sendmessage_status")
                val canEdit = CursorUtil.b(cursor, "chat_flag_is_external")
                val pinnedTime = CursorUtil.b(cursor, "pinned_time")
                val draftText = CursorUtil.b(cursor, "chat_description")
                val pinnedMessage = CursorUtil.b(cursor, "community_id")
                val previousUserId = CursorUtil.b(cursor, "local_contact_id")
                val previousKey = CursorUtil.b(cursor, "local_contact_name")
                // One ArrayList per chat_id. The list stored under the first row's chat_id is the
                // one attached to the returned join.
                val _collectionMessagesDbEntity = LongSparseArray<ArrayList<Any>>()
                // First pass. For each row, when h(_key, null) yields null, a new empty list is
                // stored with l. For example, a cursor with chat_id 3 then 8 registers both keys
                // even though only 3 is mapped below.
                while (cursor.moveToNext()) {
                    val _key = cursor.getLong(chatId)
                    if (_collectionMessagesDbEntity.h(_key, null) == null) {
                        _collectionMessagesDbEntity.l(_key, ArrayList())
                    }
                }
                // The first loop leaves the cursor past the last row, and this puts it back before
                // row 0.
                cursor.moveToPosition(-1)
                // Runs once with every key in place and before the entity is built. Whatever it
                // changes in those lists is visible in the join returned below.
                dao.populateUserBlockStatusByChatId(_collectionMessagesDbEntity)
                // Stays null when moveToFirst fails, which happens on an empty cursor. In that
                // case r() still runs and null is returned.
                var _result: ChatFullDataDbJoin? = null
                // moveToFirst positions on row 0 and returns false when there are no rows. Exactly
                // one entity is built at most.
                if (cursor.moveToFirst()) {
                    val _tmpChatDbEntity = ChatDbEntity()
                    _tmpChatDbEntity.chatId = cursor.getLong(chatId)
                    // Nullable text columns map SQL NULL to Kotlin null. Bare getInt and getLong
                    // reads, such as lastActivity, carry no null handling here.
                    if (cursor.isNull(title)) _tmpChatDbEntity.title = null else _tmpChatDbEntity.title = cursor.getString(title)
                    _tmpChatDbEntity.lastActivity = cursor.getLong(lastActivity)
                    if (cursor.isNull(unreadCount)) _tmpChatDbEntity.unreadCount = null else _tmpChatDbEntity.unreadCount = cursor.getInt(unreadCount)
                    if (cursor.isNull(description)) _tmpChatDbEntity.description = null else _tmpChatDbEntity.description = cursor.getString(description)
                    if (cursor.isNull(subtitle)) _tmpChatDbEntity.subtitle = null else _tmpChatDbEntity.subtitle = cursor.getString(subtitle)
                    // Zero gives false and any other integer gives true. For example, 1 or 5
                    // becomes true. The same comparison is used for isArchived, isPublic and
                    // isLocked.
                    _tmpChatDbEntity.hasUnread = cursor.getInt(hasUnread) != 0
                    _tmpChatDbEntity.sortOrder = cursor.getInt(sortOrder)
                    _tmpChatDbEntity.joinedAt = cursor.getLong(joinedAt)
                    if (cursor.isNull(imageUrl)) _tmpChatDbEntity.imageUrl = null else _tmpChatDbEntity.imageUrl = cursor.getString(imageUrl)
                    if (cursor.isNull(imageThumbnailUrl)) _tmpChatDbEntity.imageThumbnailUrl = null else _tmpChatDbEntity.imageThumbnailUrl = cursor.getString(imageThumbnailUrl)
                    _tmpChatDbEntity.isArchived = cursor.getInt(isArchived) != 0
                    _tmpChatDbEntity.isPublic = cursor.getInt(isPublic) != 0
                    _tmpChatDbEntity.memberCount = cursor.getInt(memberCount)
                    _tmpChatDbEntity.lastSeenTimestamp = cursor.getLong(lastSeenTimestamp)
                    _tmpChatDbEntity.pinnedAt = cursor.getLong(pinnedAt)
                    _tmpChatDbEntity.supertextTimestamp = cursor.getLong(supertextTimestamp)
                    _tmpChatDbEntity.state = cursor.getInt(state)
                    if (cursor.isNull(phoneNumber)) _tmpChatDbEntity.phoneNumber = null else _tmpChatDbEntity.phoneNumber = cursor.getString(phoneNumber)
                    // The chat_admin value is stored as a raw Int, not turned into a Boolean like
                    // the flags above.
                    _tmpChatDbEntity.isHidden = cursor.getInt(isHidden)
                    _tmpChatDbEntity.userId = cursor.getLong(userId)
                    _tmpChatDbEntity.lastMessageId = cursor.getLong(lastMessageId)
                    _tmpChatDbEntity.readTimestamp = cursor.getLong(readTimestamp)
                    _tmpChatDbEntity.removedTimestamp = cursor.getLong(removedTimestamp)
                    if (cursor.isNull(lastMessageKey)) _tmpChatDbEntity.lastMessageKey = null else _tmpChatDbEntity.lastMessageKey = cursor.getString(lastMessageKey)
                    if (cursor.isNull(createdBy)) _tmpChatDbEntity.createdBy = null else _tmpChatDbEntity.createdBy = cursor.getString(createdBy)
                    if (cursor.isNull(lastMessageText)) _tmpChatDbEntity.lastMessageText = null else _tmpChatDbEntity.lastMessageText = cursor.getString(lastMessageText)
                    if (cursor.isNull(lastMessageSender)) _tmpChatDbEntity.lastMessageSender = null else _tmpChatDbEntity.lastMessageSender = cursor.getString(lastMessageSender)
                    _tmpChatDbEntity.accessLevel = cursor.getInt(accessLevel)
                    _tmpChatDbEntity.permissions = cursor.getInt(permissions)
                    // Read as a nullable String and always passed to
                    // dao.muteTypeConverter.fromValue. The converter decides the muteType value,
                    // including for null.
                    val _tmp: String?
                    if (cursor.isNull(muteType)) _tmp = null else _tmp = cursor.getString(muteType)
                    _tmpChatDbEntity.muteType = dao.muteTypeConverter.fromValue(_tmp)
                    _tmpChatDbEntity.sendMode = cursor.getInt(sendMode)
                    _tmpChatDbEntity.notificationMode = cursor.getInt(notificationMode)
                    _tmpChatDbEntity.pushMode = cursor.getInt(pushMode)
                    _tmpChatDbEntity.readMode = cursor.getInt(readMode)
                    _tmpChatDbEntity.inviteMode = cursor.getInt(inviteMode)
                    _tmpChatDbEntity.maxMembers = cursor.getInt(maxMembers)
                    val _tmp_1: Int
                    _tmp_1 = cursor.getInt(isLocked)
                    _tmpChatDbEntity.isLocked = _tmp_1 != 0
                    _tmpChatDbEntity.canPost = cursor.getInt(canPost)
                    _tmpChatDbEntity.canInvite = cursor.getInt(canInvite)
                    _tmpChatDbEntity.canRemove = cursor.getInt(canRemove)
                    _tmpChatDbEntity.version = cursor.getInt(version)
                    _tmpChatDbEntity.canEdit = cursor.getInt(canEdit)
                    _tmpChatDbEntity.pinnedTime = cursor.getLong(pinnedTime)
                    if (cursor.isNull(draftText)) _tmpChatDbEntity.draftText = null else _tmpChatDbEntity.draftText = cursor.getString(draftText)
                    if (cursor.isNull(pinnedMessage)) _tmpChatDbEntity.pinnedMessage = null else _tmpChatDbEntity.pinnedMessage = cursor.getString(pinnedMessage)
                    // previousUserId is read with getLong only when local_contact_id is not NULL.
                    if (cursor.isNull(previousUserId)) _tmpChatDbEntity.previousUserId = null else _tmpChatDbEntity.previousUserId = cursor.getLong(previousUserId)
                    if (cursor.isNull(previousKey)) _tmpChatDbEntity.previousKey = null else _tmpChatDbEntity.previousKey = cursor.getString(previousKey)
                    val _tmpCollectionMessagesDbEntity: ArrayList<Any>?
                    val _key_1: Long
                    // The first row's chat_id is read again as the key for the list registered in
                    // the first pass.
                    _key_1 = cursor.getLong(chatId)
                    _tmpCollectionMessagesDbEntity = _collectionMessagesDbEntity.h(_key_1, null)
                    // A null lookup is replaced by a new empty ArrayList, so the returned join
                    // never carries a null list.
                    _result = ChatFullDataDbJoin(_tmpChatDbEntity,
                    if (_tmpCollectionMessagesDbEntity != null) {
                        _tmpCollectionMessagesDbEntity
                    } else {
                        ArrayList()
                    })
                }
                // Reached only after the first row, if any, has been mapped without throwing.
                database.r()
                _result
            } finally {
                cursor.close()
            }
        } finally {
            database.h()
        }
    }

    /**
     * Releases the query only when this callable is garbage-collected, never at the end of call().
     */
    protected fun finalize() {
        query.release()
    }
}
