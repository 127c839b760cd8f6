/*
 * Loads one MessageDataDbJoin for a prepared statement, reading the message row and several
 * related records inside a single database transaction. call() first walks every row of the cursor
 * and gathers relation keys into maps and sparse arrays with empty placeholders. It then passes
 * those collections to the MainDao_Impl fill methods and builds the result from the first row by
 * looking the related records up by the same keys. The collections exist only for the length of
 * one call, and the order is fixed: keys are collected, then filled, then read. The cursor is
 * closed, the statement released and the transaction ended in nested finally blocks, whether the
 * call succeeds or fails.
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
 * Holds the DAO whose database and fill methods are used, and the statement to run; call()
 * releases the statement in its finally block, so an instance serves one call.
 */
class MessageDataCallable(@JvmField val __dao_Impl: MainDao_Impl,
                          @JvmField val _statement: RoomSQLiteQuery) : Callable<MessageDataDbJoin> {
  /**
   * Returns null when the query yields no rows. Otherwise it returns the join for the first row
   * only, although relation keys are gathered from every row.
   */
  override fun call(): MessageDataDbJoin? {
    // The transaction covers both the main query and every fill query, so all of them read the
    // same database state. endTransaction in the outer finally closes it on every path.
    MainDao_Impl.getDatabase(__dao_Impl).beginTransaction()
    try {
      // The third argument is passed as true; the cursor is closed in the inner finally before the
      // transaction ends.
      val _cursor = DBUtil.query(MainDao_Impl.getDatabase(__dao_Impl), _statement, true)
      try {
        // Every index below is resolved by name and throws if the statement does not project that
        // column, so the SQL must select all of these column names, though their order can differ.
        val _itemMessageIdRow = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id_row")
        val _itemMessageChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_id")
        val _itemMessageChatStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_st_id")
        val _itemMessageUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_id")
        val _itemMessageUserInChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_in_chat_id")
        val _itemMessageServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_server_id")
        val _itemMessageStid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_stid")
        val _itemMessageClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_client_id")
        val _itemMessageRepliedMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_msgid")
        val _itemMessageRepliedUsrid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_usrid")
        val _itemMessageRepliedTxt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_txt")
        val _itemMessageRepliedAttid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_attid")
        val _itemMessageRepliedAtturl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atturl")
        val _itemMessageRepliedAtttype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atttype")
        val _itemMessageRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_remind_at")
        val _itemMessageIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_favourite")
        val _itemMessageIsNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_notified")
        val _itemMessageSourceClientType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_source_client_type")
        val _itemMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status")
        val _itemMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text")
        val _itemMessageReachText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_reach_text")
        val _itemMessageIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_event")
        val _itemMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_from_me")
        val _itemMessageTimeReceivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_received_at")
        val _itemMessageTimeCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_created_at")
        val _itemMessageAttachmentLocalFile = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_file")
        val _itemMessageAttachmentLocalTempFile = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_temp_file")
        val _itemMessageAttachmentMime = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_mime")
        val _itemMessageAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_type")
        val _itemMessageAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_id")
        val _itemMessageAttachmentUrlFull = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_full")
        val _itemMessageAttachmentUrlThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_thumb")
        val _itemMessageAttachmentUrlMiniThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_mini_thumb")
        val _itemMessageAttachmentUrlMicroThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_micro_thumb")
        val _itemMessageAttachmentReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_reference_id")
        val _itemMessageAttachmentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_duration")
        val _itemMessageAttachmentWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_width")
        val _itemMessageAttachmentHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_height")
        val _itemMessageAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_size")
        val _itemMessageAttachmentVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_voice")
        val _itemMessageAttachmentOutgoingQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_outgoing_quality")
        val _itemMessageLinkTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_title")
        val _itemMessageLinkDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_description")
        val _itemMessageLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_type")
        val _itemMessageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link")
        val _itemMessageRandom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_random")
        val _itemMessageAttachmentFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_filename")
        val _itemMessageEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_type")
        val _itemMessageEventPerformerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_id")
        val _itemMessageEventTargetUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_id")
        val _itemMessageEventNewChatAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_avatar_id")
        val _itemMessageEventOldUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_old_username")
        val _itemMessageEventNewUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_username")
        val _itemMessageEventNewChatName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_name")
        val _itemMessageEventNewChatDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_description")
        val _itemMessageEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_content")
        val _itemMessageEventPerformerUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_nickname")
        val _itemMessageEventTargetUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_nickname")
        val _itemMessageQuotedServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_quoted_server_id")
        val _itemMessagePinned = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned")
        val _itemMessagePinnedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_by")
        val _itemMessagePinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_at")
        val _itemMessageAudioTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_title")
        val _itemMessageAudioGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_genre")
        val _itemMessageAudioAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_album")
        val _itemMessageAudioArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_artist")
        val _itemMessageLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_latitude")
        val _itemMessageLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_longitude")
        val _itemMessageGroupCommentsId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_id")
        val _itemMessageGroupCommentsStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_st_id")
        val _itemMessageCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "message_comments_count")
        val _itemMessageAnnouncementStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_announcement_st_id")
        val _itemMessageChannelStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_channel_st_id")
        val _itemMessageStoryActiveTill = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_active_till")
        val _itemMessageStoryUserStid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_user_stid")
        val _itemMessageStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_id")
        val _itemAttachmentTextFallback = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_text_fallback")
        val _itemMessageShowInConversation = CursorUtil.getColumnIndexOrThrow(_cursor, "message_show_in_conversation")
        val _itemMessageActionFor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_for")
        // Map key types follow the column they come from: String columns use ArrayMap and long
        // columns use LongSparseArray. Single-record relations start as null values and list
        // relations start as empty ArrayLists, for the fill methods to populate.
        val _collectionBlockStatusesByUserInChat = ArrayMap<String, UserBlockStatusDbJoin>()
        val _collectionListsByChatId = LongSparseArray<ArrayList<Any>>()
        val _collectionQuotedMessagesById = LongSparseArray<MessageDbEntity>()
        val _collectionListsByStid = ArrayMap<String, ArrayList<Any>>()
        val _collectionListsByServerId = LongSparseArray<ArrayList<Any>>()
        val _collectionListsById = LongSparseArray<ArrayList<Any>>()
        val _collectionStoriesById = ArrayMap<String, StoryEntity>()
        val _collectionStoryUsersByStid = ArrayMap<String, ChatUserDbEntity>()
        // Collect the relation keys first so the related rows can be loaded in bulk.
        while (_cursor.moveToNext()) {
          // A null user-in-chat id adds no key, so such a row later gets a null block status and
          // no lookup.
          if (!_cursor.isNull(_itemMessageUserInChatId)) {
            val _tmpKey: String
            _tmpKey = _cursor.getString(_itemMessageUserInChatId)
            _collectionBlockStatusesByUserInChat.put(_tmpKey, null)
          }
          val _tmpKey_1: Long
          _tmpKey_1 = _cursor.getLong(_itemMessageChatId)
          // The get-before-put check keeps the list that is already there. For example, three rows
          // with chat id 7 leave one key 7 holding one list.
          if (_collectionListsByChatId.get(_tmpKey_1) == null) {
            _collectionListsByChatId.put(_tmpKey_1, ArrayList())
          }
          val _tmpKey_2: Long
          // This key is read without an isNull check, and put() with a null value adds or
          // overwrites the entry, so repeated ids collapse to one key.
          _tmpKey_2 = _cursor.getLong(_itemMessageQuotedServerId)
          _collectionQuotedMessagesById.put(_tmpKey_2, null)
          // Only non-null stids become keys; rows without one later get a fresh empty list instead
          // of a lookup.
          if (!_cursor.isNull(_itemMessageStid)) {
            val _tmpKey_3: String
            _tmpKey_3 = _cursor.getString(_itemMessageStid)
            if (_collectionListsByStid.get(_tmpKey_3) == null) {
              _collectionListsByStid.put(_tmpKey_3, ArrayList())
            }
          }
          val _tmpKey_4: Long
          // The server id and row id keys below follow the same pattern as the chat id: one shared
          // list per distinct value.
          _tmpKey_4 = _cursor.getLong(_itemMessageServerId)
          if (_collectionListsByServerId.get(_tmpKey_4) == null) {
            _collectionListsByServerId.put(_tmpKey_4, ArrayList())
          }
          val _tmpKey_5: Long
          _tmpKey_5 = _cursor.getLong(_itemMessageIdRow)
          if (_collectionListsById.get(_tmpKey_5) == null) {
            _collectionListsById.put(_tmpKey_5, ArrayList())
          }
          // The story id and story user stid are optional single-record relations, keyed only when
          // present.
          if (!_cursor.isNull(_itemMessageStoryId)) {
            val _tmpKey_6: String
            _tmpKey_6 = _cursor.getString(_itemMessageStoryId)
            _collectionStoriesById.put(_tmpKey_6, null)
          }
          if (!_cursor.isNull(_itemMessageStoryUserStid)) {
            val _tmpKey_7: String
            _tmpKey_7 = _cursor.getString(_itemMessageStoryUserStid)
            _collectionStoryUsersByStid.put(_tmpKey_7, null)
          }
        }
        // The key pass leaves the cursor after the last row; this puts it back before the first
        // row before it is read again.
        _cursor.moveToPosition(-1)
        // The fill calls run after every key is known, so each relation can be loaded once for all
        // keys instead of once per row. The lookups further down read whatever these calls leave
        // in the collections.
        MainDao_Impl.fillBlockStatuses(__dao_Impl, _collectionBlockStatusesByUserInChat)
        MainDao_Impl.fillListsByChatId(__dao_Impl, _collectionListsByChatId)
        MainDao_Impl.fillQuotedMessages(__dao_Impl, _collectionQuotedMessagesById)
        MainDao_Impl.fillListsByStid(__dao_Impl, _collectionListsByStid)
        MainDao_Impl.fillListsByServerId(__dao_Impl, _collectionListsByServerId)
        MainDao_Impl.fillListsById(__dao_Impl, _collectionListsById)
        MainDao_Impl.fillStories(__dao_Impl, _collectionStoriesById)
        MainDao_Impl.fillStoryUsers(__dao_Impl, _collectionStoryUsersByStid)
        val _result: MessageDataDbJoin?
        if (_cursor.moveToFirst()) {
          val _tmpDb: MessageDbEntity
          // Each column is passed to a MessageDbEntity setter in turn. Nullable text columns are
          // guarded with isNull so SQL NULL becomes Kotlin null, while numeric columns are read
          // directly without a null check.
          _tmpDb = MessageDbEntity()
          _tmpDb.P(_cursor.getLong(_itemMessageIdRow))
          _tmpDb.t(_cursor.getLong(_itemMessageChatId))
          _tmpDb.u(if (_cursor.isNull(_itemMessageChatStId)) null else _cursor.getString(_itemMessageChatStId))
          _tmpDb.y0(_cursor.getLong(_itemMessageUserId))
          _tmpDb.z0(if (_cursor.isNull(_itemMessageUserInChatId)) null else _cursor.getString(_itemMessageUserInChatId))
          _tmpDb.o0(_cursor.getLong(_itemMessageServerId))
          _tmpDb.r0(if (_cursor.isNull(_itemMessageStid)) null else _cursor.getString(_itemMessageStid))
          _tmpDb.v(_cursor.getLong(_itemMessageClientId))
          _tmpDb.l0(_cursor.getLong(_itemMessageRepliedMsgid))
          _tmpDb.n0(_cursor.getLong(_itemMessageRepliedUsrid))
          _tmpDb.m0(if (_cursor.isNull(_itemMessageRepliedTxt)) null else _cursor.getString(_itemMessageRepliedTxt))
          _tmpDb.i0(if (_cursor.isNull(_itemMessageRepliedAttid)) null else _cursor.getString(_itemMessageRepliedAttid))
          _tmpDb.k0(if (_cursor.isNull(_itemMessageRepliedAtturl)) null else _cursor.getString(_itemMessageRepliedAtturl))
          _tmpDb.j0(if (_cursor.isNull(_itemMessageRepliedAtttype)) null else _cursor.getString(_itemMessageRepliedAtttype))
          _tmpDb.h0(_cursor.getLong(_itemMessageRemindAt))
          val _tmp: Int
          // Integer flags become booleans by comparing with zero, so 0 gives false and 1, or any
          // other nonzero value such as 2, gives true. The same rule applies to the other flag
          // columns below.
          _tmp = _cursor.getInt(_itemMessageIsFavourite)
          _tmpDb.M(_tmp != 0)
          _tmpDb.d0(_cursor.getLong(_itemMessageIsNotified))
          _tmpDb.q0(_cursor.getInt(_itemMessageSourceClientType))
          _tmpDb.b0(_cursor.getInt(_itemMessageStatus))
          _tmpDb.v0(if (_cursor.isNull(_itemMessageText)) null else _cursor.getString(_itemMessageText))
          _tmpDb.g0(if (_cursor.isNull(_itemMessageReachText)) null else _cursor.getString(_itemMessageReachText))
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_itemMessageIsEvent)
          _tmpDb.A(_tmp_1 != 0)
          val _tmp_2: Int
          _tmp_2 = _cursor.getInt(_itemMessageIsFromMe)
          _tmpDb.c0(_tmp_2 != 0)
          _tmpDb.x0(_cursor.getLong(_itemMessageTimeReceivedAt))
          _tmpDb.w0(_cursor.getLong(_itemMessageTimeCreatedAt))
          _tmpDb.U(if (_cursor.isNull(_itemMessageAttachmentLocalFile)) null else _cursor.getString(_itemMessageAttachmentLocalFile))
          _tmpDb.V(if (_cursor.isNull(_itemMessageAttachmentLocalTempFile)) null else _cursor.getString(_itemMessageAttachmentLocalTempFile))
          _tmpDb.N(if (_cursor.isNull(_itemMessageAttachmentMime)) null else _cursor.getString(_itemMessageAttachmentMime))
          _tmpDb.j(if (_cursor.isNull(_itemMessageAttachmentType)) null else _cursor.getString(_itemMessageAttachmentType))
          _tmpDb.e(_cursor.getLong(_itemMessageAttachmentId))
          _tmpDb.k(if (_cursor.isNull(_itemMessageAttachmentUrlFull)) null else _cursor.getString(_itemMessageAttachmentUrlFull))
          _tmpDb.m(if (_cursor.isNull(_itemMessageAttachmentUrlThumb)) null else _cursor.getString(_itemMessageAttachmentUrlThumb))
          _tmpDb.l(if (_cursor.isNull(_itemMessageAttachmentUrlMiniThumb)) null else _cursor.getString(_itemMessageAttachmentUrlMiniThumb))
          _tmpDb.f(if (_cursor.isNull(_itemMessageAttachmentUrlMicroThumb)) null else _cursor.getString(_itemMessageAttachmentUrlMicroThumb))
          _tmpDb.h(_cursor.getLong(_itemMessageAttachmentReferenceId))
          _tmpDb.c(_cursor.getLong(_itemMessageAttachmentDuration))
          _tmpDb.n(_cursor.getInt(_itemMessageAttachmentWidth))
          _tmpDb.d(_cursor.getInt(_itemMessageAttachmentHeight))
          _tmpDb.O(_cursor.getLong(_itemMessageAttachmentSize))
          val _tmp_3: Int
          _tmp_3 = _cursor.getInt(_itemMessageAttachmentVoice)
          _tmpDb.A0(_tmp_3 != 0)
          _tmpDb.g(_cursor.getInt(_itemMessageAttachmentOutgoingQuality))
          _tmpDb.S(if (_cursor.isNull(_itemMessageLinkTitle)) null else _cursor.getString(_itemMessageLinkTitle))
          _tmpDb.R(if (_cursor.isNull(_itemMessageLinkDescription)) null else _cursor.getString(_itemMessageLinkDescription))
          _tmpDb.T(if (_cursor.isNull(_itemMessageLinkType)) null else _cursor.getString(_itemMessageLinkType))
          _tmpDb.Q(if (_cursor.isNull(_itemMessageLink)) null else _cursor.getString(_itemMessageLink))
          _tmpDb.f0(if (_cursor.isNull(_itemMessageRandom)) null else _cursor.getString(_itemMessageRandom))
          _tmpDb.z(if (_cursor.isNull(_itemMessageAttachmentFileName)) null else _cursor.getString(_itemMessageAttachmentFileName))
          _tmpDb.L(if (_cursor.isNull(_itemMessageEventType)) null else _cursor.getString(_itemMessageEventType))
          _tmpDb.H(_cursor.getLong(_itemMessageEventPerformerUserId))
          _tmpDb.J(_cursor.getLong(_itemMessageEventTargetUserId))
          _tmpDb.C(_cursor.getLong(_itemMessageEventNewChatAvatarId))
          _tmpDb.G(if (_cursor.isNull(_itemMessageEventOldUsername)) null else _cursor.getString(_itemMessageEventOldUsername))
          _tmpDb.F(if (_cursor.isNull(_itemMessageEventNewUsername)) null else _cursor.getString(_itemMessageEventNewUsername))
          _tmpDb.E(if (_cursor.isNull(_itemMessageEventNewChatName)) null else _cursor.getString(_itemMessageEventNewChatName))
          _tmpDb.D(if (_cursor.isNull(_itemMessageEventNewChatDescription)) null else _cursor.getString(_itemMessageEventNewChatDescription))
          _tmpDb.B(if (_cursor.isNull(_itemMessageEventContent)) null else _cursor.getString(_itemMessageEventContent))
          _tmpDb.I(if (_cursor.isNull(_itemMessageEventPerformerUserNickname)) null else _cursor.getString(_itemMessageEventPerformerUserNickname))
          _tmpDb.K(if (_cursor.isNull(_itemMessageEventTargetUserNickname)) null else _cursor.getString(_itemMessageEventTargetUserNickname))
          // The quoted server id here is the same column that keyed the quoted-message lookup, so
          // the entity field and the related record agree.
          _tmpDb.e0(_cursor.getLong(_itemMessageQuotedServerId))
          val _tmp_4: Int
          _tmp_4 = _cursor.getInt(_itemMessagePinned)
          _tmpDb.Y(_tmp_4 != 0)
          _tmpDb.Z(_cursor.getLong(_itemMessagePinnedBy))
          _tmpDb.a0(_cursor.getLong(_itemMessagePinnedAt))
          _tmpDb.r(if (_cursor.isNull(_itemMessageAudioTitle)) null else _cursor.getString(_itemMessageAudioTitle))
          _tmpDb.q(if (_cursor.isNull(_itemMessageAudioGenre)) null else _cursor.getString(_itemMessageAudioGenre))
          _tmpDb.o(if (_cursor.isNull(_itemMessageAudioAlbum)) null else _cursor.getString(_itemMessageAudioAlbum))
          _tmpDb.p(if (_cursor.isNull(_itemMessageAudioArtist)) null else _cursor.getString(_itemMessageAudioArtist))
          // Latitude and longitude are read as doubles without an isNull check.
          _tmpDb.W(_cursor.getDouble(_itemMessageLocationLatitude))
          _tmpDb.X(_cursor.getDouble(_itemMessageLocationLongitude))
          // These two numeric columns are read into nullable Longs, so a NULL stays null instead
          // of becoming a number.
          _tmpDb.x(if (_cursor.isNull(_itemMessageGroupCommentsId)) null else _cursor.getLong(_itemMessageGroupCommentsId))
          _tmpDb.y(if (_cursor.isNull(_itemMessageGroupCommentsStId)) null else _cursor.getString(_itemMessageGroupCommentsStId))
          _tmpDb.w(if (_cursor.isNull(_itemMessageCommentsCount)) null else _cursor.getLong(_itemMessageCommentsCount))
          _tmpDb.b(if (_cursor.isNull(_itemMessageAnnouncementStId)) null else _cursor.getString(_itemMessageAnnouncementStId))
          _tmpDb.s(if (_cursor.isNull(_itemMessageChannelStId)) null else _cursor.getString(_itemMessageChannelStId))
          val _tmp_5: Long?
          _tmp_5 = if (_cursor.isNull(_itemMessageStoryActiveTill)) null else _cursor.getLong(_itemMessageStoryActiveTill)
          _tmpDb.s0(DateTimeConverter.fromMillis(_tmp_5))
          _tmpDb.u0(if (_cursor.isNull(_itemMessageStoryUserStid)) null else _cursor.getString(_itemMessageStoryUserStid))
          _tmpDb.t0(if (_cursor.isNull(_itemMessageStoryId)) null else _cursor.getString(_itemMessageStoryId))
          // This column is named without the message_ prefix, so the statement must select it
          // under exactly this name.
          _tmpDb.i(if (_cursor.isNull(_itemAttachmentTextFallback)) null else _cursor.getString(_itemAttachmentTextFallback))
          val _tmp_6: Int
          _tmp_6 = _cursor.getInt(_itemMessageShowInConversation)
          _tmpDb.p0(_tmp_6 != 0)
          _tmpDb.a(if (_cursor.isNull(_itemMessageActionFor)) null else _cursor.getString(_itemMessageActionFor))
          val _tmpUserBlockStatus: UserBlockStatusDbJoin?
          if (!_cursor.isNull(_itemMessageUserInChatId)) {
            val _tmpKey_8: String
            _tmpKey_8 = _cursor.getString(_itemMessageUserInChatId)
            _tmpUserBlockStatus = _collectionBlockStatusesByUserInChat.get(_tmpKey_8)
          } else {
            _tmpUserBlockStatus = null
          }
          val _tmpPollOptions: ArrayList<Any>
          val _tmpKey_9: Long
          _tmpKey_9 = _cursor.getLong(_itemMessageChatId)
          // A missing entry falls back to a new empty list, so list fields of the result are never
          // null. For example, chat id 42 without an entry yields an empty list.
          val _tmp_7: ArrayList<Any>? = _collectionListsByChatId.get(_tmpKey_9)
          _tmpPollOptions = _tmp_7 ?: arrayListOf()
          val _tmpPollVotes: MessageDbEntity?
          val _tmpKey_10: Long
          _tmpKey_10 = _cursor.getLong(_itemMessageQuotedServerId)
          // The quoted message can be null here, either because nothing was filled for this key or
          // because the placeholder was left in place.
          _tmpPollVotes = _collectionQuotedMessagesById.get(_tmpKey_10)
          val _tmpPollPerms: ArrayList<Any>
          // With no stid the key pass made no entry, so an empty list is used directly without a
          // lookup.
          if (!_cursor.isNull(_itemMessageStid)) {
            val _tmpKey_11: String
            _tmpKey_11 = _cursor.getString(_itemMessageStid)
            _tmpPollPerms = _collectionListsByStid.get(_tmpKey_11) ?: arrayListOf()
          } else {
            _tmpPollPerms = arrayListOf()
          }
          val _tmpLinkLabels: ArrayList<Any>
          val _tmpKey_12: Long
          _tmpKey_12 = _cursor.getLong(_itemMessageServerId)
          // The server id and row id lists use the same fallback: the shared list if present,
          // otherwise a new empty one.
          val _tmp_8: ArrayList<Any>? = _collectionListsByServerId.get(_tmpKey_12)
          _tmpLinkLabels = _tmp_8 ?: arrayListOf()
          val _tmpAnswers: ArrayList<Any>
          val _tmpKey_13: Long
          _tmpKey_13 = _cursor.getLong(_itemMessageIdRow)
          val _tmp_9: ArrayList<Any>? = _collectionListsById.get(_tmpKey_13)
          _tmpAnswers = _tmp_9 ?: arrayListOf()
          val _tmpStory: StoryEntity?
          if (!_cursor.isNull(_itemMessageStoryId)) {
            val _tmpKey_14: String
            _tmpKey_14 = _cursor.getString(_itemMessageStoryId)
            _tmpStory = _collectionStoriesById.get(_tmpKey_14)
          } else {
            _tmpStory = null
          }
          val _tmpStoryUser: ChatUserDbEntity?
          if (!_cursor.isNull(_itemMessageStoryUserStid)) {
            val _tmpKey_15: String
            _tmpKey_15 = _cursor.getString(_itemMessageStoryUserStid)
            _tmpStoryUser = _collectionStoryUsersByStid.get(_tmpKey_15)
          } else {
            _tmpStoryUser = null
          }
          // The constructor takes the message entity followed by the eight related values, in the
          // same order they were looked up above.
          _result = MessageDataDbJoin(_tmpDb,_tmpUserBlockStatus,_tmpPollOptions,_tmpPollVotes,_tmpPollPerms,_tmpLinkLabels,_tmpAnswers,_tmpStory,_tmpStoryUser)
        } else {
          _result = null
        }
        // The transaction is marked successful only after the result is fully built. An exception
        // anywhere before this point skips the call, and endTransaction then ends the transaction
        // without committing it.
        MainDao_Impl.getDatabase(__dao_Impl).setTransactionSuccessful()
        return _result
      } finally {
        // This runs on success and on failure alike: the cursor is closed and the statement
        // released before the outer finally ends the transaction.
        _cursor.close()
        _statement.release()
      }
    } finally {
      // Running last, this pairs with beginTransaction even if the query, a column lookup or a
      // fill call throws.
      MainDao_Impl.getDatabase(__dao_Impl).endTransaction()
    }
  }
}
