/*
 * Inserts chat rows. Room compiles the 48-column INSERT from createQuery once, then bind writes
 * one ChatDbEntity into positions 1 to 48 in the order the columns are listed. When a nullable
 * string or the nullable Long is null, its position binds SQL NULL. Booleans bind as 1 or 0, and
 * numeric fields bind as Long. The mute type is turned into a string key through the
 * muteTypeConverter of the MainDao_Impl passed in. The insert has no conflict clause, so a row
 * that clashes on a constraint fails with an error instead of replacing the stored row.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.ChatDbEntity

/**
 * mainDao is kept only so bind can reach its muteTypeConverter on every call, not once at
 * construction.
 */
class ChatInsertionAdapter(private val mainDao:MainDao_Impl, __db: RoomDatabase) : EntityInsertionAdapter<ChatDbEntity>(__db) {
    /**
     * The Nth placeholder fills the Nth column, so adding, removing or reordering a column here
     * means renumbering every bind index after it.
     */
    public override fun createQuery(): String =
            "INSERT INTO `chat` (`chat_id`,`chat_st_id`,`chat_owner_user_id`,`chat_messages_count`,`chat_name_defined`,`chat_name_generated`,`chat_contain_messages`,`chat_lastmessage_status`,`chat_lastmessage_message_id`,`chat_avatar_url`,`chat_avatar_url_thumb`,`is_deleted`,`is_ai`,`chat_type`,`chat_last_read_message_id`,`chat_last_read_timestamp`,`chat_time_created_at`,`chat_unread_counter`,`chat_phone_number`,`chat_admin`,`chat_onetoone_user_id`,`chat_time_last_update`,`chat_last_reported_dlr_delivered_message_id`,`chat_last_reported_dlr_read_message_id`,`chat_sharing_code`,`chat_external_name`,`chat_external_website`,`chat_external_creator`,`chat_muted_start`,`chat_muted_end`,`chat_mute_type`,`chat_settings_allinvite`,`chat_settings_show_numbers_to_all`,`chat_settings_user_notifications_to_all`,`chat_settings_reply_to`,`chat_settings_max_size`,`chat_settings_pin_messages_rule`,`chat_settings_message_reaction`,`chat_flag_global_usernames`,`chat_flag_immutable_settings`,`chat_flag_dlr_visibility_status`,`chat_flag_sendmessage_status`,`chat_flag_is_external`,`pinned_time`,`chat_description`,`community_id`,`local_contact_id`,`local_contact_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Every position from 1 to 48 gets exactly one bind per entity. Room reuses one compiled
     * statement across a batch, and SQLite keeps bindings until they are cleared, so a skipped
     * position would carry the previous chat's value into the next row.
     */
    public override fun bind(statement: SupportSQLiteStatement, value: ChatDbEntity) {
        // chat_id is bound with no null branch, so this position always receives a number.
        statement.bindLong(1, value.chatId.toLong())
        // title fills chat_st_id; a null title is stored as SQL NULL, not as an empty string.
        val _tmpTitle: String? = value.title
        if (_tmpTitle == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, _tmpTitle)
        }
        statement.bindLong(3, value.lastActivity.toLong())
        // unreadCount is nullable, and null stays NULL in chat_messages_count rather than becoming
        // 0.
        val _tmpUnreadCount: Int? = value.unreadCount
        if (_tmpUnreadCount == null) {
            statement.bindNull(4)
        } else {
            statement.bindLong(4, _tmpUnreadCount.toLong())
        }
        val _tmpDescription: String? = value.description
        if (_tmpDescription == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, _tmpDescription)
        }
        val _tmpSubtitle: String? = value.subtitle
        if (_tmpSubtitle == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, _tmpSubtitle)
        }
        // SQLite has no boolean type, so hasUnread is stored in chat_contain_messages as 1 for
        // true and 0 for false.
        val _tmp: Int = if (value.hasUnread) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, value.sortOrder.toLong())
        statement.bindLong(9, value.joinedAt.toLong())
        val _tmpImageUrl: String? = value.imageUrl
        if (_tmpImageUrl == null) {
            statement.bindNull(10)
        } else {
            statement.bindString(10, _tmpImageUrl)
        }
        val _tmpImageThumbnailUrl: String? = value.imageThumbnailUrl
        if (_tmpImageThumbnailUrl == null) {
            statement.bindNull(11)
        } else {
            statement.bindString(11, _tmpImageThumbnailUrl)
        }
        // isArchived and isPublic fill is_deleted and is_ai with the same 1/0 encoding.
        val _tmp_1: Int = if (value.isArchived) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmp_2: Int = if (value.isPublic) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindLong(14, value.memberCount.toLong())
        statement.bindLong(15, value.lastSeenTimestamp.toLong())
        statement.bindLong(16, value.pinnedAt.toLong())
        statement.bindLong(17, value.supertextTimestamp.toLong())
        statement.bindLong(18, value.state.toLong())
        // Position 19 is chat_phone_number, the same column that UpdateChatPhoneNumberStatement
        // later rewrites by chat_id.
        val _tmpPhoneNumber: String? = value.phoneNumber
        if (_tmpPhoneNumber == null) {
            statement.bindNull(19)
        } else {
            statement.bindString(19, _tmpPhoneNumber)
        }
        // Positions 20 to 24 and 29 to 30 are bound with no null branch, so these columns always
        // get an integer.
        statement.bindLong(20, value.isHidden.toLong())
        statement.bindLong(21, value.userId.toLong())
        statement.bindLong(22, value.lastMessageId.toLong())
        statement.bindLong(23, value.readTimestamp.toLong())
        statement.bindLong(24, value.removedTimestamp.toLong())
        val _tmpLastMessageKey: String? = value.lastMessageKey
        if (_tmpLastMessageKey == null) {
            statement.bindNull(25)
        } else {
            statement.bindString(25, _tmpLastMessageKey)
        }
        val _tmpCreatedBy: String? = value.createdBy
        if (_tmpCreatedBy == null) {
            statement.bindNull(26)
        } else {
            statement.bindString(26, _tmpCreatedBy)
        }
        val _tmpLastMessageText: String? = value.lastMessageText
        if (_tmpLastMessageText == null) {
            statement.bindNull(27)
        } else {
            statement.bindString(27, _tmpLastMessageText)
        }
        val _tmpLastMessageSender: String? = value.lastMessageSender
        if (_tmpLastMessageSender == null) {
            statement.bindNull(28)
        } else {
            statement.bindString(28, _tmpLastMessageSender)
        }
        statement.bindLong(29, value.accessLevel.toLong())
        // permissions is an Int, widened to Long for binding.
        statement.bindLong(30, value.permissions.toLong())
        // The converter's string key, not the muteType value itself, is stored in chat_mute_type;
        // when getKey returns null the column gets NULL.
        val _tmp_3: String? = mainDao.muteTypeConverter.getKey(value.muteType)
        if (_tmp_3 == null) {
            statement.bindNull(31)
        } else {
            statement.bindString(31, _tmp_3)
        }
        // Positions 32 to 37 are the chat_settings_* columns, each bound as a plain integer.
        statement.bindLong(32, value.sendMode.toLong())
        statement.bindLong(33, value.notificationMode.toLong())
        statement.bindLong(34, value.pushMode.toLong())
        statement.bindLong(35, value.readMode.toLong())
        statement.bindLong(36, value.inviteMode.toLong())
        statement.bindLong(37, value.maxMembers.toLong())
        // isLocked fills chat_settings_message_reaction as 1 or 0.
        val _tmp_4: Int = if (value.isLocked) 1 else 0
        statement.bindLong(38, _tmp_4.toLong())
        statement.bindLong(39, value.canPost.toLong())
        statement.bindLong(40, value.canInvite.toLong())
        statement.bindLong(41, value.canRemove.toLong())
        statement.bindLong(42, value.version.toLong())
        statement.bindLong(43, value.canEdit.toLong())
        statement.bindLong(44, value.pinnedTime.toLong())
        // The tail columns 45 to 48 (chat_description, community_id, local_contact_id,
        // local_contact_name) are each optional and bind NULL independently.
        val _tmpDraftText: String? = value.draftText
        if (_tmpDraftText == null) {
            statement.bindNull(45)
        } else {
            statement.bindString(45, _tmpDraftText)
        }
        val _tmpPinnedMessage: String? = value.pinnedMessage
        if (_tmpPinnedMessage == null) {
            statement.bindNull(46)
        } else {
            statement.bindString(46, _tmpPinnedMessage)
        }
        // previousUserId is already a Long, so it binds without toLong; null keeps
        // local_contact_id NULL.
        val _tmpPreviousUserId: Long? = value.previousUserId
        if (_tmpPreviousUserId == null) {
            statement.bindNull(47)
        } else {
            statement.bindLong(47, _tmpPreviousUserId)
        }
        val _tmpPreviousKey: String? = value.previousKey
        if (_tmpPreviousKey == null) {
            statement.bindNull(48)
        } else {
            statement.bindString(48, _tmpPreviousKey)
        }
    }
}
