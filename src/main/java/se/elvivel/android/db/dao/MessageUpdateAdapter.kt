/*
 * Overwrites every column of one existing `message` row from a MessageDbEntity. Room's
 * EntityDeletionOrUpdateAdapter compiles the text from createQuery and, for each entity passed to
 * an update, calls bind, executes the statement and adds up the affected row counts. bind reads
 * the entity's properties in SET order and then binds the key again for the WHERE clause. The dao
 * reference is used here only for its date-time converter on the story time. The statement changes
 * rows only and never inserts, so an entity with no stored row leaves the table as it was.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MessageDbEntity

/**
 * Writes every column of a MessageDbEntity back to its `message` row, matched by idRow. The
 * parameter indices in bind must follow the SET list in createQuery, with the WHERE key last at
 * index 80.
 */
internal class MessageUpdateAdapter(
      val `dao`: MainDao_Impl,
      database: RoomDatabase,
) : EntityDeletionOrUpdateAdapter<MessageDbEntity>(database) {
  /**
   * OR IGNORE means a row whose new values would break a constraint, such as a unique index, is
   * skipped without an error, so the update can affect zero rows. An idRow with no matching row
   * also changes nothing.
   */
  public override fun createQuery(): String =
      "UPDATE OR IGNORE `message` SET `message_id_row` = ?,`message_chat_id` = ?,`message_chat_st_id` = ?,`message_user_id` = ?,`message_user_in_chat_id` = ?,`message_server_id` = ?,`message_stid` = ?,`message_client_id` = ?,`message_replied_msgid` = ?,`message_replied_usrid` = ?,`message_replied_txt` = ?,`message_replied_attid` = ?,`message_replied_atturl` = ?,`message_replied_atttype` = ?,`message_remind_at` = ?,`message_is_favourite` = ?,`message_is_notified` = ?,`message_source_client_type` = ?,`message_status` = ?,`message_text` = ?,`message_reach_text` = ?,`message_is_event` = ?,`message_is_from_me` = ?,`message_time_received_at` = ?,`message_time_created_at` = ?,`message_attachment_local_file` = ?,`message_attachment_local_temp_file` = ?,`message_attachment_mime` = ?,`message_attachment_type` = ?,`message_attachment_id` = ?,`message_attachment_url_full` = ?,`message_attachment_url_thumb` = ?,`message_attachment_url_mini_thumb` = ?,`message_attachment_url_micro_thumb` = ?,`message_attachment_reference_id` = ?,`message_attachment_duration` = ?,`message_attachment_width` = ?,`message_attachment_height` = ?,`message_attachment_size` = ?,`message_attachment_voice` = ?,`message_attachment_outgoing_quality` = ?,`message_link_title` = ?,`message_link_description` = ?,`message_link_type` = ?,`message_link` = ?,`message_random` = ?,`message_attachment_filename` = ?,`message_event_type` = ?,`message_event_performer_user_id` = ?,`message_event_target_user_id` = ?,`message_event_new_chat_avatar_id` = ?,`message_event_old_username` = ?,`message_event_new_username` = ?,`message_event_new_chat_name` = ?,`message_event_new_chat_description` = ?,`message_event_content` = ?,`message_event_performer_user_nickname` = ?,`message_event_target_user_nickname` = ?,`message_quoted_server_id` = ?,`message_pinned` = ?,`message_pinned_by` = ?,`message_pinned_at` = ?,`message_audio_title` = ?,`message_audio_genre` = ?,`message_audio_album` = ?,`message_audio_artist` = ?,`message_location_latitude` = ?,`message_location_longitude` = ?,`message_group_comments_id` = ?,`message_group_comments_st_id` = ?,`message_comments_count` = ?,`message_announcement_st_id` = ?,`message_channel_st_id` = ?,`message_story_active_till` = ?,`message_story_user_stid` = ?,`message_story_id` = ?,`attachment_text_fallback` = ?,`message_show_in_conversation` = ?,`message_action_for` = ? WHERE `message_id_row` = ?"

  /**
   * Indices 1 to 79 follow the SET columns one for one. Adding or removing a column shifts every
   * later index, including the WHERE index. Nullable values go through bindNull, so the column
   * becomes SQL NULL rather than an empty string or zero.
   */
  public override fun bind(statement: SupportSQLiteStatement, entity: MessageDbEntity) {
    // idRow is bound here for the SET and again at index 80 for the WHERE, so the key is rewritten
    // to the same value it is matched by.
    statement.bindLong(1, entity.localDbId)
    // chatId is a non-null Long, so slot 2 is never NULL. Only the nullable properties handled
    // below can set a column to NULL.
    statement.bindLong(2, entity.chatId)
    // Each nullable property is copied into a typed local before the check. The null test and the
    // bind then use one read, and the local smart-casts to String for bindString.
    val _tmpChatStId: String? = entity.chatStId
    if (_tmpChatStId == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, _tmpChatStId)
    }
    // userId fills slot 4 directly. userInChatId in slot 5 is a separate nullable string.
    statement.bindLong(4, entity.userId)
    val _tmpUserInChatId: String? = entity.userInChatId
    if (_tmpUserInChatId == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, _tmpUserInChatId)
    }
    // remoteServerId fills message_server_id and is passed as a Long without widening.
    statement.bindLong(6, entity.remoteServerId)
    val _tmpStid: String? = entity.stid
    if (_tmpStid == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, _tmpStid)
    }
    // clientId fills message_client_id. The reply ids in slots 9 and 10 follow as plain Longs.
    statement.bindLong(8, entity.clientId)
    // The reply ids are non-null, while the reply text and attachment fields in slots 11 to 14 are
    // each nullable on their own.
    statement.bindLong(9, entity.repliedMsgId)
    statement.bindLong(10, entity.repliedUsrId)
    val _tmpRepliedTxt: String? = entity.repliedTxt
    if (_tmpRepliedTxt == null) {
      statement.bindNull(11)
    } else {
      statement.bindString(11, _tmpRepliedTxt)
    }
    val _tmpRepliedAttid: String? = entity.repliedAttId
    if (_tmpRepliedAttid == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, _tmpRepliedAttid)
    }
    val _tmpRepliedAtturl: String? = entity.repliedAttUrl
    if (_tmpRepliedAtturl == null) {
      statement.bindNull(13)
    } else {
      statement.bindString(13, _tmpRepliedAtturl)
    }
    val _tmpRepliedAtttype: String? = entity.repliedAttType
    if (_tmpRepliedAtttype == null) {
      statement.bindNull(14)
    } else {
      statement.bindString(14, _tmpRepliedAtttype)
    }
    // reminderTime is written to message_remind_at as a raw Long.
    statement.bindLong(15, entity.reminderTime)
    // SQLite has no boolean type, so true is stored as 1 and false as 0. Every Boolean column
    // below follows the same rule.
    statement.bindLong(16, if (entity.isFavorite) 1L else 0L)
    // isNotified is stored as 1/0; sourceClientType and status as their numeric value.
    statement.bindLong(17, if (entity.isNotified) 1L else 0L)
    // The channelCode property fills message_source_client_type and sendingStatus fills
    // message_status, each widened with toLong().
    statement.bindLong(18, entity.channelCode.toLong())
    statement.bindLong(19, entity.sendingStatus.toLong())
    val _tmpText: String? = entity.text
    if (_tmpText == null) {
      statement.bindNull(20)
    } else {
      statement.bindString(20, _tmpText)
    }
    // The reachTextMessage property fills message_reach_text.
    val _tmpReachText: String? = entity.reachTextMessage
    if (_tmpReachText == null) {
      statement.bindNull(21)
    } else {
      statement.bindString(21, _tmpReachText)
    }
    // isOwnMessage fills message_is_from_me in slot 23, right after isEvent.
    statement.bindLong(22, if (entity.isEvent) 1L else 0L)
    statement.bindLong(23, if (entity.isOwnMessage) 1L else 0L)
    // receivedAt and createdAt are stored as plain Longs, with no converter.
    statement.bindLong(24, entity.receivedAt)
    statement.bindLong(25, entity.createdAt)
    // The localSourceMediaFile property fills message_attachment_local_file, and randomTempId
    // fills the local temp file column in slot 27.
    val _tmpAttachmentLocalFile: String? = entity.localSourceMediaFile
    if (_tmpAttachmentLocalFile == null) {
      statement.bindNull(26)
    } else {
      statement.bindString(26, _tmpAttachmentLocalFile)
    }
    val _tmpAttachmentLocalTempFile: String? = entity.randomTempId
    if (_tmpAttachmentLocalTempFile == null) {
      statement.bindNull(27)
    } else {
      statement.bindString(27, _tmpAttachmentLocalTempFile)
    }
    val _tmpAttachmentMime: String? = entity.mimeType
    if (_tmpAttachmentMime == null) {
      statement.bindNull(28)
    } else {
      statement.bindString(28, _tmpAttachmentMime)
    }
    val _tmpAttachmentType: String? = entity.attachmentType
    if (_tmpAttachmentType == null) {
      statement.bindNull(29)
    } else {
      statement.bindString(29, _tmpAttachmentType)
    }
    // attachmentId is bound as a Long, so a zero id is stored as 0, not NULL.
    statement.bindLong(30, entity.attachmentId)
    val _tmpAttachmentUrlFull: String? = entity.attachmentUrl
    if (_tmpAttachmentUrlFull == null) {
      statement.bindNull(31)
    } else {
      statement.bindString(31, _tmpAttachmentUrlFull)
    }
    // The imageUrl property fills the thumb URL column. storyPreviewUrl fills the mini_thumb
    // column and microThumbUrl the micro_thumb column.
    val _tmpAttachmentUrlThumb: String? = entity.imageUrl
    if (_tmpAttachmentUrlThumb == null) {
      statement.bindNull(32)
    } else {
      statement.bindString(32, _tmpAttachmentUrlThumb)
    }
    val _tmpAttachmentUrlMiniThumb: String? = entity.storyPreviewUrl
    if (_tmpAttachmentUrlMiniThumb == null) {
      statement.bindNull(33)
    } else {
      statement.bindString(33, _tmpAttachmentUrlMiniThumb)
    }
    val _tmpAttachmentUrlMicroThumb: String? = entity.microThumbUrl
    if (_tmpAttachmentUrlMicroThumb == null) {
      statement.bindNull(34)
    } else {
      statement.bindString(34, _tmpAttachmentUrlMicroThumb)
    }
    // The stickerMessageId property fills message_attachment_reference_id, and duration fills slot
    // 36.
    statement.bindLong(35, entity.stickerMessageId)
    statement.bindLong(36, entity.duration)
    // Width and height are widened from a non-Long type, so a zero size stays 0.
    statement.bindLong(37, entity.imageWidth.toLong())
    statement.bindLong(38, entity.imageHeight.toLong())
    // fileSize fills slot 39, isVoice slot 40 as 1 or 0, and attachmentOutgoingQuality slot 41.
    statement.bindLong(39, entity.fileSize)
    statement.bindLong(40, if (entity.isVoice) 1L else 0L)
    statement.bindLong(41, entity.attachmentOutgoingQuality.toLong())
    val _tmpLinkTitle: String? = entity.linkTitle
    if (_tmpLinkTitle == null) {
      statement.bindNull(42)
    } else {
      statement.bindString(42, _tmpLinkTitle)
    }
    val _tmpLinkDescription: String? = entity.linkDescription
    if (_tmpLinkDescription == null) {
      statement.bindNull(43)
    } else {
      statement.bindString(43, _tmpLinkDescription)
    }
    // The linkPreviewType property fills message_link_type, and linkUrl fills message_link.
    val _tmpLinkType: String? = entity.linkPreviewType
    if (_tmpLinkType == null) {
      statement.bindNull(44)
    } else {
      statement.bindString(44, _tmpLinkType)
    }
    val _tmpLink: String? = entity.linkUrl
    if (_tmpLink == null) {
      statement.bindNull(45)
    } else {
      statement.bindString(45, _tmpLink)
    }
    // The sourceId property fills the message_random column.
    val _tmpRandom: String? = entity.sourceId
    if (_tmpRandom == null) {
      statement.bindNull(46)
    } else {
      statement.bindString(46, _tmpRandom)
    }
    val _tmpAttachmentFilename: String? = entity.definedFileName
    if (_tmpAttachmentFilename == null) {
      statement.bindNull(47)
    } else {
      statement.bindString(47, _tmpAttachmentFilename)
    }
    val _tmpEventType: String? = entity.eventType
    if (_tmpEventType == null) {
      statement.bindNull(48)
    } else {
      statement.bindString(48, _tmpEventType)
    }
    // eventUserId and targetUserId fill the performer and target user id columns.
    statement.bindLong(49, entity.eventUserId)
    statement.bindLong(50, entity.targetUserId)
    // The timestamp property fills message_event_new_chat_avatar_id.
    statement.bindLong(51, entity.timestamp)
    val _tmpEventOldUsername: String? = entity.oldName
    if (_tmpEventOldUsername == null) {
      statement.bindNull(52)
    } else {
      statement.bindString(52, _tmpEventOldUsername)
    }
    val _tmpEventNewUsername: String? = entity.newName
    if (_tmpEventNewUsername == null) {
      statement.bindNull(53)
    } else {
      statement.bindString(53, _tmpEventNewUsername)
    }
    // conversationName and conversationDescription fill the new chat name and description columns.
    val _tmpEventNewChatName: String? = entity.conversationName
    if (_tmpEventNewChatName == null) {
      statement.bindNull(54)
    } else {
      statement.bindString(54, _tmpEventNewChatName)
    }
    val _tmpEventNewChatDescription: String? = entity.conversationDescription
    if (_tmpEventNewChatDescription == null) {
      statement.bindNull(55)
    } else {
      statement.bindString(55, _tmpEventNewChatDescription)
    }
    // The customText property fills message_event_content.
    val _tmpEventContent: String? = entity.customText
    if (_tmpEventContent == null) {
      statement.bindNull(56)
    } else {
      statement.bindString(56, _tmpEventContent)
    }
    val _tmpEventPerformerUserNickname: String? = entity.performerNickname
    if (_tmpEventPerformerUserNickname == null) {
      statement.bindNull(57)
    } else {
      statement.bindString(57, _tmpEventPerformerUserNickname)
    }
    val _tmpEventTargetUserNickname: String? = entity.targetNickname
    if (_tmpEventTargetUserNickname == null) {
      statement.bindNull(58)
    } else {
      statement.bindString(58, _tmpEventTargetUserNickname)
    }
    // The parentRemoteServerId property fills message_quoted_server_id.
    statement.bindLong(59, entity.parentRemoteServerId)
    statement.bindLong(60, if (entity.isPinned) 1L else 0L)
    // The sequence property fills message_pinned_by, and expiresAtMillis fills message_pinned_at.
    statement.bindLong(61, entity.sequence)
    statement.bindLong(62, entity.expiresAtMillis)
    // title, genre, album and artist fill the four message_audio_ columns, slots 63 to 66.
    val _tmpAudioTitle: String? = entity.title
    if (_tmpAudioTitle == null) {
      statement.bindNull(63)
    } else {
      statement.bindString(63, _tmpAudioTitle)
    }
    val _tmpAudioGenre: String? = entity.genre
    if (_tmpAudioGenre == null) {
      statement.bindNull(64)
    } else {
      statement.bindString(64, _tmpAudioGenre)
    }
    val _tmpAudioAlbum: String? = entity.album
    if (_tmpAudioAlbum == null) {
      statement.bindNull(65)
    } else {
      statement.bindString(65, _tmpAudioAlbum)
    }
    val _tmpAudioArtist: String? = entity.artist
    if (_tmpAudioArtist == null) {
      statement.bindNull(66)
    } else {
      statement.bindString(66, _tmpAudioArtist)
    }
    // Latitude and longitude are non-null here and are always written as REAL values, even for a
    // message with no location.
    statement.bindDouble(67, entity.latitude)
    statement.bindDouble(68, entity.longitude)
    // groupCommentsId and commentsCount are nullable, unlike the other Long columns, so a missing
    // value is stored as NULL and stays distinct from zero.
    val _tmpGroupCommentsId: Long? = entity.commentsChatId
    if (_tmpGroupCommentsId == null) {
      statement.bindNull(69)
    } else {
      statement.bindLong(69, _tmpGroupCommentsId)
    }
    // commentsChatStId in slot 70 is a string, independent of the numeric id in slot 69.
    val _tmpGroupCommentsStId: String? = entity.commentsChatStId
    if (_tmpGroupCommentsStId == null) {
      statement.bindNull(70)
    } else {
      statement.bindString(70, _tmpGroupCommentsStId)
    }
    // commentsCount is already a Long?, so a non-null value such as 3 binds 3L with no widening.
    val _tmpCommentsCount: Long? = entity.commentsCount
    if (_tmpCommentsCount == null) {
      statement.bindNull(71)
    } else {
      statement.bindLong(71, _tmpCommentsCount)
    }
    // The channelPostId property fills message_announcement_st_id, and channelId fills
    // message_channel_st_id in slot 73.
    val _tmpAnnouncementStId: String? = entity.channelPostId
    if (_tmpAnnouncementStId == null) {
      statement.bindNull(72)
    } else {
      statement.bindString(72, _tmpAnnouncementStId)
    }
    val _tmpChannelStId: String? = entity.channelId
    if (_tmpChannelStId == null) {
      statement.bindNull(73)
    } else {
      statement.bindString(73, _tmpChannelStId)
    }
    // storyActiveTill is converted by the DAO's date-time converter into a Long. When the
    // converter returns null, the column is set to NULL.
    val _tmp: Long? = dao.__dateTimeConverter.toMillis(entity.storyCreatedAt)
    if (_tmp == null) {
      statement.bindNull(74)
    } else {
      statement.bindLong(74, _tmp)
    }
    // The storySenderName property fills message_story_user_stid.
    val _tmpStoryUserStid: String? = entity.storySenderName
    if (_tmpStoryUserStid == null) {
      statement.bindNull(75)
    } else {
      statement.bindString(75, _tmpStoryUserStid)
    }
    val _tmpStoryId: String? = entity.storyId
    if (_tmpStoryId == null) {
      statement.bindNull(76)
    } else {
      statement.bindString(76, _tmpStoryId)
    }
    // The storyText property fills attachment_text_fallback.
    val _tmpAttachmentTextFallback: String? = entity.storyText
    if (_tmpAttachmentTextFallback == null) {
      statement.bindNull(77)
    } else {
      statement.bindString(77, _tmpAttachmentTextFallback)
    }
    // showInConversation is written as 1 or 0.
    statement.bindLong(78, if (entity.showInConversation) 1L else 0L)
    // actionFor is the last SET value, 79. A column added after it takes index 80, and the WHERE
    // key then moves to 81.
    val _tmpActionFor: String? = entity.actionFor
    if (_tmpActionFor == null) {
      statement.bindNull(79)
    } else {
      statement.bindString(79, _tmpActionFor)
    }
    // This WHERE key must stay the last index, 80, and carry the same value as index 1.
    statement.bindLong(80, entity.localDbId)
  }
}
