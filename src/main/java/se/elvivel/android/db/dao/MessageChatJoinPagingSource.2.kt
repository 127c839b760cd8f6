/*
 * Turns the rows of one page cursor into MessageChatJoin items. Each item pairs a MessageDbEntity
 * built from the row's message columns with related objects and lists looked up by key.
 * convertRows walks the cursor twice. The first pass reads only the key columns (chat id, quoted
 * server id, stid, server id) into six keyed collections, and each collection is then handed to
 * one dao method. After a rewind, the second pass builds the entity column by column and reads its
 * related values back from those collections. The dao calls must sit between the two passes,
 * because the second pass only sees what those calls leave behind.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.CursorUtil
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * Hands the query, database and table names straight to LimitOffsetPagingSource, which runs the
 * paged query and passes each page's cursor to convertRows. The dao is kept only so convertRows
 * can call its loaders for related data.
 */
internal class MessageChatJoinPagingSource(
  val dao: MainDao_Impl,
  query: RoomSQLiteQuery,
  database: RoomDatabase,
  vararg tables: String,
) : LimitOffsetPagingSource<MessageChatJoin>(query,
    database, *tables) {
  /**
   * Builds one MessageChatJoin per cursor row. With an empty cursor, both loops do nothing, all
   * six dao methods are still called with empty collections, and an empty list is returned. The
   * first pass starts from wherever the cursor sits on entry. The second pass always starts from
   * the first row because of the rewind between them.
   */
  public override
      fun convertRows(cursor: Cursor): MutableList<MessageChatJoin> {
    // Every column index is computed once from its column name, before either loop, and reused for
    // every row in both passes. The chat id, stid, server id and quoted server id indexes serve
    // both as entity fields and as keys for the related collections.
    val _cursorIndexOfMessageIdRow: Int = CursorUtil.b(cursor, "message_id_row")
    val _cursorIndexOfMessageChatId: Int = CursorUtil.b(cursor, "message_chat_id")
    val _cursorIndexOfMessageChatStId: Int = CursorUtil.b(cursor, "message_chat_st_id")
    val _cursorIndexOfMessageUserId: Int = CursorUtil.b(cursor, "message_user_id")
    val _cursorIndexOfMessageUserInChatId: Int = CursorUtil.b(cursor,
        "message_user_in_chat_id")
    val _cursorIndexOfMessageServerId: Int = CursorUtil.b(cursor, "message_server_id")
    val _cursorIndexOfMessageStid: Int = CursorUtil.b(cursor, "message_stid")
    val _cursorIndexOfMessageClientId: Int = CursorUtil.b(cursor, "message_client_id")
    val _cursorIndexOfMessageRepliedMsgid: Int = CursorUtil.b(cursor,
        "message_replied_msgid")
    val _cursorIndexOfMessageRepliedUsrid: Int = CursorUtil.b(cursor, "message_replied_usrid")
    val _cursorIndexOfMessageRepliedTxt: Int = CursorUtil.b(cursor, "message_replied_txt")
    val _cursorIndexOfMessageRepliedAttid: Int = CursorUtil.b(cursor, "message_replied_attid")
    val _cursorIndexOfMessageRepliedAtturl: Int = CursorUtil.b(cursor, "message_replied_atturl")
    val _cursorIndexOfMessageRepliedAtttype: Int = CursorUtil.b(cursor, "message_replied_atttype")
    val _cursorIndexOfMessageRemindAt: Int = CursorUtil.b(cursor, "message_remind_at")
    val _cursorIndexOfMessageIsFavourite: Int = CursorUtil.b(cursor, "message_is_favourite")
    val _cursorIndexOfMessageIsNotified: Int = CursorUtil.b(cursor, "message_is_notified")
    val _cursorIndexOfMessageSourceClientType: Int = CursorUtil.b(cursor,
        "message_source_client_type")
    val _cursorIndexOfMessageStatus: Int = CursorUtil.b(cursor, "message_status")
    val _cursorIndexOfMessageText: Int = CursorUtil.b(cursor, "message_text")
    val _cursorIndexOfMessageReachText: Int = CursorUtil.b(cursor, "message_reach_text")
    val _cursorIndexOfMessageIsEvent: Int = CursorUtil.b(cursor, "message_is_event")
    val _cursorIndexOfMessageIsFromMe: Int = CursorUtil.b(cursor, "message_is_from_me")
    val _cursorIndexOfMessageTimeReceivedAt: Int = CursorUtil.b(cursor,
        "message_time_received_at")
    val _cursorIndexOfMessageTimeCreatedAt: Int = CursorUtil.b(cursor, "message_time_created_at")
    val _cursorIndexOfMessageAttachmentLocalFile: Int = CursorUtil.b(cursor,
        "message_attachment_local_file")
    val _cursorIndexOfMessageAttachmentLocalTempFile: Int = CursorUtil.b(cursor,
        "message_attachment_local_temp_file")
    val _cursorIndexOfMessageAttachmentMime: Int = CursorUtil.b(cursor,
        "message_attachment_mime")
    val _cursorIndexOfMessageAttachmentType: Int = CursorUtil.b(cursor,
        "message_attachment_type")
    val _cursorIndexOfMessageAttachmentId: Int = CursorUtil.b(cursor, "message_attachment_id")
    val _cursorIndexOfMessageAttachmentUrlFull: Int = CursorUtil.b(cursor,
        "message_attachment_url_full")
    val _cursorIndexOfMessageAttachmentUrlThumb: Int = CursorUtil.b(cursor,
        "message_attachment_url_thumb")
    val _cursorIndexOfMessageAttachmentUrlMiniThumb: Int = CursorUtil.b(cursor,
        "message_attachment_url_mini_thumb")
    val _cursorIndexOfMessageAttachmentUrlMicroThumb: Int = CursorUtil.b(cursor,
        "message_attachment_url_micro_thumb")
    val _cursorIndexOfMessageAttachmentReferenceId: Int = CursorUtil.b(cursor,
        "message_attachment_reference_id")
    val _cursorIndexOfMessageAttachmentDuration: Int = CursorUtil.b(cursor,
        "message_attachment_duration")
    val _cursorIndexOfMessageAttachmentWidth: Int = CursorUtil.b(cursor,
        "message_attachment_width")
    val _cursorIndexOfMessageAttachmentHeight: Int = CursorUtil.b(cursor,
        "message_attachment_height")
    val _cursorIndexOfMessageAttachmentSize: Int = CursorUtil.b(cursor,
        "message_attachment_size")
    val _cursorIndexOfMessageAttachmentVoice: Int = CursorUtil.b(cursor,
        "message_attachment_voice")
    val _cursorIndexOfMessageAttachmentOutgoingQuality: Int = CursorUtil.b(cursor,
        "message_attachment_outgoing_quality")
    val _cursorIndexOfMessageLinkTitle: Int = CursorUtil.b(cursor, "message_link_title")
    val _cursorIndexOfMessageLinkDescription: Int = CursorUtil.b(cursor,
        "message_link_description")
    val _cursorIndexOfMessageLinkType: Int = CursorUtil.b(cursor, "message_link_type")
    val _cursorIndexOfMessageLink: Int = CursorUtil.b(cursor, "message_link")
    val _cursorIndexOfMessageRandom: Int = CursorUtil.b(cursor, "message_random")
    val _cursorIndexOfMessageAttachmentFilename: Int = CursorUtil.b(cursor,
        "message_attachment_filename")
    val _cursorIndexOfMessageEventType: Int = CursorUtil.b(cursor, "message_event_type")
    val _cursorIndexOfMessageEventPerformerUserId: Int = CursorUtil.b(cursor,
        "message_event_performer_user_id")
    val _cursorIndexOfMessageEventTargetUserId: Int = CursorUtil.b(cursor,
        "message_event_target_user_id")
    val _cursorIndexOfMessageEventNewChatAvatarId: Int = CursorUtil.b(cursor,
        "message_event_new_chat_avatar_id")
    val _cursorIndexOfMessageEventOldUsername: Int = CursorUtil.b(cursor,
        "message_event_old_username")
    val _cursorIndexOfMessageEventNewUsername: Int = CursorUtil.b(cursor,
        "message_event_new_username")
    val _cursorIndexOfMessageEventNewChatName: Int = CursorUtil.b(cursor,
        "message_event_new_chat_name")
    val _cursorIndexOfMessageEventNewChatDescription: Int = CursorUtil.b(cursor,
        "message_event_new_chat_description")
    val _cursorIndexOfMessageEventContent: Int = CursorUtil.b(cursor, "message_event_content")
    val _cursorIndexOfMessageEventPerformerUserNickname: Int = CursorUtil.b(cursor,
        "message_event_performer_user_nickname")
    val _cursorIndexOfMessageEventTargetUserNickname: Int = CursorUtil.b(cursor,
        "message_event_target_user_nickname")
    val _cursorIndexOfMessageQuotedServerId: Int = CursorUtil.b(cursor,
        "message_quoted_server_id")
    val _cursorIndexOfMessagePinned: Int = CursorUtil.b(cursor, "message_pinned")
    val _cursorIndexOfMessagePinnedBy: Int = CursorUtil.b(cursor, "message_pinned_by")
    val _cursorIndexOfMessagePinnedAt: Int = CursorUtil.b(cursor, "message_pinned_at")
    val _cursorIndexOfMessageAudioTitle: Int = CursorUtil.b(cursor, "message_audio_title")
    val _cursorIndexOfMessageAudioGenre: Int = CursorUtil.b(cursor, "message_audio_genre")
    val _cursorIndexOfMessageAudioAlbum: Int = CursorUtil.b(cursor, "message_audio_album")
    val _cursorIndexOfMessageAudioArtist: Int = CursorUtil.b(cursor, "message_audio_artist")
    val _cursorIndexOfMessageLocationLatitude: Int = CursorUtil.b(cursor,
        "message_location_latitude")
    val _cursorIndexOfMessageLocationLongitude: Int = CursorUtil.b(cursor,
        "message_location_longitude")
    val _cursorIndexOfMessageGroupCommentsId: Int = CursorUtil.b(cursor,
        "message_group_comments_id")
    val _cursorIndexOfMessageGroupCommentsStId: Int = CursorUtil.b(cursor,
        "message_group_comments_st_id")
    val _cursorIndexOfMessageCommentsCount: Int = CursorUtil.b(cursor,
        "message_comments_count")
    val _cursorIndexOfMessageAnnouncementStId: Int = CursorUtil.b(cursor,
        "message_announcement_st_id")
    val _cursorIndexOfMessageChannelStId: Int = CursorUtil.b(cursor, "message_channel_st_id")
    val _cursorIndexOfMessageStoryActiveTill: Int = CursorUtil.b(cursor,
        "message_story_active_till")
    val _cursorIndexOfMessageStoryUserStid: Int = CursorUtil.b(cursor,
        "message_story_user_stid")
    val _cursorIndexOfMessageStoryId: Int = CursorUtil.b(cursor, "message_story_id")
    val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(cursor,
        "attachment_text_fallback")
    val _cursorIndexOfMessageShowInConversation: Int = CursorUtil.b(cursor,
        "message_show_in_conversation")
    val _cursorIndexOfMessageActionFor: Int = CursorUtil.b(cursor, "message_action_for")
    // Chat entities keyed by message_chat_id. The value type is nullable, and the second pass
    // casts what it reads back to ChatDbEntity?, so a message can end up with no chat.
    val _collectionChatId: LongSparseArray<ChatDbEntity?> =
        LongSparseArray<ChatDbEntity?>()
    // Lists keyed by message_chat_id and handed to populateUserBlockStatusByChatId; messages from
    // the same chat share one key.
    val _collectionUserBlockStatus: LongSparseArray<kotlin.collections.MutableList<Any>?> =
        LongSparseArray<kotlin.collections.MutableList<Any>?>()
    // Lists also keyed by message_chat_id and handed to loadDlrsByChatId.
    val _collectionDlrList: LongSparseArray<kotlin.collections.MutableList<Any>?> =
        LongSparseArray<kotlin.collections.MutableList<Any>?>()
    // Despite its name, this holds at most one MessageDbEntity per key and is keyed by
    // message_quoted_server_id, not by any mention column. loadMessagesByServerIds receives it.
    val _collectionMentions: LongSparseArray<MessageDbEntity?> =
        LongSparseArray<MessageDbEntity?>()
    // Keyed by the String message_stid, so an ArrayMap is used here, since a LongSparseArray only
    // takes long keys. loadReactionsForMessages receives it.
    val _collectionReactionsWithTopics: ArrayMap<String, kotlin.collections.MutableList<Any>?> =
        ArrayMap<String, kotlin.collections.MutableList<Any>?>()
    // Lists keyed by the message's own message_server_id and passed to loadMentionsByServerIds, so
    // this poll-named collection goes with the mention-named loader.
    val _collectionOldMesForPoll: LongSparseArray<kotlin.collections.MutableList<Any>?> =
        LongSparseArray<kotlin.collections.MutableList<Any>?>()
    // First pass: only key columns are read and no entities are built, so each dao loader is
    // called once per page with all the keys rather than once per row.
    while (cursor.moveToNext()) {
      val _tmpKey: Long = cursor.getLong(_cursorIndexOfMessageChatId)
      // The chat key is passed with a null value on every row with no prior check, unlike the
      // three list-valued collections, which test the current value first.
      _collectionChatId.l(_tmpKey, null)
      val _tmpKey_1: Long = cursor.getLong(_cursorIndexOfMessageChatId)
      // A new empty list is created for this chat id only when the check on it comes back null.
      if (_collectionUserBlockStatus.h(_tmpKey_1, null) == null) {
        _collectionUserBlockStatus.l(_tmpKey_1, mutableListOf())
      }
      val _tmpKey_2: Long = cursor.getLong(_cursorIndexOfMessageChatId)
      if (_collectionDlrList.h(_tmpKey_2, null) == null) {
        _collectionDlrList.l(_tmpKey_2, mutableListOf())
      }
      // The quoted-message key comes from message_quoted_server_id, read with getLong and no
      // isNull check, so every row contributes a key here.
      val _tmpKey_3: Long = cursor.getLong(_cursorIndexOfMessageQuotedServerId)
      _collectionMentions.l(_tmpKey_3, null)
      // A row whose message_stid is NULL contributes no reactions key. In the second pass, such a
      // row skips the lookup and gets an empty reactions list.
      if (!cursor.isNull(_cursorIndexOfMessageStid)) {
        val _tmpKey_4: String = cursor.getString(_cursorIndexOfMessageStid)
        // getOrDefault is given a null default, so both an absent stid and one mapped to null lead
        // to a new empty list, while an existing list is kept.
        if (_collectionReactionsWithTopics.getOrDefault(_tmpKey_4, null) == null) {
          _collectionReactionsWithTopics.put(_tmpKey_4, mutableListOf())
        }
      }
      // This last collection is keyed by the message's own server id, not by the chat id or the
      // quoted id.
      val _tmpKey_5: Long = cursor.getLong(_cursorIndexOfMessageServerId)
      if (_collectionOldMesForPoll.h(_tmpKey_5, null) == null) {
        _collectionOldMesForPoll.l(_tmpKey_5, mutableListOf())
      }
    }
    // Rewinds to before the first row so the second loop's first moveToNext lands on row 0.
    // Without it, the cursor would stay past the last row and the returned list would be empty.
    cursor.moveToPosition(-1)
    // The six loaders run only after all keys from this page are gathered and before any item is
    // built. Each call receives a different collection, and the second pass reads the collections
    // as these calls leave them.
    dao.fillChatEntities(_collectionChatId)
    dao.populateUserBlockStatusByChatId(_collectionUserBlockStatus)
    dao.loadDlrsByChatId(_collectionDlrList)
    // The collection keyed by quoted server id goes to loadMessagesByServerIds, while the one
    // keyed by the row's own server id goes to loadMentionsByServerIds below. Swapping these
    // arguments would key each loader's input by the wrong id.
    dao.loadMessagesByServerIds(_collectionMentions)
    dao.loadReactionsForMessages(_collectionReactionsWithTopics)
    dao.loadMentionsByServerIds(_collectionOldMesForPoll)
    // Sized to the cursor's row count, since exactly one item is added per row.
    val _result: MutableList<MessageChatJoin> =
        ArrayList<MessageChatJoin>(cursor.count)
    // Second pass: one MessageDbEntity and one MessageChatJoin per row, re-reading the same key
    // columns to look up the related values.
    while (cursor.moveToNext()) {
      val _item: MessageChatJoin
      val _tmpx: MessageDbEntity
      // A fresh entity per row, filled field by field in column order; every indexed column is
      // assigned to it somewhere below.
      _tmpx = MessageDbEntity()
      val _tmpMessageIdRow: Long
      // Non-null columns such as this id are read with getLong directly, with no isNull check.
      _tmpMessageIdRow = cursor.getLong(_cursorIndexOfMessageIdRow)
      _tmpx.a = _tmpMessageIdRow
      val _tmpMessageChatId: Long
      _tmpMessageChatId = cursor.getLong(_cursorIndexOfMessageChatId)
      _tmpx.b = _tmpMessageChatId
      // Nullable text columns test isNull first, so a SQL NULL becomes a Kotlin null instead of
      // being read through getString. The same pattern repeats for each String? column below.
      val _tmpMessageChatStId: String?
      if (cursor.isNull(_cursorIndexOfMessageChatStId)) {
        _tmpMessageChatStId = null
      } else {
        _tmpMessageChatStId = cursor.getString(_cursorIndexOfMessageChatStId)
      }
      _tmpx.c = _tmpMessageChatStId
      val _tmpMessageUserId: Long
      _tmpMessageUserId = cursor.getLong(_cursorIndexOfMessageUserId)
      _tmpx.d = _tmpMessageUserId
      val _tmpMessageUserInChatId: String?
      if (cursor.isNull(_cursorIndexOfMessageUserInChatId)) {
        _tmpMessageUserInChatId = null
      } else {
        _tmpMessageUserInChatId = cursor.getString(_cursorIndexOfMessageUserInChatId)
      }
      _tmpx.e = _tmpMessageUserInChatId
      val _tmpMessageServerId: Long
      _tmpMessageServerId = cursor.getLong(_cursorIndexOfMessageServerId)
      _tmpx.f = _tmpMessageServerId
      val _tmpMessageStid: String?
      if (cursor.isNull(_cursorIndexOfMessageStid)) {
        _tmpMessageStid = null
      } else {
        _tmpMessageStid = cursor.getString(_cursorIndexOfMessageStid)
      }
      _tmpx.g = _tmpMessageStid
      val _tmpMessageClientId: Long
      // Client id and both reply ids are plain Long columns with no null handling.
      _tmpMessageClientId = cursor.getLong(_cursorIndexOfMessageClientId)
      _tmpx.h = _tmpMessageClientId
      val _tmpMessageRepliedMsgid: Long
      _tmpMessageRepliedMsgid = cursor.getLong(_cursorIndexOfMessageRepliedMsgid)
      _tmpx.i = _tmpMessageRepliedMsgid
      val _tmpMessageRepliedUsrid: Long
      _tmpMessageRepliedUsrid = cursor.getLong(_cursorIndexOfMessageRepliedUsrid)
      _tmpx.j = _tmpMessageRepliedUsrid
      val _tmpMessageRepliedTxt: String?
      if (cursor.isNull(_cursorIndexOfMessageRepliedTxt)) {
        _tmpMessageRepliedTxt = null
      } else {
        _tmpMessageRepliedTxt = cursor.getString(_cursorIndexOfMessageRepliedTxt)
      }
      _tmpx.k = _tmpMessageRepliedTxt
      val _tmpMessageRepliedAttid: String?
      if (cursor.isNull(_cursorIndexOfMessageRepliedAttid)) {
        _tmpMessageRepliedAttid = null
      } else {
        _tmpMessageRepliedAttid = cursor.getString(_cursorIndexOfMessageRepliedAttid)
      }
      _tmpx.l = _tmpMessageRepliedAttid
      val _tmpMessageRepliedAtturl: String?
      if (cursor.isNull(_cursorIndexOfMessageRepliedAtturl)) {
        _tmpMessageRepliedAtturl = null
      } else {
        _tmpMessageRepliedAtturl = cursor.getString(_cursorIndexOfMessageRepliedAtturl)
      }
      _tmpx.m = _tmpMessageRepliedAtturl
      val _tmpMessageRepliedAtttype: String?
      if (cursor.isNull(_cursorIndexOfMessageRepliedAtttype)) {
        _tmpMessageRepliedAtttype = null
      } else {
        _tmpMessageRepliedAtttype = cursor.getString(_cursorIndexOfMessageRepliedAtttype)
      }
      _tmpx.n = _tmpMessageRepliedAtttype
      val _tmpMessageRemindAt: Long
      // Read as a raw Long with no conversion to a date type, unlike message_story_active_till
      // further down.
      _tmpMessageRemindAt = cursor.getLong(_cursorIndexOfMessageRemindAt)
      _tmpx.o = _tmpMessageRemindAt
      val _tmp: Int
      // Flag columns arrive as integers and become Boolean by comparison with zero: 0 gives false,
      // 1 gives true, and any other nonzero value such as 2 also gives true. The same rule covers
      // is_event, is_from_me, attachment_voice, pinned and show_in_conversation.
      _tmp = cursor.getInt(_cursorIndexOfMessageIsFavourite)
      val _tmpMessageIsFavourite: Boolean
      _tmpMessageIsFavourite = _tmp != 0
      _tmpx.p = _tmpMessageIsFavourite
      val _tmpMessageIsNotified: Long
      // Unlike the flag columns, message_is_notified is kept as a Long with no conversion to
      // Boolean.
      _tmpMessageIsNotified = cursor.getLong(_cursorIndexOfMessageIsNotified)
      _tmpx.q = _tmpMessageIsNotified
      val _tmpMessageSourceClientType: Int
      // Client type and status are stored as the raw Int values from their columns, with no
      // mapping.
      _tmpMessageSourceClientType = cursor.getInt(_cursorIndexOfMessageSourceClientType)
      _tmpx.r = _tmpMessageSourceClientType
      val _tmpMessageStatus: Int
      _tmpMessageStatus = cursor.getInt(_cursorIndexOfMessageStatus)
      _tmpx.s = _tmpMessageStatus
      val _tmpMessageText: String?
      if (cursor.isNull(_cursorIndexOfMessageText)) {
        _tmpMessageText = null
      } else {
        _tmpMessageText = cursor.getString(_cursorIndexOfMessageText)
      }
      _tmpx.t = _tmpMessageText
      val _tmpMessageReachText: String?
      if (cursor.isNull(_cursorIndexOfMessageReachText)) {
        _tmpMessageReachText = null
      } else {
        _tmpMessageReachText = cursor.getString(_cursorIndexOfMessageReachText)
      }
      _tmpx.u = _tmpMessageReachText
      val _tmp_1: Int
      _tmp_1 = cursor.getInt(_cursorIndexOfMessageIsEvent)
      val _tmpMessageIsEvent: Boolean
      _tmpMessageIsEvent = _tmp_1 != 0
      _tmpx.v = _tmpMessageIsEvent
      val _tmp_2: Int
      _tmp_2 = cursor.getInt(_cursorIndexOfMessageIsFromMe)
      val _tmpMessageIsFromMe: Boolean
      _tmpMessageIsFromMe = _tmp_2 != 0
      _tmpx.w = _tmpMessageIsFromMe
      val _tmpMessageTimeReceivedAt: Long
      // Both timestamps are raw Long values, copied as they are.
      _tmpMessageTimeReceivedAt = cursor.getLong(_cursorIndexOfMessageTimeReceivedAt)
      _tmpx.x = _tmpMessageTimeReceivedAt
      val _tmpMessageTimeCreatedAt: Long
      _tmpMessageTimeCreatedAt = cursor.getLong(_cursorIndexOfMessageTimeCreatedAt)
      _tmpx.y = _tmpMessageTimeCreatedAt
      val _tmpMessageAttachmentLocalFile: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentLocalFile)) {
        _tmpMessageAttachmentLocalFile = null
      } else {
        _tmpMessageAttachmentLocalFile =
            cursor.getString(_cursorIndexOfMessageAttachmentLocalFile)
      }
      _tmpx.z = _tmpMessageAttachmentLocalFile
      val _tmpMessageAttachmentLocalTempFile: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentLocalTempFile)) {
        _tmpMessageAttachmentLocalTempFile = null
      } else {
        _tmpMessageAttachmentLocalTempFile =
            cursor.getString(_cursorIndexOfMessageAttachmentLocalTempFile)
      }
      _tmpx.A = _tmpMessageAttachmentLocalTempFile
      val _tmpMessageAttachmentMime: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentMime)) {
        _tmpMessageAttachmentMime = null
      } else {
        _tmpMessageAttachmentMime = cursor.getString(_cursorIndexOfMessageAttachmentMime)
      }
      _tmpx.B = _tmpMessageAttachmentMime
      val _tmpMessageAttachmentType: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentType)) {
        _tmpMessageAttachmentType = null
      } else {
        _tmpMessageAttachmentType = cursor.getString(_cursorIndexOfMessageAttachmentType)
      }
      _tmpx.C = _tmpMessageAttachmentType
      val _tmpMessageAttachmentId: Long
      // Attachment id, reference id, duration and size are Longs, while width, height and outgoing
      // quality are Ints, each read with the matching cursor getter.
      _tmpMessageAttachmentId = cursor.getLong(_cursorIndexOfMessageAttachmentId)
      _tmpx.D = _tmpMessageAttachmentId
      val _tmpMessageAttachmentUrlFull: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlFull)) {
        _tmpMessageAttachmentUrlFull = null
      } else {
        _tmpMessageAttachmentUrlFull =
            cursor.getString(_cursorIndexOfMessageAttachmentUrlFull)
      }
      _tmpx.E = _tmpMessageAttachmentUrlFull
      val _tmpMessageAttachmentUrlThumb: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlThumb)) {
        _tmpMessageAttachmentUrlThumb = null
      } else {
        _tmpMessageAttachmentUrlThumb =
            cursor.getString(_cursorIndexOfMessageAttachmentUrlThumb)
      }
      _tmpx.F = _tmpMessageAttachmentUrlThumb
      val _tmpMessageAttachmentUrlMiniThumb: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlMiniThumb)) {
        _tmpMessageAttachmentUrlMiniThumb = null
      } else {
        _tmpMessageAttachmentUrlMiniThumb =
            cursor.getString(_cursorIndexOfMessageAttachmentUrlMiniThumb)
      }
      _tmpx.G = _tmpMessageAttachmentUrlMiniThumb
      val _tmpMessageAttachmentUrlMicroThumb: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentUrlMicroThumb)) {
        _tmpMessageAttachmentUrlMicroThumb = null
      } else {
        _tmpMessageAttachmentUrlMicroThumb =
            cursor.getString(_cursorIndexOfMessageAttachmentUrlMicroThumb)
      }
      _tmpx.H = _tmpMessageAttachmentUrlMicroThumb
      val _tmpMessageAttachmentReferenceId: Long
      _tmpMessageAttachmentReferenceId =
          cursor.getLong(_cursorIndexOfMessageAttachmentReferenceId)
      _tmpx.I = _tmpMessageAttachmentReferenceId
      val _tmpMessageAttachmentDuration: Long
      _tmpMessageAttachmentDuration = cursor.getLong(_cursorIndexOfMessageAttachmentDuration)
      _tmpx.J = _tmpMessageAttachmentDuration
      val _tmpMessageAttachmentWidth: Int
      _tmpMessageAttachmentWidth = cursor.getInt(_cursorIndexOfMessageAttachmentWidth)
      _tmpx.K = _tmpMessageAttachmentWidth
      val _tmpMessageAttachmentHeight: Int
      _tmpMessageAttachmentHeight = cursor.getInt(_cursorIndexOfMessageAttachmentHeight)
      _tmpx.L = _tmpMessageAttachmentHeight
      val _tmpMessageAttachmentSize: Long
      _tmpMessageAttachmentSize = cursor.getLong(_cursorIndexOfMessageAttachmentSize)
      _tmpx.M = _tmpMessageAttachmentSize
      val _tmp_3: Int
      _tmp_3 = cursor.getInt(_cursorIndexOfMessageAttachmentVoice)
      val _tmpMessageAttachmentVoice: Boolean
      _tmpMessageAttachmentVoice = _tmp_3 != 0
      _tmpx.N = _tmpMessageAttachmentVoice
      val _tmpMessageAttachmentOutgoingQuality: Int
      _tmpMessageAttachmentOutgoingQuality =
          cursor.getInt(_cursorIndexOfMessageAttachmentOutgoingQuality)
      _tmpx.O = _tmpMessageAttachmentOutgoingQuality
      val _tmpMessageLinkTitle: String?
      if (cursor.isNull(_cursorIndexOfMessageLinkTitle)) {
        _tmpMessageLinkTitle = null
      } else {
        _tmpMessageLinkTitle = cursor.getString(_cursorIndexOfMessageLinkTitle)
      }
      _tmpx.P = _tmpMessageLinkTitle
      val _tmpMessageLinkDescription: String?
      if (cursor.isNull(_cursorIndexOfMessageLinkDescription)) {
        _tmpMessageLinkDescription = null
      } else {
        _tmpMessageLinkDescription = cursor.getString(_cursorIndexOfMessageLinkDescription)
      }
      _tmpx.Q = _tmpMessageLinkDescription
      val _tmpMessageLinkType: String?
      if (cursor.isNull(_cursorIndexOfMessageLinkType)) {
        _tmpMessageLinkType = null
      } else {
        _tmpMessageLinkType = cursor.getString(_cursorIndexOfMessageLinkType)
      }
      _tmpx.R = _tmpMessageLinkType
      val _tmpMessageLink: String?
      if (cursor.isNull(_cursorIndexOfMessageLink)) {
        _tmpMessageLink = null
      } else {
        _tmpMessageLink = cursor.getString(_cursorIndexOfMessageLink)
      }
      _tmpx.S = _tmpMessageLink
      val _tmpMessageRandom: String?
      if (cursor.isNull(_cursorIndexOfMessageRandom)) {
        _tmpMessageRandom = null
      } else {
        _tmpMessageRandom = cursor.getString(_cursorIndexOfMessageRandom)
      }
      _tmpx.T = _tmpMessageRandom
      val _tmpMessageAttachmentFilename: String?
      if (cursor.isNull(_cursorIndexOfMessageAttachmentFilename)) {
        _tmpMessageAttachmentFilename = null
      } else {
        _tmpMessageAttachmentFilename = cursor.getString(_cursorIndexOfMessageAttachmentFilename)
      }
      _tmpx.U = _tmpMessageAttachmentFilename
      val _tmpMessageEventType: String?
      if (cursor.isNull(_cursorIndexOfMessageEventType)) {
        _tmpMessageEventType = null
      } else {
        _tmpMessageEventType = cursor.getString(_cursorIndexOfMessageEventType)
      }
      _tmpx.V = _tmpMessageEventType
      val _tmpMessageEventPerformerUserId: Long
      _tmpMessageEventPerformerUserId =
          cursor.getLong(_cursorIndexOfMessageEventPerformerUserId)
      // Event user ids and the new avatar id are plain Longs, read even for rows that are not
      // events; the is_event flag gates no column here.
      _tmpx.W = _tmpMessageEventPerformerUserId
      val _tmpMessageEventTargetUserId: Long
      _tmpMessageEventTargetUserId = cursor.getLong(_cursorIndexOfMessageEventTargetUserId)
      _tmpx.X = _tmpMessageEventTargetUserId
      val _tmpMessageEventNewChatAvatarId: Long
      _tmpMessageEventNewChatAvatarId =
          cursor.getLong(_cursorIndexOfMessageEventNewChatAvatarId)
      _tmpx.Y = _tmpMessageEventNewChatAvatarId
      val _tmpMessageEventOldUsername: String?
      if (cursor.isNull(_cursorIndexOfMessageEventOldUsername)) {
        _tmpMessageEventOldUsername = null
      } else {
        _tmpMessageEventOldUsername = cursor.getString(_cursorIndexOfMessageEventOldUsername)
      }
      _tmpx.Z = _tmpMessageEventOldUsername
      val _tmpMessageEventNewUsername: String?
      if (cursor.isNull(_cursorIndexOfMessageEventNewUsername)) {
        _tmpMessageEventNewUsername = null
      } else {
        _tmpMessageEventNewUsername = cursor.getString(_cursorIndexOfMessageEventNewUsername)
      }
      _tmpx.a0 = _tmpMessageEventNewUsername
      val _tmpMessageEventNewChatName: String?
      if (cursor.isNull(_cursorIndexOfMessageEventNewChatName)) {
        _tmpMessageEventNewChatName = null
      } else {
        _tmpMessageEventNewChatName = cursor.getString(_cursorIndexOfMessageEventNewChatName)
      }
      _tmpx.b0 = _tmpMessageEventNewChatName
      val _tmpMessageEventNewChatDescription: String?
      if (cursor.isNull(_cursorIndexOfMessageEventNewChatDescription)) {
        _tmpMessageEventNewChatDescription = null
      } else {
        _tmpMessageEventNewChatDescription =
            cursor.getString(_cursorIndexOfMessageEventNewChatDescription)
      }
      _tmpx.c0 = _tmpMessageEventNewChatDescription
      val _tmpMessageEventContent: String?
      if (cursor.isNull(_cursorIndexOfMessageEventContent)) {
        _tmpMessageEventContent = null
      } else {
        _tmpMessageEventContent = cursor.getString(_cursorIndexOfMessageEventContent)
      }
      _tmpx.d0 = _tmpMessageEventContent
      val _tmpMessageEventPerformerUserNickname: String?
      if (cursor.isNull(_cursorIndexOfMessageEventPerformerUserNickname)) {
        _tmpMessageEventPerformerUserNickname = null
      } else {
        _tmpMessageEventPerformerUserNickname =
            cursor.getString(_cursorIndexOfMessageEventPerformerUserNickname)
      }
      _tmpx.e0 = _tmpMessageEventPerformerUserNickname
      val _tmpMessageEventTargetUserNickname: String?
      if (cursor.isNull(_cursorIndexOfMessageEventTargetUserNickname)) {
        _tmpMessageEventTargetUserNickname = null
      } else {
        _tmpMessageEventTargetUserNickname =
            cursor.getString(_cursorIndexOfMessageEventTargetUserNickname)
      }
      _tmpx.f0 = _tmpMessageEventTargetUserNickname
      val _tmpMessageQuotedServerId: Long
      _tmpMessageQuotedServerId = cursor.getLong(_cursorIndexOfMessageQuotedServerId)
      // The quoted server id is stored on the entity and read again later as the key for the
      // quoted-message lookup.
      _tmpx.g0 = _tmpMessageQuotedServerId
      val _tmp_4: Int
      _tmp_4 = cursor.getInt(_cursorIndexOfMessagePinned)
      val _tmpMessagePinned: Boolean
      _tmpMessagePinned = _tmp_4 != 0
      _tmpx.h0 = _tmpMessagePinned
      val _tmpMessagePinnedBy: Long
      // Pinned-by and pinned-at are raw Longs, read whether or not the pinned flag is set.
      _tmpMessagePinnedBy = cursor.getLong(_cursorIndexOfMessagePinnedBy)
      _tmpx.i0 = _tmpMessagePinnedBy
      val _tmpMessagePinnedAt: Long
      _tmpMessagePinnedAt = cursor.getLong(_cursorIndexOfMessagePinnedAt)
      _tmpx.j0 = _tmpMessagePinnedAt
      val _tmpMessageAudioTitle: String?
      if (cursor.isNull(_cursorIndexOfMessageAudioTitle)) {
        _tmpMessageAudioTitle = null
      } else {
        _tmpMessageAudioTitle = cursor.getString(_cursorIndexOfMessageAudioTitle)
      }
      _tmpx.k0 = _tmpMessageAudioTitle
      val _tmpMessageAudioGenre: String?
      if (cursor.isNull(_cursorIndexOfMessageAudioGenre)) {
        _tmpMessageAudioGenre = null
      } else {
        _tmpMessageAudioGenre = cursor.getString(_cursorIndexOfMessageAudioGenre)
      }
      _tmpx.l0 = _tmpMessageAudioGenre
      val _tmpMessageAudioAlbum: String?
      if (cursor.isNull(_cursorIndexOfMessageAudioAlbum)) {
        _tmpMessageAudioAlbum = null
      } else {
        _tmpMessageAudioAlbum = cursor.getString(_cursorIndexOfMessageAudioAlbum)
      }
      _tmpx.m0 = _tmpMessageAudioAlbum
      val _tmpMessageAudioArtist: String?
      if (cursor.isNull(_cursorIndexOfMessageAudioArtist)) {
        _tmpMessageAudioArtist = null
      } else {
        _tmpMessageAudioArtist = cursor.getString(_cursorIndexOfMessageAudioArtist)
      }
      _tmpx.n0 = _tmpMessageAudioArtist
      val _tmpMessageLocationLatitude: Double
      // Coordinates are read with getDouble and no isNull check, so the entity always receives a
      // non-null Double.
      _tmpMessageLocationLatitude = cursor.getDouble(_cursorIndexOfMessageLocationLatitude)
      _tmpx.o0 = _tmpMessageLocationLatitude
      val _tmpMessageLocationLongitude: Double
      _tmpMessageLocationLongitude = cursor.getDouble(_cursorIndexOfMessageLocationLongitude)
      _tmpx.p0 = _tmpMessageLocationLongitude
      // Unlike the other Long columns, group comments id and comments count are Long?, and a SQL
      // NULL in them becomes null.
      val _tmpMessageGroupCommentsId: Long?
      if (cursor.isNull(_cursorIndexOfMessageGroupCommentsId)) {
        _tmpMessageGroupCommentsId = null
      } else {
        _tmpMessageGroupCommentsId = cursor.getLong(_cursorIndexOfMessageGroupCommentsId)
      }
      _tmpx.q0 = _tmpMessageGroupCommentsId
      val _tmpMessageGroupCommentsStId: String?
      if (cursor.isNull(_cursorIndexOfMessageGroupCommentsStId)) {
        _tmpMessageGroupCommentsStId = null
      } else {
        _tmpMessageGroupCommentsStId = cursor.getString(_cursorIndexOfMessageGroupCommentsStId)
      }
      _tmpx.r0 = _tmpMessageGroupCommentsStId
      val _tmpMessageCommentsCount: Long?
      if (cursor.isNull(_cursorIndexOfMessageCommentsCount)) {
        _tmpMessageCommentsCount = null
      } else {
        _tmpMessageCommentsCount = cursor.getLong(_cursorIndexOfMessageCommentsCount)
      }
      _tmpx.s0 = _tmpMessageCommentsCount
      val _tmpMessageAnnouncementStId: String?
      if (cursor.isNull(_cursorIndexOfMessageAnnouncementStId)) {
        _tmpMessageAnnouncementStId = null
      } else {
        _tmpMessageAnnouncementStId = cursor.getString(_cursorIndexOfMessageAnnouncementStId)
      }
      _tmpx.t0 = _tmpMessageAnnouncementStId
      val _tmpMessageChannelStId: String?
      if (cursor.isNull(_cursorIndexOfMessageChannelStId)) {
        _tmpMessageChannelStId = null
      } else {
        _tmpMessageChannelStId = cursor.getString(_cursorIndexOfMessageChannelStId)
      }
      _tmpx.u0 = _tmpMessageChannelStId
      val _tmpMessageStoryActiveTill: Long?
      if (cursor.isNull(_cursorIndexOfMessageStoryActiveTill)) {
        _tmpMessageStoryActiveTill = null
      } else {
        _tmpMessageStoryActiveTill = cursor.getLong(_cursorIndexOfMessageStoryActiveTill)
      }
      // The nullable millisecond value, null included, goes straight to
      // DateTimeConverter.fromMillis, and its result is what the entity stores. This is the only
      // column in the row that passes through a converter.
      val _tmp_5 = DateTimeConverter.fromMillis(_tmpMessageStoryActiveTill)
      _tmpx.v0 = _tmp_5
      val _tmpMessageStoryUserStid: String?
      if (cursor.isNull(_cursorIndexOfMessageStoryUserStid)) {
        _tmpMessageStoryUserStid = null
      } else {
        _tmpMessageStoryUserStid = cursor.getString(_cursorIndexOfMessageStoryUserStid)
      }
      _tmpx.w0 = _tmpMessageStoryUserStid
      val _tmpMessageStoryId: String?
      if (cursor.isNull(_cursorIndexOfMessageStoryId)) {
        _tmpMessageStoryId = null
      } else {
        _tmpMessageStoryId = cursor.getString(_cursorIndexOfMessageStoryId)
      }
      _tmpx.x0 = _tmpMessageStoryId
      // attachment_text_fallback has no message_ prefix in the query, yet it is copied into the
      // message entity like the others.
      val _tmpAttachmentTextFallback: String?
      if (cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
        _tmpAttachmentTextFallback = null
      } else {
        _tmpAttachmentTextFallback = cursor.getString(_cursorIndexOfAttachmentTextFallback)
      }
      _tmpx.y0 = _tmpAttachmentTextFallback
      val _tmp_6: Int
      _tmp_6 = cursor.getInt(_cursorIndexOfMessageShowInConversation)
      val _tmpMessageShowInConversation: Boolean
      _tmpMessageShowInConversation = _tmp_6 != 0
      _tmpx.z0 = _tmpMessageShowInConversation
      val _tmpMessageActionFor: String?
      if (cursor.isNull(_cursorIndexOfMessageActionFor)) {
        _tmpMessageActionFor = null
      } else {
        _tmpMessageActionFor = cursor.getString(_cursorIndexOfMessageActionFor)
      }
      _tmpx.A0 = _tmpMessageActionFor
      val _tmpChat: ChatDbEntity?
      val _tmpKey_6: Long
      // Related values start here. The chat id is read again from the row and used as the key into
      // the chat collection with a null default, and the result is cast to ChatDbEntity?, so the
      // chat may be null.
      _tmpKey_6 = cursor.getLong(_cursorIndexOfMessageChatId)
      _tmpChat = _collectionChatId.h(_tmpKey_6,
          null) as ChatDbEntity?
      val _tmpUserBlockStatus: kotlin.collections.MutableList<Any>
      val _tmp_7: kotlin.collections.MutableList<Any>?
      val _tmpKey_7: Long
      // Chat id is re-read for each collection instead of reusing an earlier value; all three
      // reads come from the same column of the same row, so they give the same key.
      _tmpKey_7 = cursor.getLong(_cursorIndexOfMessageChatId)
      _tmp_7 = _collectionUserBlockStatus.h(_tmpKey_7, null)
      // A null from the collection is replaced by a new empty list, so MessageChatJoin never
      // receives a null block-status list.
      if (_tmp_7 == null) {
        _tmpUserBlockStatus = mutableListOf()
      } else {
        _tmpUserBlockStatus = _tmp_7
      }
      val _tmpDlrList: kotlin.collections.MutableList<Any>
      val _tmp_8: kotlin.collections.MutableList<Any>?
      val _tmpKey_8: Long
      _tmpKey_8 = cursor.getLong(_cursorIndexOfMessageChatId)
      _tmp_8 = _collectionDlrList.h(_tmpKey_8, null)
      // Same fallback as above, for the dlr list keyed by chat id.
      if (_tmp_8 == null) {
        _tmpDlrList = mutableListOf()
      } else {
        _tmpDlrList = _tmp_8
      }
      val _tmpChatMsg: MessageDbEntity?
      val _tmpKey_9: Long
      // The quoted message is looked up by message_quoted_server_id and may be null. Besides the
      // chat, it is the only related value passed on as nullable.
      _tmpKey_9 = cursor.getLong(_cursorIndexOfMessageQuotedServerId)
      _tmpChatMsg = _collectionMentions.h(_tmpKey_9,
          null) as MessageDbEntity?
      val _tmpReactionsWithTopics: kotlin.collections.MutableList<Any>
      val _tmp_9: kotlin.collections.MutableList<Any>?
      if (!cursor.isNull(_cursorIndexOfMessageStid)) {
        val _tmpKey_10: String
        _tmpKey_10 = cursor.getString(_cursorIndexOfMessageStid)
        _tmp_9 = _collectionReactionsWithTopics.getOrDefault(_tmpKey_10, null)
      } else {
        _tmp_9 = null
      }
      if (_tmp_9 == null) {
        _tmpReactionsWithTopics = mutableListOf()
      } else {
        _tmpReactionsWithTopics = _tmp_9
      }
      val _tmpOldMesForPoll: kotlin.collections.MutableList<Any>
      val _tmp_10: kotlin.collections.MutableList<Any>?
      val _tmpKey_11: Long
      // Keyed by the message's own server id, the same key this collection received in the first
      // pass.
      _tmpKey_11 = cursor.getLong(_cursorIndexOfMessageServerId)
      _tmp_10 = _collectionOldMesForPoll.h(_tmpKey_11, null)
      if (_tmp_10 == null) {
        _tmpOldMesForPoll = mutableListOf()
      } else {
        _tmpOldMesForPoll = _tmp_10
      }
      // Argument order matters: message entity, chat, user block status, dlr list, quoted message,
      // reactions, then the server-id-keyed list. Because of the fallbacks above, every list
      // argument is non-null.
      _item = MessageChatJoin(_tmpx, _tmpChat, _tmpUserBlockStatus, _tmpDlrList, _tmpChatMsg,
          _tmpReactionsWithTopics, _tmpOldMesForPoll)
      _result.add(_item)
    }
    // Items appear in the same order as the cursor rows.
    return _result
  }
}
