/*
 * Builds the row-insert statement for the `message` table and fills it from a MessageDbEntity.
 * Room's EntityInsertionAdapter compiles the text from createQuery and, for each entity handed to
 * an insert, calls bind to fill the parameters before executing it. bind reads each value straight
 * from the entity's properties, in column order. Booleans become 1 or 0, nullable strings and
 * Longs become NULL when absent, and the story time goes through the DAO's converter. Many
 * property names differ from their column names, so a column is best traced by its slot index
 * rather than by name.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MessageDbEntity

/**
 * Binds one MessageDbEntity onto the 79 placeholders of the `message` insert. mainDao is used only
 * for its dateTimeConverter, which converts storyActiveTill.
 */
class MessageReplaceAdapter(private val mainDao: MainDao_Impl,
    database: RoomDatabase) : EntityInsertionAdapter<MessageDbEntity>(database) {
  /**
   * INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key before
   * inserting, so a re-inserted message overwrites every listed column. The column list, the
   * placeholders and the bind indices below must keep the same count and order. A column added in
   * one place but not the others shifts every later value into the wrong column.
   */
  override fun createQuery() =
      "INSERT OR REPLACE INTO `message` (`message_id_row`,`message_chat_id`,`message_chat_st_id`,`message_user_id`,`message_user_in_chat_id`,`message_server_id`,`message_stid`,`message_client_id`,`message_replied_msgid`,`message_replied_usrid`,`message_replied_txt`,`message_replied_attid`,`message_replied_atturl`,`message_replied_atttype`,`message_remind_at`,`message_is_favourite`,`message_is_notified`,`message_source_client_type`,`message_status`,`message_text`,`message_reach_text`,`message_is_event`,`message_is_from_me`,`message_time_received_at`,`message_time_created_at`,`message_attachment_local_file`,`message_attachment_local_temp_file`,`message_attachment_mime`,`message_attachment_type`,`message_attachment_id`,`message_attachment_url_full`,`message_attachment_url_thumb`,`message_attachment_url_mini_thumb`,`message_attachment_url_micro_thumb`,`message_attachment_reference_id`,`message_attachment_duration`,`message_attachment_width`,`message_attachment_height`,`message_attachment_size`,`message_attachment_voice`,`message_attachment_outgoing_quality`,`message_link_title`,`message_link_description`,`message_link_type`,`message_link`,`message_random`,`message_attachment_filename`,`message_event_type`,`message_event_performer_user_id`,`message_event_target_user_id`,`message_event_new_chat_avatar_id`,`message_event_old_username`,`message_event_new_username`,`message_event_new_chat_name`,`message_event_new_chat_description`,`message_event_content`,`message_event_performer_user_nickname`,`message_event_target_user_nickname`,`message_quoted_server_id`,`message_pinned`,`message_pinned_by`,`message_pinned_at`,`message_audio_title`,`message_audio_genre`,`message_audio_album`,`message_audio_artist`,`message_location_latitude`,`message_location_longitude`,`message_group_comments_id`,`message_group_comments_st_id`,`message_comments_count`,`message_announcement_st_id`,`message_channel_st_id`,`message_story_active_till`,`message_story_user_stid`,`message_story_id`,`attachment_text_fallback`,`message_show_in_conversation`,`message_action_for`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Called once for each entity the adapter inserts, and binds all 79 slots on every call. Indices
   * are 1-based and follow the column list.
   */
  override fun bind(statement: SupportSQLiteStatement, value: MessageDbEntity) {
    // Slot 1 goes through nullif(?, 0), so an idRow of 0 is stored as NULL. Any other value is
    // inserted as given, and with OR REPLACE it overwrites a row that already has that id.
    statement.bindLong(1, value.localDbId.toLong())
    // Non-null Long properties such as chatId are bound unchanged, so these slots never receive
    // NULL. Only the nullable properties handled below can leave a column NULL.
    statement.bindLong(2, value.chatId)
    // Each nullable string binds SQL NULL rather than an empty string, so a null field is read
    // back as null.
    val tmp_message_chat_st_id = value.chatStId
    // Each nullable value is read once into a local val. The null check and the bind then see the
    // same value, and Kotlin can smart-cast the local to String for bindString. A property read
    // twice would not allow that cast.
    if (tmp_message_chat_st_id == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, tmp_message_chat_st_id)
    }
    // userId fills slot 4 directly. userInChatId in slot 5 is a separate nullable string, so a row
    // can have a numeric user id and still hold NULL there.
    statement.bindLong(4, value.userId)
    val tmp_message_user_in_chat_id = value.userInChatId
    if (tmp_message_user_in_chat_id == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, tmp_message_user_in_chat_id)
    }
    // Int fields are widened with toLong(), since bindLong takes a Long. Widening keeps negative
    // values, e.g. -1 binds as -1L.
    statement.bindLong(6, value.remoteServerId.toLong())
    val tmp_message_stid = value.stid
    if (tmp_message_stid == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, tmp_message_stid)
    }
    // clientId is widened to Long for message_client_id. The two reply ids that follow are bound
    // as plain Longs.
    statement.bindLong(8, value.clientId.toLong())
    // The reply ids in slots 9 and 10 are non-null, while the reply text and attachment fields in
    // slots 11 to 14 are each nullable on their own. A row can therefore hold reply ids with any
    // mix of those four columns set to NULL.
    statement.bindLong(9, value.repliedMsgId)
    statement.bindLong(10, value.repliedUsrId)
    val tmp_message_replied_txt = value.repliedTxt
    if (tmp_message_replied_txt == null) {
      statement.bindNull(11)
    } else {
      statement.bindString(11, tmp_message_replied_txt)
    }
    val tmp_message_replied_attid = value.repliedAttId
    if (tmp_message_replied_attid == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, tmp_message_replied_attid)
    }
    val tmp_message_replied_atturl = value.repliedAttUrl
    if (tmp_message_replied_atturl == null) {
      statement.bindNull(13)
    } else {
      statement.bindString(13, tmp_message_replied_atturl)
    }
    val tmp_message_replied_atttype = value.repliedAttType
    if (tmp_message_replied_atttype == null) {
      statement.bindNull(14)
    } else {
      statement.bindString(14, tmp_message_replied_atttype)
    }
    // reminderTime fills message_remind_at as a raw Long, with no date conversion.
    statement.bindLong(15, value.reminderTime)
    // Booleans are stored as 1 or 0, e.g. isFavourite = true binds 1L.
    statement.bindLong(16, if (value.isFavorite) 1L else 0L)
    // isNotified fills slot 17 by the same 1/0 rule as slot 16.
    statement.bindLong(17, if (value.isNotified) 1L else 0L)
    // The channelCode property fills message_source_client_type and sendingStatus fills
    // message_status. Both are widened to Long.
    statement.bindLong(18, value.channelCode.toLong())
    statement.bindLong(19, value.sendingStatus.toLong())
    val tmp_message_text = value.text
    if (tmp_message_text == null) {
      statement.bindNull(20)
    } else {
      statement.bindString(20, tmp_message_text)
    }
    // The reachTextMessage property fills message_reach_text.
    val tmp_message_reach_text = value.reachTextMessage
    if (tmp_message_reach_text == null) {
      statement.bindNull(21)
    } else {
      statement.bindString(21, tmp_message_reach_text)
    }
    // isEvent fills slot 22, and isOwnMessage fills message_is_from_me in slot 23.
    statement.bindLong(22, if (value.isEvent) 1L else 0L)
    statement.bindLong(23, if (value.isOwnMessage) 1L else 0L)
    // receivedAt and createdAt are written as plain Longs, with no converter, unlike the story
    // time in slot 74.
    statement.bindLong(24, value.receivedAt)
    statement.bindLong(25, value.createdAt)
    // The localSourceMediaFile property fills message_attachment_local_file.
    val tmp_message_attachment_local_file = value.localSourceMediaFile
    if (tmp_message_attachment_local_file == null) {
      statement.bindNull(26)
    } else {
      statement.bindString(26, tmp_message_attachment_local_file)
    }
    // The randomTempId property fills message_attachment_local_temp_file.
    val tmp_message_attachment_local_temp_file = value.randomTempId
    if (tmp_message_attachment_local_temp_file == null) {
      statement.bindNull(27)
    } else {
      statement.bindString(27, tmp_message_attachment_local_temp_file)
    }
    val tmp_message_attachment_mime = value.mimeType
    if (tmp_message_attachment_mime == null) {
      statement.bindNull(28)
    } else {
      statement.bindString(28, tmp_message_attachment_mime)
    }
    val tmp_message_attachment_type = value.attachmentType
    if (tmp_message_attachment_type == null) {
      statement.bindNull(29)
    } else {
      statement.bindString(29, tmp_message_attachment_type)
    }
    // attachmentId is widened into message_attachment_id. A zero id is written as 0, not NULL.
    statement.bindLong(30, value.attachmentId.toLong())
    // attachmentUrl fills the full-size URL column. imageUrl fills message_attachment_url_thumb in
    // slot 32.
    val tmp_message_attachment_url_full = value.attachmentUrl
    if (tmp_message_attachment_url_full == null) {
      statement.bindNull(31)
    } else {
      statement.bindString(31, tmp_message_attachment_url_full)
    }
    val tmp_message_attachment_url_thumb = value.imageUrl
    if (tmp_message_attachment_url_thumb == null) {
      statement.bindNull(32)
    } else {
      statement.bindString(32, tmp_message_attachment_url_thumb)
    }
    // The storyPreviewUrl property fills message_attachment_url_mini_thumb, and microThumbUrl
    // fills the micro_thumb column in slot 34.
    val tmp_message_attachment_url_mini_thumb = value.storyPreviewUrl
    if (tmp_message_attachment_url_mini_thumb == null) {
      statement.bindNull(33)
    } else {
      statement.bindString(33, tmp_message_attachment_url_mini_thumb)
    }
    val tmp_message_attachment_url_micro_thumb = value.microThumbUrl
    if (tmp_message_attachment_url_micro_thumb == null) {
      statement.bindNull(34)
    } else {
      statement.bindString(34, tmp_message_attachment_url_micro_thumb)
    }
    // The stickerMessageId property fills message_attachment_reference_id. duration and fileSize
    // are bound as Longs, and width, height and outgoing quality are widened.
    statement.bindLong(35, value.stickerMessageId.toLong())
    statement.bindLong(36, value.duration)
    // Width and height are non-null here, so a zero size is stored as 0 rather than NULL.
    statement.bindLong(37, value.imageWidth.toLong())
    statement.bindLong(38, value.imageHeight.toLong())
    statement.bindLong(39, value.fileSize)
    // isVoice becomes 1 or 0 in message_attachment_voice.
    statement.bindLong(40, if (value.isVoice) 1L else 0L)
    statement.bindLong(41, value.attachmentOutgoingQuality.toLong())
    val tmp_message_link_title = value.linkTitle
    if (tmp_message_link_title == null) {
      statement.bindNull(42)
    } else {
      statement.bindString(42, tmp_message_link_title)
    }
    val tmp_message_link_description = value.linkDescription
    if (tmp_message_link_description == null) {
      statement.bindNull(43)
    } else {
      statement.bindString(43, tmp_message_link_description)
    }
    // The linkPreviewType property fills message_link_type, and linkUrl fills message_link in slot
    // 45.
    val tmp_message_link_type = value.linkPreviewType
    if (tmp_message_link_type == null) {
      statement.bindNull(44)
    } else {
      statement.bindString(44, tmp_message_link_type)
    }
    val tmp_message_link = value.linkUrl
    if (tmp_message_link == null) {
      statement.bindNull(45)
    } else {
      statement.bindString(45, tmp_message_link)
    }
    // The sourceId property fills the message_random column.
    val tmp_message_random = value.sourceId
    if (tmp_message_random == null) {
      statement.bindNull(46)
    } else {
      statement.bindString(46, tmp_message_random)
    }
    // The definedFileName property fills message_attachment_filename.
    val tmp_message_attachment_filename = value.definedFileName
    if (tmp_message_attachment_filename == null) {
      statement.bindNull(47)
    } else {
      statement.bindString(47, tmp_message_attachment_filename)
    }
    val tmp_message_event_type = value.eventType
    if (tmp_message_event_type == null) {
      statement.bindNull(48)
    } else {
      statement.bindString(48, tmp_message_event_type)
    }
    // eventUserId fills message_event_performer_user_id and targetUserId fills
    // message_event_target_user_id.
    statement.bindLong(49, value.eventUserId)
    statement.bindLong(50, value.targetUserId)
    // The timestamp property, widened to Long, fills message_event_new_chat_avatar_id.
    statement.bindLong(51, value.timestamp.toLong())
    // oldName and newName fill the old and new username columns, slots 52 and 53.
    val tmp_message_event_old_username = value.oldName
    if (tmp_message_event_old_username == null) {
      statement.bindNull(52)
    } else {
      statement.bindString(52, tmp_message_event_old_username)
    }
    val tmp_message_event_new_username = value.newName
    if (tmp_message_event_new_username == null) {
      statement.bindNull(53)
    } else {
      statement.bindString(53, tmp_message_event_new_username)
    }
    // conversationName and conversationDescription fill the new chat name and description columns.
    val tmp_message_event_new_chat_name = value.conversationName
    if (tmp_message_event_new_chat_name == null) {
      statement.bindNull(54)
    } else {
      statement.bindString(54, tmp_message_event_new_chat_name)
    }
    val tmp_message_event_new_chat_description = value.conversationDescription
    if (tmp_message_event_new_chat_description == null) {
      statement.bindNull(55)
    } else {
      statement.bindString(55, tmp_message_event_new_chat_description)
    }
    // The customText property fills message_event_content.
    val tmp_message_event_content = value.customText
    if (tmp_message_event_content == null) {
      statement.bindNull(56)
    } else {
      statement.bindString(56, tmp_message_event_content)
    }
    // performerNickname and targetNickname fill slots 57 and 58, next to the numeric user ids in
    // slots 49 and 50.
    val tmp_message_event_performer_user_nickname = value.performerNickname
    if (tmp_message_event_performer_user_nickname == null) {
      statement.bindNull(57)
    } else {
      statement.bindString(57, tmp_message_event_performer_user_nickname)
    }
    val tmp_message_event_target_user_nickname = value.targetNickname
    if (tmp_message_event_target_user_nickname == null) {
      statement.bindNull(58)
    } else {
      statement.bindString(58, tmp_message_event_target_user_nickname)
    }
    // The parentRemoteServerId property, widened, fills message_quoted_server_id.
    statement.bindLong(59, value.parentRemoteServerId.toLong())
    statement.bindLong(60, if (value.isPinned) 1L else 0L)
    // The sequence property fills message_pinned_by, and expiresAtMillis fills message_pinned_at
    // in slot 62.
    statement.bindLong(61, value.sequence.toLong())
    statement.bindLong(62, value.expiresAtMillis)
    // title, genre, album and artist fill the four message_audio_ columns, slots 63 to 66, each
    // NULL when absent.
    val tmp_message_audio_title = value.title
    if (tmp_message_audio_title == null) {
      statement.bindNull(63)
    } else {
      statement.bindString(63, tmp_message_audio_title)
    }
    val tmp_message_audio_genre = value.genre
    if (tmp_message_audio_genre == null) {
      statement.bindNull(64)
    } else {
      statement.bindString(64, tmp_message_audio_genre)
    }
    val tmp_message_audio_album = value.album
    if (tmp_message_audio_album == null) {
      statement.bindNull(65)
    } else {
      statement.bindString(65, tmp_message_audio_album)
    }
    val tmp_message_audio_artist = value.artist
    if (tmp_message_audio_artist == null) {
      statement.bindNull(66)
    } else {
      statement.bindString(66, tmp_message_audio_artist)
    }
    // Coordinates are always bound as doubles and never as NULL, so the entity's value is written
    // even when no location was set.
    statement.bindDouble(67, value.latitude)
    statement.bindDouble(68, value.longitude)
    // groupCommentsId and commentsCount are nullable Longs, and null stays NULL instead of
    // becoming 0.
    val _tmp = value.commentsChatId
    if (_tmp == null) {
      statement.bindNull(69)
    } else {
      statement.bindLong(69, _tmp)
    }
    // commentsChatStId in slot 70 is a string that is independent of the numeric id in slot 69, so
    // either one can be NULL while the other is set.
    val tmp_message_group_comments_st_id = value.commentsChatStId
    if (tmp_message_group_comments_st_id == null) {
      statement.bindNull(70)
    } else {
      statement.bindString(70, tmp_message_group_comments_st_id)
    }
    // commentsCount is widened only after the null check. For example, 5 binds 5L, while null
    // binds NULL.
    val _tmp_1 = value.commentsCount
    if (_tmp_1 == null) {
      statement.bindNull(71)
    } else {
      statement.bindLong(71, _tmp_1.toLong())
    }
    // The channelPostId property fills message_announcement_st_id. channelId fills
    // message_channel_st_id, which is separate from chatStId in slot 3.
    val tmp_message_announcement_st_id = value.channelPostId
    if (tmp_message_announcement_st_id == null) {
      statement.bindNull(72)
    } else {
      statement.bindString(72, tmp_message_announcement_st_id)
    }
    val tmp_message_channel_st_id = value.channelId
    if (tmp_message_channel_st_id == null) {
      statement.bindNull(73)
    } else {
      statement.bindString(73, tmp_message_channel_st_id)
    }
    // storyActiveTill is turned into a millisecond Long by the DAO's converter. When the converter
    // returns null, the column is NULL.
    val _tmp_2 = mainDao.dateTimeConverter.toMillis(value.storyCreatedAt)
    if (_tmp_2 == null) {
      statement.bindNull(74)
    } else {
      statement.bindLong(74, _tmp_2)
    }
    // The storySenderName property fills message_story_user_stid.
    val tmp_message_story_user_stid = value.storySenderName
    if (tmp_message_story_user_stid == null) {
      statement.bindNull(75)
    } else {
      statement.bindString(75, tmp_message_story_user_stid)
    }
    // storyId fills message_story_id as a nullable string.
    val tmp_message_story_id = value.storyId
    if (tmp_message_story_id == null) {
      statement.bindNull(76)
    } else {
      statement.bindString(76, tmp_message_story_id)
    }
    // The storyText property fills attachment_text_fallback, the one column in the list without
    // the message_ prefix.
    val tmp_attachment_text_fallback = value.storyText
    if (tmp_attachment_text_fallback == null) {
      statement.bindNull(77)
    } else {
      statement.bindString(77, tmp_attachment_text_fallback)
    }
    // showInConversation becomes 1 or 0 in slot 78.
    statement.bindLong(78, if (value.showInConversation) 1L else 0L)
    // actionFor is the last slot, 79. A column appended after it needs slot 80 here, another ? in
    // the VALUES list and a matching name in the column list.
    val tmp_message_action_for = value.actionFor
    if (tmp_message_action_for == null) {
      statement.bindNull(79)
    } else {
      statement.bindString(79, tmp_message_action_for)
    }
  }
}
