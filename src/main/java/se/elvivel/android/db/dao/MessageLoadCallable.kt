/*
 * Reads one message record for a prepared Room query and copies its columns into a new
 * MessageDbEntity, or returns null when the query yields no rows. The query runs on the database
 * held in MainDao_Impl's __db field, and an index for every column is taken once, up front. The
 * first row fills a fresh entity, and a finally block closes the cursor and releases the query, so
 * each instance serves a single call(). Text columns and a few numeric ones are null-checked,
 * while the other numbers and flags are read directly. Only the story expiry column passes through
 * a converter.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.MessageDbEntity
import java.util.concurrent.Callable

/**
 * Exposed as a Callable<Any?>, so whoever runs it receives a MessageDbEntity or null typed as Any?
 * and must cast it. dao is read only for __db, and query is consumed by call().
 */
internal class MessageLoadCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<Any?> {
  /**
   * Returns a MessageDbEntity built from the first row, or null for an empty result. Any exception
   * from the query or from a cursor read propagates, but only after the finally block has closed
   * the cursor and released the query.
   */
  public override fun call(): Any? {
    // DBUtil.query runs the prepared query against dao.__db, with false as its last argument. This
    // method owns the returned cursor until the finally block closes it.
    val _cursor: Cursor = DBUtil.query(dao.__db, query, false)
    try {
      // Every column name is passed to CursorUtil.b, and the Int it returns is the position used
      // for that column in all reads below. The strings must match the column names exactly.
      val _cursorIndexOfIdRow: Int = CursorUtil.b(_cursor, "message_id_row")
      val _cursorIndexOfChatId: Int = CursorUtil.b(_cursor, "message_chat_id")
      // message_chat_st_id, message_stid and message_user_in_chat_id are read as Strings, while
      // message_chat_id and message_server_id are read as Longs.
      val _cursorIndexOfChatStId: Int = CursorUtil.b(_cursor, "message_chat_st_id")
      val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "message_user_id")
      val _cursorIndexOfUserInChatId: Int = CursorUtil.b(_cursor, "message_user_in_chat_id")
      val _cursorIndexOfServerId: Int = CursorUtil.b(_cursor, "message_server_id")
      val _cursorIndexOfStid: Int = CursorUtil.b(_cursor, "message_stid")
      val _cursorIndexOfClientId: Int = CursorUtil.b(_cursor, "message_client_id")
      // The replied-message columns use shortened names (msgid, usrid, txt, attid, atturl and
      // atttype), which the strings here must reproduce as they are.
      val _cursorIndexOfRepliedMsgId: Int = CursorUtil.b(_cursor, "message_replied_msgid")
      val _cursorIndexOfRepliedUsrId: Int = CursorUtil.b(_cursor, "message_replied_usrid")
      val _cursorIndexOfRepliedTxt: Int = CursorUtil.b(_cursor, "message_replied_txt")
      val _cursorIndexOfRepliedAttId: Int = CursorUtil.b(_cursor, "message_replied_attid")
      val _cursorIndexOfRepliedAttUrl: Int = CursorUtil.b(_cursor, "message_replied_atturl")
      val _cursorIndexOfRepliedAttType: Int = CursorUtil.b(_cursor, "message_replied_atttype")
      val _cursorIndexOfRemindAt: Int = CursorUtil.b(_cursor, "message_remind_at")
      val _cursorIndexOfIsFavourite: Int = CursorUtil.b(_cursor, "message_is_favourite")
      val _cursorIndexOfIsNotified: Int = CursorUtil.b(_cursor, "message_is_notified")
      val _cursorIndexOfSourceClientType: Int = CursorUtil.b(_cursor, "message_source_client_type")
      val _cursorIndexOfStatus: Int = CursorUtil.b(_cursor, "message_status")
      val _cursorIndexOfText: Int = CursorUtil.b(_cursor, "message_text")
      // message_reach_text is a separate column from message_text, and both end up as nullable
      // Strings in the entity.
      val _cursorIndexOfReachText: Int = CursorUtil.b(_cursor, "message_reach_text")
      val _cursorIndexOfIsEvent: Int = CursorUtil.b(_cursor, "message_is_event")
      val _cursorIndexOfIsFromMe: Int = CursorUtil.b(_cursor, "message_is_from_me")
      val _cursorIndexOfTimeReceivedAt: Int = CursorUtil.b(_cursor, "message_time_received_at")
      val _cursorIndexOfTimeCreatedAt: Int = CursorUtil.b(_cursor, "message_time_created_at")
      val _cursorIndexOfAttachmentLocalFile: Int = CursorUtil.b(_cursor, "message_attachment_local_file")
      val _cursorIndexOfAttachmentLocalTempFile: Int = CursorUtil.b(_cursor, "message_attachment_local_temp_file")
      val _cursorIndexOfAttachmentMime: Int = CursorUtil.b(_cursor, "message_attachment_mime")
      val _cursorIndexOfAttachmentType: Int = CursorUtil.b(_cursor, "message_attachment_type")
      val _cursorIndexOfAttachmentId: Int = CursorUtil.b(_cursor, "message_attachment_id")
      val _cursorIndexOfAttachmentUrlFull: Int = CursorUtil.b(_cursor, "message_attachment_url_full")
      val _cursorIndexOfAttachmentUrlThumb: Int = CursorUtil.b(_cursor, "message_attachment_url_thumb")
      val _cursorIndexOfAttachmentUrlMiniThumb: Int = CursorUtil.b(_cursor, "message_attachment_url_mini_thumb")
      val _cursorIndexOfAttachmentUrlMicroThumb: Int = CursorUtil.b(_cursor, "message_attachment_url_micro_thumb")
      val _cursorIndexOfAttachmentReferenceId: Int = CursorUtil.b(_cursor, "message_attachment_reference_id")
      val _cursorIndexOfAttachmentDuration: Int = CursorUtil.b(_cursor, "message_attachment_duration")
      val _cursorIndexOfAttachmentWidth: Int = CursorUtil.b(_cursor, "message_attachment_width")
      val _cursorIndexOfAttachmentHeight: Int = CursorUtil.b(_cursor, "message_attachment_height")
      // message_attachment_size is later read with getLong, so sizes beyond the Int range are
      // kept.
      val _cursorIndexOfAttachmentSize: Int = CursorUtil.b(_cursor, "message_attachment_size")
      val _cursorIndexOfAttachmentVoice: Int = CursorUtil.b(_cursor, "message_attachment_voice")
      val _cursorIndexOfAttachmentOutgoingQuality: Int = CursorUtil.b(_cursor, "message_attachment_outgoing_quality")
      val _cursorIndexOfLinkTitle: Int = CursorUtil.b(_cursor, "message_link_title")
      val _cursorIndexOfLinkDescription: Int = CursorUtil.b(_cursor, "message_link_description")
      val _cursorIndexOfLinkType: Int = CursorUtil.b(_cursor, "message_link_type")
      val _cursorIndexOfLink: Int = CursorUtil.b(_cursor, "message_link")
      val _cursorIndexOfRandom: Int = CursorUtil.b(_cursor, "message_random")
      val _cursorIndexOfAttachmentFilename: Int = CursorUtil.b(_cursor, "message_attachment_filename")
      val _cursorIndexOfEventType: Int = CursorUtil.b(_cursor, "message_event_type")
      val _cursorIndexOfEventPerformerUserId: Int = CursorUtil.b(_cursor, "message_event_performer_user_id")
      val _cursorIndexOfEventTargetUserId: Int = CursorUtil.b(_cursor, "message_event_target_user_id")
      val _cursorIndexOfEventNewChatAvatarId: Int = CursorUtil.b(_cursor, "message_event_new_chat_avatar_id")
      val _cursorIndexOfEventOldUsername: Int = CursorUtil.b(_cursor, "message_event_old_username")
      val _cursorIndexOfEventNewUsername: Int = CursorUtil.b(_cursor, "message_event_new_username")
      val _cursorIndexOfEventNewChatName: Int = CursorUtil.b(_cursor, "message_event_new_chat_name")
      val _cursorIndexOfEventNewChatDescription: Int = CursorUtil.b(_cursor, "message_event_new_chat_description")
      // The event columns mix ids, read as Longs, with names, nicknames and content, read as
      // nullable Strings.
      val _cursorIndexOfEventContent: Int = CursorUtil.b(_cursor, "message_event_content")
      val _cursorIndexOfEventPerformerUserNickname: Int = CursorUtil.b(_cursor, "message_event_performer_user_nickname")
      val _cursorIndexOfEventTargetUserNickname: Int = CursorUtil.b(_cursor, "message_event_target_user_nickname")
      val _cursorIndexOfQuotedServerId: Int = CursorUtil.b(_cursor, "message_quoted_server_id")
      val _cursorIndexOfPinned: Int = CursorUtil.b(_cursor, "message_pinned")
      val _cursorIndexOfPinnedBy: Int = CursorUtil.b(_cursor, "message_pinned_by")
      val _cursorIndexOfPinnedAt: Int = CursorUtil.b(_cursor, "message_pinned_at")
      val _cursorIndexOfAudioTitle: Int = CursorUtil.b(_cursor, "message_audio_title")
      val _cursorIndexOfAudioGenre: Int = CursorUtil.b(_cursor, "message_audio_genre")
      val _cursorIndexOfAudioAlbum: Int = CursorUtil.b(_cursor, "message_audio_album")
      val _cursorIndexOfAudioArtist: Int = CursorUtil.b(_cursor, "message_audio_artist")
      val _cursorIndexOfLocationLatitude: Int = CursorUtil.b(_cursor, "message_location_latitude")
      val _cursorIndexOfLocationLongitude: Int = CursorUtil.b(_cursor, "message_location_longitude")
      val _cursorIndexOfGroupCommentsId: Int = CursorUtil.b(_cursor, "message_group_comments_id")
      val _cursorIndexOfGroupCommentsStId: Int = CursorUtil.b(_cursor, "message_group_comments_st_id")
      val _cursorIndexOfCommentsCount: Int = CursorUtil.b(_cursor, "message_comments_count")
      val _cursorIndexOfAnnouncementStId: Int = CursorUtil.b(_cursor, "message_announcement_st_id")
      val _cursorIndexOfChannelStId: Int = CursorUtil.b(_cursor, "message_channel_st_id")
      // message_story_active_till is the one column whose value passes through a converter before
      // it reaches the entity.
      val _cursorIndexOfStoryActiveTill: Int = CursorUtil.b(_cursor, "message_story_active_till")
      val _cursorIndexOfStoryUserStid: Int = CursorUtil.b(_cursor, "message_story_user_stid")
      val _cursorIndexOfStoryId: Int = CursorUtil.b(_cursor, "message_story_id")
      // attachment_text_fallback has no message_ prefix, unlike every other column in this list.
      val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(_cursor, "attachment_text_fallback")
      val _cursorIndexOfShowInConversation: Int = CursorUtil.b(_cursor, "message_show_in_conversation")
      val _cursorIndexOfActionFor: Int = CursorUtil.b(_cursor, "message_action_for")
      // Declared without a value so that each branch of the if/else assigns it exactly once and it
      // remains a val.
      val _result: MessageDbEntity?
      if (_cursor.moveToFirst()) {
        _result = MessageDbEntity()
        // Numeric columns without an isNull check, like message_id_row and message_chat_id, read a
        // SQL NULL as 0 on Android's SQLite cursor. As a result, 0 and NULL look the same in the
        // entity.
        _result.idRow = _cursor.getLong(_cursorIndexOfIdRow)
        _result.chatId = _cursor.getLong(_cursorIndexOfChatId)
        // Nullable text columns check isNull before getString, so a SQL NULL becomes a Kotlin null
        // rather than being read as text.
        if (_cursor.isNull(_cursorIndexOfChatStId)) {
          _result.chatStId = null
        } else {
          _result.chatStId = _cursor.getString(_cursorIndexOfChatStId)
        }
        // userId is a non-null Long read with getLong, while userInChatId, read next, is a
        // nullable String.
        _result.userId = _cursor.getLong(_cursorIndexOfUserId)
        if (_cursor.isNull(_cursorIndexOfUserInChatId)) {
          _result.userInChatId = null
        } else {
          _result.userInChatId = _cursor.getString(_cursorIndexOfUserInChatId)
        }
        // serverId and stid come from separate columns, one numeric and one text. A NULL turns
        // serverId into 0 but leaves stid null.
        _result.serverId = _cursor.getLong(_cursorIndexOfServerId)
        if (_cursor.isNull(_cursorIndexOfStid)) {
          _result.stid = null
        } else {
          _result.stid = _cursor.getString(_cursorIndexOfStid)
        }
        // clientId and the two replied ids are non-null Longs, so a NULL in any of these columns
        // shows up as 0.
        _result.clientId = _cursor.getLong(_cursorIndexOfClientId)
        _result.repliedMsgId = _cursor.getLong(_cursorIndexOfRepliedMsgId)
        _result.repliedUsrId = _cursor.getLong(_cursorIndexOfRepliedUsrId)
        if (_cursor.isNull(_cursorIndexOfRepliedTxt)) {
          _result.repliedTxt = null
        } else {
          _result.repliedTxt = _cursor.getString(_cursorIndexOfRepliedTxt)
        }
        // The replied attachment fields are all Strings, including repliedAttId, whereas the
        // message's own attachmentId is a Long.
        if (_cursor.isNull(_cursorIndexOfRepliedAttId)) {
          _result.repliedAttId = null
        } else {
          _result.repliedAttId = _cursor.getString(_cursorIndexOfRepliedAttId)
        }
        if (_cursor.isNull(_cursorIndexOfRepliedAttUrl)) {
          _result.repliedAttUrl = null
        } else {
          _result.repliedAttUrl = _cursor.getString(_cursorIndexOfRepliedAttUrl)
        }
        if (_cursor.isNull(_cursorIndexOfRepliedAttType)) {
          _result.repliedAttType = null
        } else {
          _result.repliedAttType = _cursor.getString(_cursorIndexOfRepliedAttType)
        }
        _result.remindAt = _cursor.getLong(_cursorIndexOfRemindAt)
        // Flags become Booleans by comparison with 0: a stored 0 gives false, and any other value,
        // such as 1 or 5, gives true.
        _result.isFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0
        // message_is_notified, unlike the other is_ columns, is read with getLong and kept as a
        // Long, so a stored 3 stays 3 instead of becoming true.
        _result.isNotified = _cursor.getLong(_cursorIndexOfIsNotified)
        // sourceClientType and status are copied as raw Ints, with no mapping to named values.
        _result.sourceClientType = _cursor.getInt(_cursorIndexOfSourceClientType)
        _result.status = _cursor.getInt(_cursorIndexOfStatus)
        // text and reachText are each null-checked on their own, so either can be null while the
        // other holds text.
        if (_cursor.isNull(_cursorIndexOfText)) {
          _result.text = null
        } else {
          _result.text = _cursor.getString(_cursorIndexOfText)
        }
        if (_cursor.isNull(_cursorIndexOfReachText)) {
          _result.reachText = null
        } else {
          _result.reachText = _cursor.getString(_cursorIndexOfReachText)
        }
        _result.isEvent = _cursor.getInt(_cursorIndexOfIsEvent) != 0
        _result.isFromMe = _cursor.getInt(_cursorIndexOfIsFromMe) != 0
        // Both timestamps are read as raw Longs with no conversion, unlike storyActiveTill further
        // down.
        _result.timeReceivedAt = _cursor.getLong(_cursorIndexOfTimeReceivedAt)
        _result.timeCreatedAt = _cursor.getLong(_cursorIndexOfTimeCreatedAt)
        // The two local file paths are kept separately, and each stays null when its column is
        // NULL.
        if (_cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
          _result.attachmentLocalFile = null
        } else {
          _result.attachmentLocalFile = _cursor.getString(_cursorIndexOfAttachmentLocalFile)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
          _result.attachmentLocalTempFile = null
        } else {
          _result.attachmentLocalTempFile = _cursor.getString(_cursorIndexOfAttachmentLocalTempFile)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMime)) {
          _result.attachmentMime = null
        } else {
          _result.attachmentMime = _cursor.getString(_cursorIndexOfAttachmentMime)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
          _result.attachmentType = null
        } else {
          _result.attachmentType = _cursor.getString(_cursorIndexOfAttachmentType)
        }
        // attachmentId sits among nullable attachment strings but is a non-null Long, so a NULL
        // message_attachment_id reads as 0.
        _result.attachmentId = _cursor.getLong(_cursorIndexOfAttachmentId)
        if (_cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
          _result.attachmentUrlFull = null
        } else {
          _result.attachmentUrlFull = _cursor.getString(_cursorIndexOfAttachmentUrlFull)
        }
        // The four attachment URLs (full, thumb, mini thumb and micro thumb) are each null-checked
        // independently, so any subset of them can be present.
        if (_cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
          _result.attachmentUrlThumb = null
        } else {
          _result.attachmentUrlThumb = _cursor.getString(_cursorIndexOfAttachmentUrlThumb)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
          _result.attachmentUrlMiniThumb = null
        } else {
          _result.attachmentUrlMiniThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
          _result.attachmentUrlMicroThumb = null
        } else {
          _result.attachmentUrlMicroThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb)
        }
        _result.attachmentReferenceId = _cursor.getLong(_cursorIndexOfAttachmentReferenceId)
        _result.attachmentDuration = _cursor.getLong(_cursorIndexOfAttachmentDuration)
        // Width and height use getInt while duration and size use getLong, so the entity's
        // property types must match these getters.
        _result.attachmentWidth = _cursor.getInt(_cursorIndexOfAttachmentWidth)
        _result.attachmentHeight = _cursor.getInt(_cursorIndexOfAttachmentHeight)
        _result.attachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize)
        // attachmentVoice is the only attachment value turned into a Boolean; outgoing quality
        // stays an Int.
        _result.attachmentVoice = _cursor.getInt(_cursorIndexOfAttachmentVoice) != 0
        _result.attachmentOutgoingQuality = _cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
        if (_cursor.isNull(_cursorIndexOfLinkTitle)) {
          _result.linkTitle = null
        } else {
          _result.linkTitle = _cursor.getString(_cursorIndexOfLinkTitle)
        }
        if (_cursor.isNull(_cursorIndexOfLinkDescription)) {
          _result.linkDescription = null
        } else {
          _result.linkDescription = _cursor.getString(_cursorIndexOfLinkDescription)
        }
        if (_cursor.isNull(_cursorIndexOfLinkType)) {
          _result.linkType = null
        } else {
          _result.linkType = _cursor.getString(_cursorIndexOfLinkType)
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _result.link = null
        } else {
          _result.link = _cursor.getString(_cursorIndexOfLink)
        }
        if (_cursor.isNull(_cursorIndexOfRandom)) {
          _result.random = null
        } else {
          _result.random = _cursor.getString(_cursorIndexOfRandom)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentFilename)) {
          _result.attachmentFilename = null
        } else {
          _result.attachmentFilename = _cursor.getString(_cursorIndexOfAttachmentFilename)
        }
        // eventType is a nullable String kept exactly as stored, with no conversion to an enum.
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _result.eventType = null
        } else {
          _result.eventType = _cursor.getString(_cursorIndexOfEventType)
        }
        // The event user ids and the new avatar id are non-null Longs, so a NULL in these columns
        // reads as 0.
        _result.eventPerformerUserId = _cursor.getLong(_cursorIndexOfEventPerformerUserId)
        _result.eventTargetUserId = _cursor.getLong(_cursorIndexOfEventTargetUserId)
        _result.eventNewChatAvatarId = _cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
        if (_cursor.isNull(_cursorIndexOfEventOldUsername)) {
          _result.eventOldUsername = null
        } else {
          _result.eventOldUsername = _cursor.getString(_cursorIndexOfEventOldUsername)
        }
        if (_cursor.isNull(_cursorIndexOfEventNewUsername)) {
          _result.eventNewUsername = null
        } else {
          _result.eventNewUsername = _cursor.getString(_cursorIndexOfEventNewUsername)
        }
        if (_cursor.isNull(_cursorIndexOfEventNewChatName)) {
          _result.eventNewChatName = null
        } else {
          _result.eventNewChatName = _cursor.getString(_cursorIndexOfEventNewChatName)
        }
        if (_cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
          _result.eventNewChatDescription = null
        } else {
          _result.eventNewChatDescription = _cursor.getString(_cursorIndexOfEventNewChatDescription)
        }
        if (_cursor.isNull(_cursorIndexOfEventContent)) {
          _result.eventContent = null
        } else {
          _result.eventContent = _cursor.getString(_cursorIndexOfEventContent)
        }
        if (_cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
          _result.eventPerformerUserNickname = null
        } else {
          _result.eventPerformerUserNickname = _cursor.getString(_cursorIndexOfEventPerformerUserNickname)
        }
        if (_cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
          _result.eventTargetUserNickname = null
        } else {
          _result.eventTargetUserNickname = _cursor.getString(_cursorIndexOfEventTargetUserNickname)
        }
        // quotedServerId, pinnedBy and pinnedAt are plain Longs, while pinned is a Boolean from
        // message_pinned compared with 0.
        _result.quotedServerId = _cursor.getLong(_cursorIndexOfQuotedServerId)
        _result.pinned = _cursor.getInt(_cursorIndexOfPinned) != 0
        _result.pinnedBy = _cursor.getLong(_cursorIndexOfPinnedBy)
        _result.pinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
        if (_cursor.isNull(_cursorIndexOfAudioTitle)) {
          _result.audioTitle = null
        } else {
          _result.audioTitle = _cursor.getString(_cursorIndexOfAudioTitle)
        }
        if (_cursor.isNull(_cursorIndexOfAudioGenre)) {
          _result.audioGenre = null
        } else {
          _result.audioGenre = _cursor.getString(_cursorIndexOfAudioGenre)
        }
        if (_cursor.isNull(_cursorIndexOfAudioAlbum)) {
          _result.audioAlbum = null
        } else {
          _result.audioAlbum = _cursor.getString(_cursorIndexOfAudioAlbum)
        }
        if (_cursor.isNull(_cursorIndexOfAudioArtist)) {
          _result.audioArtist = null
        } else {
          _result.audioArtist = _cursor.getString(_cursorIndexOfAudioArtist)
        }
        // Coordinates use getDouble without an isNull check. A NULL latitude or longitude
        // therefore reads as 0.0 and cannot be told apart from a real position at 0.0, 0.0.
        _result.locationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude)
        _result.locationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude)
        // groupCommentsId and commentsCount are nullable Longs with isNull checks, so NULL stays
        // null here while a stored 0 stays 0.
        if (_cursor.isNull(_cursorIndexOfGroupCommentsId)) {
          _result.groupCommentsId = null
        } else {
          _result.groupCommentsId = _cursor.getLong(_cursorIndexOfGroupCommentsId)
        }
        if (_cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
          _result.groupCommentsStId = null
        } else {
          _result.groupCommentsStId = _cursor.getString(_cursorIndexOfGroupCommentsStId)
        }
        if (_cursor.isNull(_cursorIndexOfCommentsCount)) {
          _result.commentsCount = null
        } else {
          _result.commentsCount = _cursor.getLong(_cursorIndexOfCommentsCount)
        }
        if (_cursor.isNull(_cursorIndexOfAnnouncementStId)) {
          _result.announcementStId = null
        } else {
          _result.announcementStId = _cursor.getString(_cursorIndexOfAnnouncementStId)
        }
        if (_cursor.isNull(_cursorIndexOfChannelStId)) {
          _result.channelStId = null
        } else {
          _result.channelStId = _cursor.getString(_cursorIndexOfChannelStId)
        }
        // The story expiry is read into a nullable Long first because DateTimeConverter.fromMillis
        // takes a Long?. A NULL column reaches the converter as null, and its return value becomes
        // storyActiveTill.
        val _tmpStoryActiveTill: Long?
        if (_cursor.isNull(_cursorIndexOfStoryActiveTill)) {
          _tmpStoryActiveTill = null
        } else {
          _tmpStoryActiveTill = _cursor.getLong(_cursorIndexOfStoryActiveTill)
        }
        _result.storyActiveTill = DateTimeConverter.fromMillis(_tmpStoryActiveTill)
        if (_cursor.isNull(_cursorIndexOfStoryUserStid)) {
          _result.storyUserStid = null
        } else {
          _result.storyUserStid = _cursor.getString(_cursorIndexOfStoryUserStid)
        }
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _result.storyId = null
        } else {
          _result.storyId = _cursor.getString(_cursorIndexOfStoryId)
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
          _result.attachmentTextFallback = null
        } else {
          _result.attachmentTextFallback = _cursor.getString(_cursorIndexOfAttachmentTextFallback)
        }
        // showInConversation is a Boolean, so a NULL message_show_in_conversation reads as 0 and
        // therefore as false.
        _result.showInConversation = _cursor.getInt(_cursorIndexOfShowInConversation) != 0
        // actionFor is the last field filled. Any column added to the entity needs both an index
        // lookup above and an assignment in this branch.
        if (_cursor.isNull(_cursorIndexOfActionFor)) {
          _result.actionFor = null
        } else {
          _result.actionFor = _cursor.getString(_cursorIndexOfActionFor)
        }
      } else {
        _result = null
      }
      // Returns the filled entity or null; the finally block still runs before the caller receives
      // either.
      return _result
    } finally {
      // The cursor is closed on every exit path, including a null result and an exception from any
      // read.
      _cursor.close()
      // release() returns the RoomSQLiteQuery to Room's shared pool after the cursor is closed, so
      // the query object must not be reused once call() returns.
      query.release()
    }
  }
}
