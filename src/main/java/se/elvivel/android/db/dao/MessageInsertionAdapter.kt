/*
 * Inserts message rows. Room compiles the 79-column INSERT once and calls bind for each
 * MessageDbEntity, filling positions 1 to 79 in column order. The first placeholder is wrapped in
 * nullif(?, 0), so a localDbId of 0 reaches message_id_row as NULL. When a nullable string or Long
 * is null, its position binds SQL NULL. Booleans bind as 1 or 0, coordinates bind as doubles, and
 * the story time goes through the dateTimeConverter of the MainDao_Impl passed in. With OR IGNORE,
 * a row that clashes on a unique or primary key is skipped without error and the stored row stays
 * unchanged.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MessageDbEntity

/**
 * mainDao supplies dateTimeConverter, which bind reads on each call to fill position 74.
 */
class MessageInsertionAdapter(private val mainDao:MainDao_Impl, __db: RoomDatabase) : EntityInsertionAdapter<MessageDbEntity>(__db) {
    /**
     * Keep this column list and the bind indices in step: the Nth placeholder fills the Nth
     * column, and nullif(?, 0) still counts as placeholder 1. A row skipped by OR IGNORE changes
     * nothing, and Android's executeInsert reports -1 for it instead of a row id.
     */
    public override fun createQuery(): String =
            "INSERT OR IGNORE INTO `message` (`message_id_row`,`message_chat_id`,`message_chat_st_id`,`message_user_id`,`message_user_in_chat_id`,`message_server_id`,`message_stid`,`message_client_id`,`message_replied_msgid`,`message_replied_usrid`,`message_replied_txt`,`message_replied_attid`,`message_replied_atturl`,`message_replied_atttype`,`message_remind_at`,`message_is_favourite`,`message_is_notified`,`message_source_client_type`,`message_status`,`message_text`,`message_reach_text`,`message_is_event`,`message_is_from_me`,`message_time_received_at`,`message_time_created_at`,`message_attachment_local_file`,`message_attachment_local_temp_file`,`message_attachment_mime`,`message_attachment_type`,`message_attachment_id`,`message_attachment_url_full`,`message_attachment_url_thumb`,`message_attachment_url_mini_thumb`,`message_attachment_url_micro_thumb`,`message_attachment_reference_id`,`message_attachment_duration`,`message_attachment_width`,`message_attachment_height`,`message_attachment_size`,`message_attachment_voice`,`message_attachment_outgoing_quality`,`message_link_title`,`message_link_description`,`message_link_type`,`message_link`,`message_random`,`message_attachment_filename`,`message_event_type`,`message_event_performer_user_id`,`message_event_target_user_id`,`message_event_new_chat_avatar_id`,`message_event_old_username`,`message_event_new_username`,`message_event_new_chat_name`,`message_event_new_chat_description`,`message_event_content`,`message_event_performer_user_nickname`,`message_event_target_user_nickname`,`message_quoted_server_id`,`message_pinned`,`message_pinned_by`,`message_pinned_at`,`message_audio_title`,`message_audio_genre`,`message_audio_album`,`message_audio_artist`,`message_location_latitude`,`message_location_longitude`,`message_group_comments_id`,`message_group_comments_st_id`,`message_comments_count`,`message_announcement_st_id`,`message_channel_st_id`,`message_story_active_till`,`message_story_user_stid`,`message_story_id`,`attachment_text_fallback`,`message_show_in_conversation`,`message_action_for`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Every position is bound on every call. Room reuses the compiled statement across a batch,
     * and SQLite keeps old bindings until they are cleared, so an unbound position would copy the
     * previous message's value into this row.
     */
    public override fun bind(statement: SupportSQLiteStatement, value: MessageDbEntity) {
        // Example: localDbId 0 binds 0 and nullif turns it into NULL; localDbId 42 binds 42 and is
        // stored as 42.
        statement.bindLong(1, value.localDbId.toLong())
        // toLong makes each numeric id bind as a SQLite INTEGER, whatever its Kotlin width.
        statement.bindLong(2, value.chatId.toLong())
        // chatStId is optional; null binds SQL NULL, not an empty string.
        val _tmpChatStId: String? = value.chatStId
        if (_tmpChatStId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, _tmpChatStId)
        }
        statement.bindLong(4, value.userId.toLong())
        val _tmpUserInChatId: String? = value.userInChatId
        if (_tmpUserInChatId == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, _tmpUserInChatId)
        }
        // remoteServerId, clientId and both replied ids at 6, 8, 9 and 10 have no null branch, so
        // these columns always receive a number.
        statement.bindLong(6, value.remoteServerId.toLong())
        val _tmpStid: String? = value.stid
        if (_tmpStid == null) {
            statement.bindNull(7)
        } else {
            statement.bindString(7, _tmpStid)
        }
        statement.bindLong(8, value.clientId.toLong())
        statement.bindLong(9, value.repliedMsgId.toLong())
        statement.bindLong(10, value.repliedUsrId.toLong())
        // The replied-to text and attachment fields at 11 to 14 are independent, so any subset can
        // be NULL while the others hold values.
        val _tmpRepliedTxt: String? = value.repliedTxt
        if (_tmpRepliedTxt == null) {
            statement.bindNull(11)
        } else {
            statement.bindString(11, _tmpRepliedTxt)
        }
        val _tmpRepliedAttId: String? = value.repliedAttId
        if (_tmpRepliedAttId == null) {
            statement.bindNull(12)
        } else {
            statement.bindString(12, _tmpRepliedAttId)
        }
        val _tmpRepliedAttUrl: String? = value.repliedAttUrl
        if (_tmpRepliedAttUrl == null) {
            statement.bindNull(13)
        } else {
            statement.bindString(13, _tmpRepliedAttUrl)
        }
        val _tmpRepliedAttType: String? = value.repliedAttType
        if (_tmpRepliedAttType == null) {
            statement.bindNull(14)
        } else {
            statement.bindString(14, _tmpRepliedAttType)
        }
        statement.bindLong(15, value.reminderTime.toLong())
        // SQLite has no boolean type, so isFavorite is stored as 1 for true and 0 for false.
        val _tmp: Int = if (value.isFavorite) 1 else 0
        statement.bindLong(16, _tmp.toLong())
        // This uses the same 1/0 encoding written inline as Long literals, and it stores the same
        // values as the temp-variable form.
        statement.bindLong(17, if (value.isNotified) 1L else 0L)
        // message_source_client_type at 18 and message_status at 19 are bound as plain integers.
        statement.bindLong(18, value.channelCode.toLong())
        statement.bindLong(19, value.sendingStatus.toLong())
        val _tmpText: String? = value.text
        if (_tmpText == null) {
            statement.bindNull(20)
        } else {
            statement.bindString(20, _tmpText)
        }
        // reachTextMessage goes to message_reach_text, separate from the plain text at 20, and
        // either one can be NULL on its own.
        val _tmpReachText: String? = value.reachTextMessage
        if (_tmpReachText == null) {
            statement.bindNull(21)
        } else {
            statement.bindString(21, _tmpReachText)
        }
        // isEvent and isOwnMessage fill message_is_event and message_is_from_me as 1 or 0.
        val _tmp_1: Int = if (value.isEvent) 1 else 0
        statement.bindLong(22, _tmp_1.toLong())
        val _tmp_2: Int = if (value.isOwnMessage) 1 else 0
        statement.bindLong(23, _tmp_2.toLong())
        // The receive and create times at 24 and 25 are stored as given, with no converter, unlike
        // the story time at 74.
        statement.bindLong(24, value.receivedAt.toLong())
        statement.bindLong(25, value.createdAt.toLong())
        // Positions 26 to 29 (local file, local temp file, MIME, attachment type) each bind NULL
        // when their value is null.
        val _tmpAttachmentLocalFile: String? = value.localSourceMediaFile
        if (_tmpAttachmentLocalFile == null) {
            statement.bindNull(26)
        } else {
            statement.bindString(26, _tmpAttachmentLocalFile)
        }
        val _tmpAttachmentLocalTempFile: String? = value.randomTempId
        if (_tmpAttachmentLocalTempFile == null) {
            statement.bindNull(27)
        } else {
            statement.bindString(27, _tmpAttachmentLocalTempFile)
        }
        val _tmpAttachmentMime: String? = value.mimeType
        if (_tmpAttachmentMime == null) {
            statement.bindNull(28)
        } else {
            statement.bindString(28, _tmpAttachmentMime)
        }
        val _tmpAttachmentType: String? = value.attachmentType
        if (_tmpAttachmentType == null) {
            statement.bindNull(29)
        } else {
            statement.bindString(29, _tmpAttachmentType)
        }
        // attachmentId has no null branch, so message_attachment_id always holds a number.
        statement.bindLong(30, value.attachmentId.toLong())
        // URL columns 31 to 34 (full, thumb, mini thumb, micro thumb) take attachmentUrl,
        // imageUrl, storyPreviewUrl and microThumbUrl in that order, and each can be NULL on its
        // own.
        val _tmpAttachmentUrlFull: String? = value.attachmentUrl
        if (_tmpAttachmentUrlFull == null) {
            statement.bindNull(31)
        } else {
            statement.bindString(31, _tmpAttachmentUrlFull)
        }
        val _tmpAttachmentUrlThumb: String? = value.imageUrl
        if (_tmpAttachmentUrlThumb == null) {
            statement.bindNull(32)
        } else {
            statement.bindString(32, _tmpAttachmentUrlThumb)
        }
        val _tmpAttachmentUrlMiniThumb: String? = value.storyPreviewUrl
        if (_tmpAttachmentUrlMiniThumb == null) {
            statement.bindNull(33)
        } else {
            statement.bindString(33, _tmpAttachmentUrlMiniThumb)
        }
        val _tmpAttachmentUrlMicroThumb: String? = value.microThumbUrl
        if (_tmpAttachmentUrlMicroThumb == null) {
            statement.bindNull(34)
        } else {
            statement.bindString(34, _tmpAttachmentUrlMicroThumb)
        }
        // Positions 35 to 39 (reference id, duration, width, height, size) are always numbers and
        // are widened with toLong for binding.
        statement.bindLong(35, value.stickerMessageId.toLong())
        statement.bindLong(36, value.duration.toLong())
        statement.bindLong(37, value.imageWidth.toLong())
        statement.bindLong(38, value.imageHeight.toLong())
        statement.bindLong(39, value.fileSize.toLong())
        // isVoice fills message_attachment_voice as 1 or 0.
        val _tmp_3: Int = if (value.isVoice) 1 else 0
        statement.bindLong(40, _tmp_3.toLong())
        statement.bindLong(41, value.attachmentOutgoingQuality.toLong())
        // Link preview fields 42 to 45 bind NULL one by one, so a row can keep a link with no
        // title or description.
        val _tmpLinkTitle: String? = value.linkTitle
        if (_tmpLinkTitle == null) {
            statement.bindNull(42)
        } else {
            statement.bindString(42, _tmpLinkTitle)
        }
        val _tmpLinkDescription: String? = value.linkDescription
        if (_tmpLinkDescription == null) {
            statement.bindNull(43)
        } else {
            statement.bindString(43, _tmpLinkDescription)
        }
        val _tmpLinkType: String? = value.linkPreviewType
        if (_tmpLinkType == null) {
            statement.bindNull(44)
        } else {
            statement.bindString(44, _tmpLinkType)
        }
        val _tmpLink: String? = value.linkUrl
        if (_tmpLink == null) {
            statement.bindNull(45)
        } else {
            statement.bindString(45, _tmpLink)
        }
        // sourceId fills message_random at 46, and definedFileName fills
        // message_attachment_filename at 47.
        val _tmpRandom: String? = value.sourceId
        if (_tmpRandom == null) {
            statement.bindNull(46)
        } else {
            statement.bindString(46, _tmpRandom)
        }
        val _tmpAttachmentFilename: String? = value.definedFileName
        if (_tmpAttachmentFilename == null) {
            statement.bindNull(47)
        } else {
            statement.bindString(47, _tmpAttachmentFilename)
        }
        // The event columns start here: eventType at 48 can be NULL, while the ids at 49 to 51 are
        // always numbers.
        val _tmpEventType: String? = value.eventType
        if (_tmpEventType == null) {
            statement.bindNull(48)
        } else {
            statement.bindString(48, _tmpEventType)
        }
        statement.bindLong(49, value.eventUserId.toLong())
        statement.bindLong(50, value.targetUserId.toLong())
        statement.bindLong(51, value.timestamp.toLong())
        // Event name and text fields 52 to 58 (old and new username, new chat name and
        // description, content, both nicknames) are each nullable.
        val _tmpEventOldUsername: String? = value.oldName
        if (_tmpEventOldUsername == null) {
            statement.bindNull(52)
        } else {
            statement.bindString(52, _tmpEventOldUsername)
        }
        val _tmpEventNewUsername: String? = value.newName
        if (_tmpEventNewUsername == null) {
            statement.bindNull(53)
        } else {
            statement.bindString(53, _tmpEventNewUsername)
        }
        val _tmpEventNewChatName: String? = value.conversationName
        if (_tmpEventNewChatName == null) {
            statement.bindNull(54)
        } else {
            statement.bindString(54, _tmpEventNewChatName)
        }
        val _tmpEventNewChatDescription: String? = value.conversationDescription
        if (_tmpEventNewChatDescription == null) {
            statement.bindNull(55)
        } else {
            statement.bindString(55, _tmpEventNewChatDescription)
        }
        val _tmpEventContent: String? = value.customText
        if (_tmpEventContent == null) {
            statement.bindNull(56)
        } else {
            statement.bindString(56, _tmpEventContent)
        }
        val _tmpEventPerformerUserNickname: String? = value.performerNickname
        if (_tmpEventPerformerUserNickname == null) {
            statement.bindNull(57)
        } else {
            statement.bindString(57, _tmpEventPerformerUserNickname)
        }
        val _tmpEventTargetUserNickname: String? = value.targetNickname
        if (_tmpEventTargetUserNickname == null) {
            statement.bindNull(58)
        } else {
            statement.bindString(58, _tmpEventTargetUserNickname)
        }
        // Positions 59 to 62 fill the quoted server id, the pinned flag as 1 or 0, pinned-by and
        // pinned-at.
        statement.bindLong(59, value.parentRemoteServerId.toLong())
        val _tmp_4: Int = if (value.isPinned) 1 else 0
        statement.bindLong(60, _tmp_4.toLong())
        statement.bindLong(61, value.sequence.toLong())
        statement.bindLong(62, value.expiresAtMillis.toLong())
        // Audio metadata at 63 to 66 is nullable field by field; for example, a value with an
        // artist but no album stores NULL only in message_audio_album.
        val _tmpAudioTitle: String? = value.title
        if (_tmpAudioTitle == null) {
            statement.bindNull(63)
        } else {
            statement.bindString(63, _tmpAudioTitle)
        }
        val _tmpAudioGenre: String? = value.genre
        if (_tmpAudioGenre == null) {
            statement.bindNull(64)
        } else {
            statement.bindString(64, _tmpAudioGenre)
        }
        val _tmpAudioAlbum: String? = value.album
        if (_tmpAudioAlbum == null) {
            statement.bindNull(65)
        } else {
            statement.bindString(65, _tmpAudioAlbum)
        }
        val _tmpAudioArtist: String? = value.artist
        if (_tmpAudioArtist == null) {
            statement.bindNull(66)
        } else {
            statement.bindString(66, _tmpAudioArtist)
        }
        // The coordinates bind as REAL through bindDouble with no null branch, so both columns
        // always hold a number.
        statement.bindDouble(67, value.latitude)
        statement.bindDouble(68, value.longitude)
        // commentsChatId and commentsCount are Longs and bind without widening; null keeps the
        // column NULL rather than 0.
        val _tmpGroupCommentsId: Long? = value.commentsChatId
        if (_tmpGroupCommentsId == null) {
            statement.bindNull(69)
        } else {
            statement.bindLong(69, _tmpGroupCommentsId)
        }
        val _tmpGroupCommentsStId: String? = value.commentsChatStId
        if (_tmpGroupCommentsStId == null) {
            statement.bindNull(70)
        } else {
            statement.bindString(70, _tmpGroupCommentsStId)
        }
        val _tmpCommentsCount: Long? = value.commentsCount
        if (_tmpCommentsCount == null) {
            statement.bindNull(71)
        } else {
            statement.bindLong(71, _tmpCommentsCount)
        }
        // channelPostId and channelId fill the announcement and channel string ids at 72 and 73.
        val _tmpAnnouncementStId: String? = value.channelPostId
        if (_tmpAnnouncementStId == null) {
            statement.bindNull(72)
        } else {
            statement.bindString(72, _tmpAnnouncementStId)
        }
        val _tmpChannelStId: String? = value.channelId
        if (_tmpChannelStId == null) {
            statement.bindNull(73)
        } else {
            statement.bindString(73, _tmpChannelStId)
        }
        // storyCreatedAt is converted by toMillis and stored in message_story_active_till; when
        // toMillis returns null, the column gets NULL.
        val _tmp_5: Long? = mainDao.dateTimeConverter.toMillis(value.storyCreatedAt)
        if (_tmp_5 == null) {
            statement.bindNull(74)
        } else {
            statement.bindLong(74, _tmp_5)
        }
        // storySenderName, storyId and storyText fill positions 75, 76 and 77; the last of these
        // is attachment_text_fallback.
        val _tmpStoryUserStid: String? = value.storySenderName
        if (_tmpStoryUserStid == null) {
            statement.bindNull(75)
        } else {
            statement.bindString(75, _tmpStoryUserStid)
        }
        val _tmpStoryId: String? = value.storyId
        if (_tmpStoryId == null) {
            statement.bindNull(76)
        } else {
            statement.bindString(76, _tmpStoryId)
        }
        val _tmpAttachmentTextFallback: String? = value.storyText
        if (_tmpAttachmentTextFallback == null) {
            statement.bindNull(77)
        } else {
            statement.bindString(77, _tmpAttachmentTextFallback)
        }
        // showInConversation is stored in message_show_in_conversation as 1 or 0.
        val _tmp_6: Int = if (value.showInConversation) 1 else 0
        statement.bindLong(78, _tmp_6.toLong())
        // actionFor is the last position, 79; a column appended to the query needs its bind after
        // this one, at 80.
        val _tmpActionFor: String? = value.actionFor
        if (_tmpActionFor == null) {
            statement.bindNull(79)
        } else {
            statement.bindString(79, _tmpActionFor)
        }
    }
}
