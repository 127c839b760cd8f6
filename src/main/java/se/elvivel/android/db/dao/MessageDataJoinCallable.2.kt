/*
 * Runs one message query and turns every result row into a MessageDataDbJoin that carries the
 * message together with its related rows. call() walks the cursor twice. The first pass collects
 * relation keys into one map per relation: user-in-chat id, chat id, quoted server id, stid,
 * server id, row id, story id and story user stid. The MainDao_Impl fetchRelationship helpers are
 * then handed those maps, and the second pass builds a MessageDbEntity from each row's columns and
 * reads every relation back by the same key. The maps and column positions live only for one call
 * and are shared by both passes, so the order of pass, fetch and pass must stay as it is.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

/**
 * Callable wrapper around a single RoomSQLiteQuery and the MainDao_Impl it was built from. The
 * list comes only from call(), and the query is released only in finalize(), so the query must
 * stay valid for as long as this object can still be called. Each call() opens its own cursor and
 * builds its own maps, so nothing from one call carries over to the next.
 */
internal class MessageDataJoinCallable(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery,
) : Callable<List<MessageDataDbJoin>> {
    /**
     * Returns one MessageDataDbJoin per cursor row, in cursor order. An empty result still runs
     * every fetchRelationship call, with empty maps, and returns an empty list. Any exception from
     * the query, a fetch helper or a getter escapes to the caller after the cursor is closed and h
     * has run.
     */
    override fun call(): List<MessageDataDbJoin> {
        // Called before the outer try, so the h in the outer finally is reached only after this
        // call has returned normally. If c itself throws, h is not called.
        MainDao_Impl.getDatabase(dao).c()
        try {
        // The cursor opened here belongs to this method alone and is closed in the inner finally
        // on every path out, including returns and exceptions thrown while mapping rows.
        val _cursor = DBUtil.query(MainDao_Impl.getDatabase(dao), query, true)
        try {
          // Every column position is looked up by its exact column name once, before either pass.
          // Both loops reuse these values in their getters, so renaming a column in the query
          // means changing the matching string here as well.
          val _cursorIndexOfIdRow = CursorUtil.b(_cursor, "message_id_row")
          val _cursorIndexOfChatId = CursorUtil.b(_cursor, "message_chat_id")
          val _cursorIndexOfChatStId = CursorUtil.b(_cursor, "message_chat_st_id")
          val _cursorIndexOfUserId = CursorUtil.b(_cursor, "message_user_id")
          val _cursorIndexOfUserInChatId = CursorUtil.b(_cursor, "message_user_in_chat_id")
          val _cursorIndexOfServerId = CursorUtil.b(_cursor, "message_server_id")
          val _cursorIndexOfStid = CursorUtil.b(_cursor, "message_stid")
          val _cursorIndexOfClientId = CursorUtil.b(_cursor, "message_client_id")
          val _cursorIndexOfRepliedMsgid = CursorUtil.b(_cursor, "message_replied_msgid")
          val _cursorIndexOfRepliedUsrid = CursorUtil.b(_cursor, "message_replied_usrid")
          val _cursorIndexOfRepliedTxt = CursorUtil.b(_cursor, "message_replied_txt")
          val _cursorIndexOfRepliedAttid = CursorUtil.b(_cursor, "message_replied_attid")
          val _cursorIndexOfRepliedAtturl = CursorUtil.b(_cursor, "message_replied_atturl")
          val _cursorIndexOfRepliedAtttype = CursorUtil.b(_cursor, "message_replied_atttype")
          val _cursorIndexOfRemindAt = CursorUtil.b(_cursor, "message_remind_at")
          val _cursorIndexOfIsFavourite = CursorUtil.b(_cursor, "message_is_favourite")
          val _cursorIndexOfIsNotified = CursorUtil.b(_cursor, "message_is_notified")
          val _cursorIndexOfSourceClientType = CursorUtil.b(_cursor, "message_source_client_type")
          val _cursorIndexOfStatus = CursorUtil.b(_cursor, "message_status")
          val _cursorIndexOfText = CursorUtil.b(_cursor, "message_text")
          val _cursorIndexOfReachText = CursorUtil.b(_cursor, "message_reach_text")
          val _cursorIndexOfIsEvent = CursorUtil.b(_cursor, "message_is_event")
          val _cursorIndexOfIsFromMe = CursorUtil.b(_cursor, "message_is_from_me")
          val _cursorIndexOfTimeReceivedAt = CursorUtil.b(_cursor, "message_time_received_at")
          val _cursorIndexOfTimeCreatedAt = CursorUtil.b(_cursor, "message_time_created_at")
          val _cursorIndexOfAttachmentLocalFile = CursorUtil.b(_cursor, "message_attachment_local_file")
          val _cursorIndexOfAttachmentLocalTempFile =
              CursorUtil.b(_cursor, "message_attachment_local_temp_file")
          val _cursorIndexOfAttachmentMime = CursorUtil.b(_cursor, "message_attachment_mime")
          val _cursorIndexOfAttachmentType = CursorUtil.b(_cursor, "message_attachment_type")
          val _cursorIndexOfAttachmentId = CursorUtil.b(_cursor, "message_attachment_id")
          val _cursorIndexOfAttachmentUrlFull = CursorUtil.b(_cursor, "message_attachment_url_full")
          val _cursorIndexOfAttachmentUrlThumb = CursorUtil.b(_cursor, "message_attachment_url_thumb")
          val _cursorIndexOfAttachmentUrlMiniThumb =
              CursorUtil.b(_cursor, "message_attachment_url_mini_thumb")
          val _cursorIndexOfAttachmentUrlMicroThumb =
              CursorUtil.b(_cursor, "message_attachment_url_micro_thumb")
          val _cursorIndexOfAttachmentReferenceId =
              CursorUtil.b(_cursor, "message_attachment_reference_id")
          val _cursorIndexOfAttachmentDuration = CursorUtil.b(_cursor, "message_attachment_duration")
          val _cursorIndexOfAttachmentWidth = CursorUtil.b(_cursor, "message_attachment_width")
          val _cursorIndexOfAttachmentHeight = CursorUtil.b(_cursor, "message_attachment_height")
          val _cursorIndexOfAttachmentSize = CursorUtil.b(_cursor, "message_attachment_size")
          val _cursorIndexOfAttachmentVoice = CursorUtil.b(_cursor, "message_attachment_voice")
          val _cursorIndexOfAttachmentOutgoingQuality =
              CursorUtil.b(_cursor, "message_attachment_outgoing_quality")
          val _cursorIndexOfLinkTitle = CursorUtil.b(_cursor, "message_link_title")
          val _cursorIndexOfLinkDescription = CursorUtil.b(_cursor, "message_link_description")
          val _cursorIndexOfLinkType = CursorUtil.b(_cursor, "message_link_type")
          val _cursorIndexOfLink = CursorUtil.b(_cursor, "message_link")
          val _cursorIndexOfRandom = CursorUtil.b(_cursor, "message_random")
          val _cursorIndexOfAttachmentFilename = CursorUtil.b(_cursor, "message_attachment_filename")
          val _cursorIndexOfEventType = CursorUtil.b(_cursor, "message_event_type")
          val _cursorIndexOfEventPerformerUserId =
              CursorUtil.b(_cursor, "message_event_performer_user_id")
          val _cursorIndexOfEventTargetUserId = CursorUtil.b(_cursor, "message_event_target_user_id")
          val _cursorIndexOfEventNewChatAvatarId =
              CursorUtil.b(_cursor, "message_event_new_chat_avatar_id")
          val _cursorIndexOfEventOldUsername = CursorUtil.b(_cursor, "message_event_old_username")
          val _cursorIndexOfEventNewUsername = CursorUtil.b(_cursor, "message_event_new_username")
          val _cursorIndexOfEventNewChatName = CursorUtil.b(_cursor, "message_event_new_chat_name")
          val _cursorIndexOfEventNewChatDescription =
              CursorUtil.b(_cursor, "message_event_new_chat_description")
          val _cursorIndexOfEventContent = CursorUtil.b(_cursor, "message_event_content")
          val _cursorIndexOfEventPerformerUserNickname =
              CursorUtil.b(_cursor, "message_event_performer_user_nickname")
          val _cursorIndexOfEventTargetUserNickname =
              CursorUtil.b(_cursor, "message_event_target_user_nickname")
          val _cursorIndexOfQuotedServerId = CursorUtil.b(_cursor, "message_quoted_server_id")
          val _cursorIndexOfPinned = CursorUtil.b(_cursor, "message_pinned")
          val _cursorIndexOfPinnedBy = CursorUtil.b(_cursor, "message_pinned_by")
          val _cursorIndexOfPinnedAt = CursorUtil.b(_cursor, "message_pinned_at")
          val _cursorIndexOfAudioTitle = CursorUtil.b(_cursor, "message_audio_title")
          val _cursorIndexOfAudioGenre = CursorUtil.b(_cursor, "message_audio_genre")
          val _cursorIndexOfAudioAlbum = CursorUtil.b(_cursor, "message_audio_album")
          val _cursorIndexOfAudioArtist = CursorUtil.b(_cursor, "message_audio_artist")
          val _cursorIndexOfLocationLatitude = CursorUtil.b(_cursor, "message_location_latitude")
          val _cursorIndexOfLocationLongitude = CursorUtil.b(_cursor, "message_location_longitude")
          val _cursorIndexOfGroupCommentsId = CursorUtil.b(_cursor, "message_group_comments_id")
          val _cursorIndexOfGroupCommentsStId = CursorUtil.b(_cursor, "message_group_comments_st_id")
          val _cursorIndexOfCommentsCount = CursorUtil.b(_cursor, "message_comments_count")
          val _cursorIndexOfAnnouncementStId = CursorUtil.b(_cursor, "message_announcement_st_id")
          val _cursorIndexOfChannelStId = CursorUtil.b(_cursor, "message_channel_st_id")
          val _cursorIndexOfStoryActiveTill = CursorUtil.b(_cursor, "message_story_active_till")
          val _cursorIndexOfStoryUserStid = CursorUtil.b(_cursor, "message_story_user_stid")
          val _cursorIndexOfStoryId = CursorUtil.b(_cursor, "message_story_id")
          // This column name has no message_ prefix, unlike its neighbours, and must match the
          // query's column name exactly as written.
          val _cursorIndexOfTextFallback = CursorUtil.b(_cursor, "attachment_text_fallback")
          val _cursorIndexOfShowInConversation = CursorUtil.b(_cursor, "message_show_in_conversation")
          val _cursorIndexOfActionFor = CursorUtil.b(_cursor, "message_action_for")
          // Holds one entry per distinct non-null user_in_chat_id, each with a null value for now.
          // ArrayMap.put replaces on a repeated key, so rows with ids "a", "a" and NULL leave a
          // single key "a". The NULL row adds no key.
          val _collectionUserBlockStatus: ArrayMap<String, UserBlockStatusDbJoin?> = ArrayMap<String, UserBlockStatusDbJoin?>()
          // Keyed by message_chat_id. Each key is paired with a list of MessageDbEntity that the
          // second pass hands to the row's item.
          val _collectionChat: LongSparseArray<ArrayList<MessageDbEntity>?> = LongSparseArray<ArrayList<MessageDbEntity>?>()
          // Keyed by message_quoted_server_id, with a null placeholder per key. The second pass
          // reads back at most one MessageDbEntity per key, which may be null.
          val _collectionQuotedMessage: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
          // Keyed by the message stid string. Only rows whose stid is not NULL get a key here.
          val _collectionGroupComments: ArrayMap<String, ArrayList<MessageDbEntity>?> =
              ArrayMap<String, ArrayList<MessageDbEntity>?>()
          // Keyed by message_server_id, which is the same column the second pass uses to look up
          // the replied-to list.
          val _collectionRepliedTo: LongSparseArray<ArrayList<MessageDbEntity>?> =
              LongSparseArray<ArrayList<MessageDbEntity>?>()
          // Keyed by message_id_row, so the replies list for an item is found by that item's own
          // row id.
          val _collectionReplies: LongSparseArray<ArrayList<MessageDbEntity>?> =
              LongSparseArray<ArrayList<MessageDbEntity>?>()
          // Story and story-user maps take string keys and hold at most one entity per key, with
          // null until the fetch step.
          val _collectionStory: ArrayMap<String, StoryEntity?> = ArrayMap<String, StoryEntity?>()
          val _collectionStoryUser: ArrayMap<String, ChatUserDbEntity?> =
              ArrayMap<String, ChatUserDbEntity?>()
          // Collect the relation keys of all rows first, then load each relation in one go.
          while (_cursor.moveToNext()) {
            // A row with a NULL user_in_chat_id contributes no key, and in the second pass that
            // row's block status is set to null directly.
            if (!_cursor.isNull(_cursorIndexOfUserInChatId)) {
              val _tmpKey: String = _cursor.getString(_cursorIndexOfUserInChatId)
              _collectionUserBlockStatus.put(_tmpKey, null)
            }
            // Read without a null check. Android's CursorWindow returns 0 from getLong for a NULL
            // field, so a NULL chat id would share key 0 with any other NULL rows.
            val _tmpKey_1: Long = _cursor.getLong(_cursorIndexOfChatId)
            // A list is offered for a chat id only when get finds nothing for it, so a key seen on
            // an earlier row is not given a second one.
            if (_collectionChat.get(_tmpKey_1) == null) {
              _collectionChat.l(_tmpKey_1, ArrayList<MessageDbEntity>())
            }
            // Also read without a null check, and offered with a null value on every row. Rows
            // whose quoted server id is NULL therefore all fall under key 0.
            val _tmpKey_2: Long = _cursor.getLong(_cursorIndexOfQuotedServerId)
            _collectionQuotedMessage.l(_tmpKey_2, null)
            // The stid guard keeps null strings out of the ArrayMap, since _tmpKey_3 is a non-null
            // String.
            if (!_cursor.isNull(_cursorIndexOfStid)) {
              val _tmpKey_3: String = _cursor.getString(_cursorIndexOfStid)
              if (_collectionGroupComments.get(_tmpKey_3) == null) {
                _collectionGroupComments.put(_tmpKey_3, ArrayList<MessageDbEntity>())
              }
            }
            // Same get-then-create pattern as the chat map, keyed by server id. Rows that share a
            // server id are matched against one key.
            val _tmpKey_4: Long = _cursor.getLong(_cursorIndexOfServerId)
            if (_collectionRepliedTo.get(_tmpKey_4) == null) {
              _collectionRepliedTo.l(_tmpKey_4, ArrayList<MessageDbEntity>())
            }
            // message_id_row is read with getLong, so every row yields a key, including 0 for a
            // NULL value.
            val _tmpKey_5: Long = _cursor.getLong(_cursorIndexOfIdRow)
            if (_collectionReplies.get(_tmpKey_5) == null) {
              _collectionReplies.l(_tmpKey_5, ArrayList<MessageDbEntity>())
            }
            // Story and story-user keys are added only for non-null ids, again as null
            // placeholders that the fetch calls are handed below.
            if (!_cursor.isNull(_cursorIndexOfStoryId)) {
              val _tmpKey_6: String = _cursor.getString(_cursorIndexOfStoryId)
              _collectionStory.put(_tmpKey_6, null)
            }
            if (!_cursor.isNull(_cursorIndexOfStoryUserStid)) {
              val _tmpKey_7: String = _cursor.getString(_cursorIndexOfStoryUserStid)
              _collectionStoryUser.put(_tmpKey_7, null)
            }
          }
          // Rewinds to before the first row, so the next moveToNext lands on row 0 again. Without
          // this the second loop would see no rows and the result would be empty.
          _cursor.moveToPosition(-1)
          // Each helper receives only its own map. The second pass reads all eight maps by the
          // keys gathered above, so it relies on these calls having finished first; their relative
          // order does not affect how the second pass reads the maps.
          MainDao_Impl.fetchRelationshipUserBlockStatus(dao, _collectionUserBlockStatus)
          MainDao_Impl.fetchRelationshipChat(dao, _collectionChat)
          MainDao_Impl.fetchRelationshipQuotedMessage(dao, _collectionQuotedMessage)
          MainDao_Impl.fetchRelationshipGroupComments(dao, _collectionGroupComments)
          MainDao_Impl.fetchRelationshipRepliedTo(dao, _collectionRepliedTo)
          MainDao_Impl.fetchRelationshipReplies(dao, _collectionReplies)
          MainDao_Impl.fetchRelationshipStory(dao, _collectionStory)
          MainDao_Impl.fetchRelationshipStoryUser(dao, _collectionStoryUser)
          // Sized to the row count, since the second pass adds exactly one item per row.
          val _result: MutableList<MessageDataDbJoin> = ArrayList<MessageDataDbJoin>(_cursor.getCount())
          // Second pass: one new MessageDbEntity per row, filled column by column, then joined
          // with the relation values looked up by the same keys as in the first pass.
          while (_cursor.moveToNext()) {
            val _item: MessageDataDbJoin
            val _tmpMessage: MessageDbEntity
                // A fresh entity per row, so no field values leak from one item into the next.
                _tmpMessage = MessageDbEntity ()
            val _tmpIdRow: Long
            // Columns read straight with getLong or getInt have no null check, so a NULL in them
            // arrives as 0 rather than null.
            _tmpIdRow = _cursor.getLong(_cursorIndexOfIdRow)
            _tmpMessage.setIdRow(_tmpIdRow)
            val _tmpChatId: Long
            _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
            _tmpMessage.setChatId(_tmpChatId)
            val _tmpChatStId: String?
            if (_cursor.isNull(_cursorIndexOfChatStId)) {
              _tmpChatStId = null
            } else {
              _tmpChatStId = _cursor.getString(_cursorIndexOfChatStId)
            }
            _tmpMessage.setChatStId(_tmpChatStId)
            val _tmpUserId: Long
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
            _tmpMessage.setUserId(_tmpUserId)
            val _tmpUserInChatId: String?
            if (_cursor.isNull(_cursorIndexOfUserInChatId)) {
              _tmpUserInChatId = null
            } else {
              _tmpUserInChatId = _cursor.getString(_cursorIndexOfUserInChatId)
            }
            _tmpMessage.setUserInChatId(_tmpUserInChatId)
            val _tmpServerId: Long
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId)
            _tmpMessage.setServerId(_tmpServerId)
            val _tmpStid: String?
            if (_cursor.isNull(_cursorIndexOfStid)) {
              _tmpStid = null
            } else {
              _tmpStid = _cursor.getString(_cursorIndexOfStid)
            }
            _tmpMessage.setStid(_tmpStid)
            val _tmpClientId: Long
            _tmpClientId = _cursor.getLong(_cursorIndexOfClientId)
            _tmpMessage.setClientId(_tmpClientId)
            val _tmpRepliedTomsgId: Long
            _tmpRepliedTomsgId = _cursor.getLong(_cursorIndexOfRepliedMsgid)
            _tmpMessage.setRepliedTomsgId(_tmpRepliedTomsgId)
            val _tmpRepliedTousrid: Long
            _tmpRepliedTousrid = _cursor.getLong(_cursorIndexOfRepliedUsrid)
            _tmpMessage.setRepliedTousrid(_tmpRepliedTousrid)
            val _tmpRepliedTotxt: String?
            if (_cursor.isNull(_cursorIndexOfRepliedTxt)) {
              _tmpRepliedTotxt = null
            } else {
              _tmpRepliedTotxt = _cursor.getString(_cursorIndexOfRepliedTxt)
            }
            _tmpMessage.setRepliedTotxt(_tmpRepliedTotxt)
            val _tmpRepliedToattid: String?
            if (_cursor.isNull(_cursorIndexOfRepliedAttid)) {
              _tmpRepliedToattid = null
            } else {
              _tmpRepliedToattid = _cursor.getString(_cursorIndexOfRepliedAttid)
            }
            _tmpMessage.setRepliedToattid(_tmpRepliedToattid)
            val _tmpRepliedToatturl: String?
            if (_cursor.isNull(_cursorIndexOfRepliedAtturl)) {
              _tmpRepliedToatturl = null
            } else {
              _tmpRepliedToatturl = _cursor.getString(_cursorIndexOfRepliedAtturl)
            }
            _tmpMessage.setRepliedToatturl(_tmpRepliedToatturl)
            val _tmpRepliedToatttype: String?
            if (_cursor.isNull(_cursorIndexOfRepliedAtttype)) {
              _tmpRepliedToatttype = null
            } else {
              _tmpRepliedToatttype = _cursor.getString(_cursorIndexOfRepliedAtttype)
            }
            _tmpMessage.setRepliedToatttype(_tmpRepliedToatttype)
            val _tmpRemindAt: Long
            _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt)
            _tmpMessage.setRemindAt(_tmpRemindAt)
            val _tmpIsFavourite: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite)
            // Booleans are stored as integers and anything other than 0 counts as true, so 0 gives
            // false while 1 or -1 give true. The other flag columns below use the same rule.
            _tmpIsFavourite = _tmp != 0
            _tmpMessage.setFavourite(_tmpIsFavourite)
            // The is_notified column is read as a Long and passed through unchanged to
            // setNotifiedAt.
            val _tmpIsNotified: Long
            _tmpIsNotified = _cursor.getLong(_cursorIndexOfIsNotified)
            _tmpMessage.setNotifiedAt(_tmpIsNotified)
            val _tmpSourceClientType: Int
            _tmpSourceClientType = _cursor.getInt(_cursorIndexOfSourceClientType)
            _tmpMessage.setSourceClientType(_tmpSourceClientType)
            val _tmpStatus: Int
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus)
            _tmpMessage.setStatus(_tmpStatus)
            val _tmpText: String?
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText)
            }
            _tmpMessage.setText(_tmpText)
            val _tmpReachText: String?
            if (_cursor.isNull(_cursorIndexOfReachText)) {
              _tmpReachText = null
            } else {
              _tmpReachText = _cursor.getString(_cursorIndexOfReachText)
            }
            _tmpMessage.setReachText(_tmpReachText)
            val _tmpIsEvent: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsEvent)
            _tmpIsEvent = _tmp_1 != 0
            _tmpMessage.setEvent(_tmpIsEvent)
            val _tmpIsFromMe: Boolean
            val _tmp_2: Int
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromMe)
            _tmpIsFromMe = _tmp_2 != 0
            _tmpMessage.setFromMe(_tmpIsFromMe)
            val _tmpTimeReceivedAt: Long
            _tmpTimeReceivedAt = _cursor.getLong(_cursorIndexOfTimeReceivedAt)
            _tmpMessage.setTimeReceivedAt(_tmpTimeReceivedAt)
            val _tmpTimeCreatedAt: Long
            _tmpTimeCreatedAt = _cursor.getLong(_cursorIndexOfTimeCreatedAt)
            _tmpMessage.setTimeCreatedAt(_tmpTimeCreatedAt)
            val _tmpAttachmentLocalFile: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
              _tmpAttachmentLocalFile = null
            } else {
              _tmpAttachmentLocalFile = _cursor.getString(_cursorIndexOfAttachmentLocalFile)
            }
            _tmpMessage.setAttachmentLocalFile(_tmpAttachmentLocalFile)
            val _tmpAttachmentLocalTempFile: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
              _tmpAttachmentLocalTempFile = null
            } else {
              _tmpAttachmentLocalTempFile = _cursor.getString(_cursorIndexOfAttachmentLocalTempFile)
            }
            _tmpMessage.setAttachmentLocalTempFile(_tmpAttachmentLocalTempFile)
            val _tmpAttachmentMime: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentMime)) {
              _tmpAttachmentMime = null
            } else {
              _tmpAttachmentMime = _cursor.getString(_cursorIndexOfAttachmentMime)
            }
            _tmpMessage.setAttachmentMime(_tmpAttachmentMime)
            val _tmpAttachmentType: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
              _tmpAttachmentType = null
            } else {
              _tmpAttachmentType = _cursor.getString(_cursorIndexOfAttachmentType)
            }
            _tmpMessage.setAttachmentType(_tmpAttachmentType)
            val _tmpAttachmentId: Long
            _tmpAttachmentId = _cursor.getLong(_cursorIndexOfAttachmentId)
            // Column message_attachment_id feeds setAttachmentServerId. The two names differ, so a
            // search by one name will not find the other.
            _tmpMessage.setAttachmentServerId(_tmpAttachmentId)
            val _tmpAttachmentUrlFull: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
              _tmpAttachmentUrlFull = null
            } else {
              _tmpAttachmentUrlFull = _cursor.getString(_cursorIndexOfAttachmentUrlFull)
            }
            _tmpMessage.setAttachmentUrlFull(_tmpAttachmentUrlFull)
            val _tmpAttachmentUrlThumb: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
              _tmpAttachmentUrlThumb = null
            } else {
              _tmpAttachmentUrlThumb = _cursor.getString(_cursorIndexOfAttachmentUrlThumb)
            }
            _tmpMessage.setAttachmentUrlThumb(_tmpAttachmentUrlThumb)
            val _tmpAttachmentUrlMiniThumb: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
              _tmpAttachmentUrlMiniThumb = null
            } else {
              _tmpAttachmentUrlMiniThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb)
            }
            _tmpMessage.setAttachmentUrlMiniThumb(_tmpAttachmentUrlMiniThumb)
            val _tmpAttachmentUrlMicroThumb: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
              _tmpAttachmentUrlMicroThumb = null
            } else {
              _tmpAttachmentUrlMicroThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb)
            }
            _tmpMessage.setAttachmentUrlMicroThumb(_tmpAttachmentUrlMicroThumb)
            val _tmpAttachmentReferenceId: Long
            _tmpAttachmentReferenceId = _cursor.getLong(_cursorIndexOfAttachmentReferenceId)
            _tmpMessage.setAttachmentReferenceId(_tmpAttachmentReferenceId)
            val _tmpAttachmentDuration: Long
            _tmpAttachmentDuration = _cursor.getLong(_cursorIndexOfAttachmentDuration)
            _tmpMessage.setAttachmentDuration(_tmpAttachmentDuration)
            val _tmpAttachmentWidth: Int
            _tmpAttachmentWidth = _cursor.getInt(_cursorIndexOfAttachmentWidth)
            _tmpMessage.setAttachmentWidth(_tmpAttachmentWidth)
            val _tmpAttachmentHeight: Int
            _tmpAttachmentHeight = _cursor.getInt(_cursorIndexOfAttachmentHeight)
            _tmpMessage.setAttachmentHeight(_tmpAttachmentHeight)
            val _tmpAttachmentSize: Long
            _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize)
            _tmpMessage.setAttachmentSize(_tmpAttachmentSize)
            val _tmpAttachmentVoice: Boolean
            val _tmp_3: Int
            _tmp_3 = _cursor.getInt(_cursorIndexOfAttachmentVoice)
            _tmpAttachmentVoice = _tmp_3 != 0
            _tmpMessage.setAttachmentVoice(_tmpAttachmentVoice)
            val _tmpAttachmentOutgoingQuality: Int
            _tmpAttachmentOutgoingQuality = _cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
            _tmpMessage.setAttachmentOutgoingQuality(_tmpAttachmentOutgoingQuality)
            val _tmpLinkTitle: String?
            if (_cursor.isNull(_cursorIndexOfLinkTitle)) {
              _tmpLinkTitle = null
            } else {
              _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle)
            }
            _tmpMessage.setLinkTitle(_tmpLinkTitle)
            val _tmpLinkDescription: String?
            if (_cursor.isNull(_cursorIndexOfLinkDescription)) {
              _tmpLinkDescription = null
            } else {
              _tmpLinkDescription = _cursor.getString(_cursorIndexOfLinkDescription)
            }
            _tmpMessage.setLinkDescription(_tmpLinkDescription)
            val _tmpLinkType: String?
            if (_cursor.isNull(_cursorIndexOfLinkType)) {
              _tmpLinkType = null
            } else {
              _tmpLinkType = _cursor.getString(_cursorIndexOfLinkType)
            }
            _tmpMessage.setLinkType(_tmpLinkType)
            val _tmpLink: String?
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink)
            }
            _tmpMessage.setLink(_tmpLink)
            val _tmpRandom: String?
            if (_cursor.isNull(_cursorIndexOfRandom)) {
              _tmpRandom = null
            } else {
              _tmpRandom = _cursor.getString(_cursorIndexOfRandom)
            }
            _tmpMessage.setRandom(_tmpRandom)
            val _tmpAttachmentFilename: String?
            if (_cursor.isNull(_cursorIndexOfAttachmentFilename)) {
              _tmpAttachmentFilename = null
            } else {
              _tmpAttachmentFilename = _cursor.getString(_cursorIndexOfAttachmentFilename)
            }
            _tmpMessage.setAttachmentFilename(_tmpAttachmentFilename)
            val _tmpEventType: String?
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType)
            }
            _tmpMessage.setEventType(_tmpEventType)
            val _tmpEventPerformerUserId: Long
            _tmpEventPerformerUserId = _cursor.getLong(_cursorIndexOfEventPerformerUserId)
            _tmpMessage.setEventPerformerUserId(_tmpEventPerformerUserId)
            val _tmpEventTargetUserId: Long
            _tmpEventTargetUserId = _cursor.getLong(_cursorIndexOfEventTargetUserId)
            _tmpMessage.setEventTargetUserId(_tmpEventTargetUserId)
            val _tmpEventNewChatAvatarId: Long
            _tmpEventNewChatAvatarId = _cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
            _tmpMessage.setEventNewChatAvatarId(_tmpEventNewChatAvatarId)
            val _tmpEventOldUsername: String?
            if (_cursor.isNull(_cursorIndexOfEventOldUsername)) {
              _tmpEventOldUsername = null
            } else {
              _tmpEventOldUsername = _cursor.getString(_cursorIndexOfEventOldUsername)
            }
            _tmpMessage.setEventOldUsername(_tmpEventOldUsername)
            val _tmpEventNewUsername: String?
            if (_cursor.isNull(_cursorIndexOfEventNewUsername)) {
              _tmpEventNewUsername = null
            } else {
              _tmpEventNewUsername = _cursor.getString(_cursorIndexOfEventNewUsername)
            }
            _tmpMessage.setEventNewUsername(_tmpEventNewUsername)
            val _tmpEventNewChatName: String?
            if (_cursor.isNull(_cursorIndexOfEventNewChatName)) {
              _tmpEventNewChatName = null
            } else {
              _tmpEventNewChatName = _cursor.getString(_cursorIndexOfEventNewChatName)
            }
            _tmpMessage.setEventNewChatName(_tmpEventNewChatName)
            val _tmpEventNewChatDescription: String?
            if (_cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
              _tmpEventNewChatDescription = null
            } else {
              _tmpEventNewChatDescription = _cursor.getString(_cursorIndexOfEventNewChatDescription)
            }
            _tmpMessage.setEventNewChatDescription(_tmpEventNewChatDescription)
            val _tmpEventContent: String?
            if (_cursor.isNull(_cursorIndexOfEventContent)) {
              _tmpEventContent = null
            } else {
              _tmpEventContent = _cursor.getString(_cursorIndexOfEventContent)
            }
            _tmpMessage.setEventContent(_tmpEventContent)
            val _tmpEventPerformerUserNickname: String?
            if (_cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
              _tmpEventPerformerUserNickname = null
            } else {
              _tmpEventPerformerUserNickname =
                  _cursor.getString(_cursorIndexOfEventPerformerUserNickname)
            }
            _tmpMessage.setEventPerformerUserNickname(_tmpEventPerformerUserNickname)
            val _tmpEventTargetUserNickname: String?
            if (_cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
              _tmpEventTargetUserNickname = null
            } else {
              _tmpEventTargetUserNickname = _cursor.getString(_cursorIndexOfEventTargetUserNickname)
            }
            _tmpMessage.setEventTargetUserNickname(_tmpEventTargetUserNickname)
            val _tmpQuotedServerId: Long
            _tmpQuotedServerId = _cursor.getLong(_cursorIndexOfQuotedServerId)
            _tmpMessage.setQuotedServerId(_tmpQuotedServerId)
            val _tmpPinned: Boolean
            val _tmp_4: Int
            _tmp_4 = _cursor.getInt(_cursorIndexOfPinned)
            _tmpPinned = _tmp_4 != 0
            _tmpMessage.setPinned(_tmpPinned)
            val _tmpPinnedBy: Long
            _tmpPinnedBy = _cursor.getLong(_cursorIndexOfPinnedBy)
            _tmpMessage.setPinnedBy(_tmpPinnedBy)
            val _tmpPinnedAt: Long
            _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
            _tmpMessage.setPinnedAt(_tmpPinnedAt)
            val _tmpAudioTitle: String?
            if (_cursor.isNull(_cursorIndexOfAudioTitle)) {
              _tmpAudioTitle = null
            } else {
              _tmpAudioTitle = _cursor.getString(_cursorIndexOfAudioTitle)
            }
            _tmpMessage.setAudioTitle(_tmpAudioTitle)
            val _tmpAudioGenre: String?
            if (_cursor.isNull(_cursorIndexOfAudioGenre)) {
              _tmpAudioGenre = null
            } else {
              _tmpAudioGenre = _cursor.getString(_cursorIndexOfAudioGenre)
            }
            _tmpMessage.setAudioGenre(_tmpAudioGenre)
            val _tmpAudioAlbum: String?
            if (_cursor.isNull(_cursorIndexOfAudioAlbum)) {
              _tmpAudioAlbum = null
            } else {
              _tmpAudioAlbum = _cursor.getString(_cursorIndexOfAudioAlbum)
            }
            _tmpMessage.setAudioAlbum(_tmpAudioAlbum)
            val _tmpAudioArtist: String?
            if (_cursor.isNull(_cursorIndexOfAudioArtist)) {
              _tmpAudioArtist = null
            } else {
              _tmpAudioArtist = _cursor.getString(_cursorIndexOfAudioArtist)
            }
            _tmpMessage.setAudioArtist(_tmpAudioArtist)
            // Latitude and longitude are read with getDouble without a null check, so a NULL
            // position cannot be told apart from a 0.0 coordinate here.
            val _tmpLocationLatitude: Double
            _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude)
            _tmpMessage.setLocationLatitude(_tmpLocationLatitude)
            val _tmpLocationLongitude: Double
            _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude)
            _tmpMessage.setLocationLongitude(_tmpLocationLongitude)
            // Unlike most numeric columns, the comments id and the comments count keep NULL as a
            // null Long instead of falling back to 0.
            val _tmpGroupCommentsId: Long?
            if (_cursor.isNull(_cursorIndexOfGroupCommentsId)) {
              _tmpGroupCommentsId = null
            } else {
              _tmpGroupCommentsId = _cursor.getLong(_cursorIndexOfGroupCommentsId)
            }
            _tmpMessage.setCommentsId(_tmpGroupCommentsId)
            val _tmpGroupCommentsStId: String?
            if (_cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
              _tmpGroupCommentsStId = null
            } else {
              _tmpGroupCommentsStId = _cursor.getString(_cursorIndexOfGroupCommentsStId)
            }
            _tmpMessage.setCommentsStId(_tmpGroupCommentsStId)
            val _tmpCommentsCount: Long?
            if (_cursor.isNull(_cursorIndexOfCommentsCount)) {
              _tmpCommentsCount = null
            } else {
              _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount)
            }
            _tmpMessage.setCommentsCount(_tmpCommentsCount)
            val _tmpAnnouncementStId: String?
            if (_cursor.isNull(_cursorIndexOfAnnouncementStId)) {
              _tmpAnnouncementStId = null
            } else {
              _tmpAnnouncementStId = _cursor.getString(_cursorIndexOfAnnouncementStId)
            }
            _tmpMessage.setAnnouncementStId(_tmpAnnouncementStId)
            val _tmpChannelStId: String?
            if (_cursor.isNull(_cursorIndexOfChannelStId)) {
              _tmpChannelStId = null
            } else {
              _tmpChannelStId = _cursor.getString(_cursorIndexOfChannelStId)
            }
            _tmpMessage.setChannelStId(_tmpChannelStId)
            // A NULL story_active_till is passed to DateTimeConverter.fromMilliseconds as null
            // rather than 0, so how a missing time is represented is left to that converter.
            val _tmp_5: Long?
            if (_cursor.isNull(_cursorIndexOfStoryActiveTill)) {
              _tmp_5 = null
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfStoryActiveTill)
            }
            val _tmpStoryActiveTill = DateTimeConverter.fromMilliseconds(_tmp_5)
            _tmpMessage.setStoryActiveTill(_tmpStoryActiveTill)
            val _tmpStoryUserStid: String?
            if (_cursor.isNull(_cursorIndexOfStoryUserStid)) {
              _tmpStoryUserStid = null
            } else {
              _tmpStoryUserStid = _cursor.getString(_cursorIndexOfStoryUserStid)
            }
            _tmpMessage.setStoryUserStId(_tmpStoryUserStid)
            val _tmpStoryId: String?
            if (_cursor.isNull(_cursorIndexOfStoryId)) {
              _tmpStoryId = null
            } else {
              _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId)
            }
            _tmpMessage.setStoryId(_tmpStoryId)
            val _tmpTextFallback: String?
            if (_cursor.isNull(_cursorIndexOfTextFallback)) {
              _tmpTextFallback = null
            } else {
              _tmpTextFallback = _cursor.getString(_cursorIndexOfTextFallback)
            }
            _tmpMessage.setTextFallback(_tmpTextFallback)
            val _tmpShowInConversation: Boolean
            val _tmp_6: Int
            _tmp_6 = _cursor.getInt(_cursorIndexOfShowInConversation)
            _tmpShowInConversation = _tmp_6 != 0
            _tmpMessage.setShowInConversation(_tmpShowInConversation)
            val _tmpActionFor: String?
            if (_cursor.isNull(_cursorIndexOfActionFor)) {
              _tmpActionFor = null
            } else {
              _tmpActionFor = _cursor.getString(_cursorIndexOfActionFor)
            }
            _tmpMessage.setActionFor(_tmpActionFor)
            // Uses the same isNull guard as the first pass. A non-null id always has a key in the
            // map, yet its value can still be null if the fetch step stored nothing for it.
            val _tmpUserBlockStatusCollection: UserBlockStatusDbJoin?
            if (!_cursor.isNull(_cursorIndexOfUserInChatId)) {
              val _tmpKey_8: String = _cursor.getString(_cursorIndexOfUserInChatId)
              _tmpUserBlockStatusCollection = _collectionUserBlockStatus.get(_tmpKey_8)
            } else {
              _tmpUserBlockStatusCollection = null
            }
            // If no list was found for the chat id, a new empty list is used, so the item's chat
            // list is never null even when the map lookup misses.
            val _tmpKey_9: Long = _cursor.getLong(_cursorIndexOfChatId)
            val _chatCollection: ArrayList<MessageDbEntity>? = _collectionChat.get(_tmpKey_9)
            val _tmpChatCollection: ArrayList<MessageDbEntity>
            if (_chatCollection != null) {
              _tmpChatCollection = _chatCollection
            } else {
              _tmpChatCollection = ArrayList<MessageDbEntity>()
            }
            // No fallback here: the quoted message is whatever the map holds for the key, null
            // included, so items must cope with a missing quoted message.
            val _tmpKey_10: Long = _cursor.getLong(_cursorIndexOfQuotedServerId)
            val _tmpQuotedMessageCollection: MessageDbEntity?
            _tmpQuotedMessageCollection = _collectionQuotedMessage.get(_tmpKey_10)
            val _tmpGroupCommentsCollection: ArrayList<MessageDbEntity>
            // A NULL stid gets a fresh empty list without touching the map, which matches the
            // first pass, where such rows added no key.
            if (!_cursor.isNull(_cursorIndexOfStid)) {
              val _tmpKey_11: String = _cursor.getString(_cursorIndexOfStid)
              val _groupCommentsCollection: ArrayList<MessageDbEntity>? = _collectionGroupComments.get(_tmpKey_11)
              val _tmpTemp: ArrayList<MessageDbEntity>
              if (_groupCommentsCollection != null) {
                _tmpTemp = _groupCommentsCollection
              } else {
                _tmpTemp = ArrayList<MessageDbEntity>()
              }
              _tmpGroupCommentsCollection = _tmpTemp
            } else {
              _tmpGroupCommentsCollection = ArrayList<MessageDbEntity>()
            }
            // Replied-to is looked up by the row's server id and replies by its row id. Both fall
            // back to a new empty list when the map has none.
            val _tmpKey_12: Long = _cursor.getLong(_cursorIndexOfServerId)
            val _repliedToCollection: ArrayList<MessageDbEntity>? = _collectionRepliedTo.get(_tmpKey_12)
            val _tmpRepliedToCollection: ArrayList<MessageDbEntity>
            if (_repliedToCollection != null) {
              _tmpRepliedToCollection = _repliedToCollection
            } else {
              _tmpRepliedToCollection = ArrayList<MessageDbEntity>()
            }
            val _tmpKey_13: Long = _cursor.getLong(_cursorIndexOfIdRow)
            val _repliesCollection: ArrayList<MessageDbEntity>? = _collectionReplies.get(_tmpKey_13)
            val _tmpRepliesCollection: ArrayList<MessageDbEntity>
            if (_repliesCollection != null) {
              _tmpRepliesCollection = _repliesCollection
            } else {
              _tmpRepliesCollection = ArrayList<MessageDbEntity>()
            }
            // Story and story user are each null when their id column is NULL, or when the fetch
            // step left the key's value as null.
            val _tmpStoryCollection: StoryEntity?
            if (!_cursor.isNull(_cursorIndexOfStoryId)) {
              val _tmpKey_14: String = _cursor.getString(_cursorIndexOfStoryId)
              _tmpStoryCollection = _collectionStory.get(_tmpKey_14)
            } else {
              _tmpStoryCollection = null
            }
            val _tmpStoryUserCollection: ChatUserDbEntity?
            if (!_cursor.isNull(_cursorIndexOfStoryUserStid)) {
              val _tmpKey_15: String = _cursor.getString(_cursorIndexOfStoryUserStid)
              _tmpStoryUserCollection = _collectionStoryUser.get(_tmpKey_15)
            } else {
              _tmpStoryUserCollection = null
            }
            // The arguments follow the MessageDataDbJoin constructor order: message, block status,
            // chat list, quoted message, group comments, replied-to, replies, story and story
            // user. Reordering them would mix up relations that share a type.
            _item = MessageDataDbJoin(_tmpMessage,_tmpUserBlockStatusCollection,_tmpChatCollection,_tmpQuotedMessageCollection,_tmpGroupCommentsCollection,_tmpRepliedToCollection,_tmpRepliesCollection,_tmpStoryCollection,_tmpStoryUserCollection)
            _result.add(_item)
          }
          // Reached only after every row has been mapped. An exception anywhere earlier skips this
          // call but still runs both finally blocks.
          MainDao_Impl.getDatabase(dao).r()
          return _result
        } finally {
          // Inner finally: the cursor is closed before the outer finally runs, on both the return
          // and the exception path.
          _cursor.close()
        }
        } finally {
          // Outer finally: h runs last on every path that got past c, whether call() returns or
          // throws.
          MainDao_Impl.getDatabase(dao).h()
        }
    }

    /**
     * The query is released only here, when the runtime finalizes this object, and not at the end
     * of call(). The same Callable can therefore run call() more than once before then, and no run
     * may come after release.
     */
    fun finalize() {
      // RoomSQLiteQuery.release hands the query object back to Room's shared pool, so it must not
      // be used for another run after this point.
      query.release()
    }
  }
