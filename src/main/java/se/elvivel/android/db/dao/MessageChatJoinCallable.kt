/*
 * Loads one message row from the held query and joins it with its chat, chat users, delivery
 * receipts, quoted message, reactions and mentions into a MessageChatJoin, or returns null when
 * the query yields no rows. call() works in three stages over one cursor. First it gathers
 * relation keys from every row into six collections. Next each of the six dao fill methods
 * receives one collection. Last, only the first row is mapped field by field and its related
 * values are read back by the same keys. All of this sits between dao.database.c() and the h() in
 * the outer finally, and the query is released only in finalize.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.DeliveryReceiptDbEntity
import se.elvivel.android.db.entity.MentionDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

internal class MessageChatJoinCallable(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery
) : Callable<MessageChatJoin?> {
  override fun call(): MessageChatJoin? {
    // c() comes before the cursor exists, and its partner h() sits in the outer finally, so h()
    // runs even if opening the cursor or mapping the row throws.
    dao.database.c()
    try {
      // The inner try owns the cursor and closes it before the outer finally reaches h(), so the
      // two cleanups always happen in that order.
      val _cursor: Cursor = DBUtil.c(dao.database, query, true)
      try {
        // Every Int below comes from CursorUtil.b with this cursor and a column name, computed
        // once before any row is read. The mapping further down reads only through these values,
        // so a column renamed in the query must be renamed here too.
        val _cursorIndexOfIdRow: Int = CursorUtil.b(_cursor, "message_id_row")
        // The chat id column is read three separate times per row in the first pass, once for each
        // chat-keyed collection, and three more times in the read-back.
        val _cursorIndexOfChatId: Int = CursorUtil.b(_cursor, "message_chat_id")
        val _cursorIndexOfChatStId: Int = CursorUtil.b(_cursor, "message_chat_st_id")
        val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "message_user_id")
        val _cursorIndexOfUserInChatId: Int = CursorUtil.b(_cursor, "message_user_in_chat_id")
        val _cursorIndexOfServerId: Int = CursorUtil.b(_cursor, "message_server_id")
        // message_stid is the only text key column: it keys the reactions map, and rows where it
        // is NULL take a separate branch in both passes.
        val _cursorIndexOfStid: Int = CursorUtil.b(_cursor, "message_stid")
        val _cursorIndexOfClientId: Int = CursorUtil.b(_cursor, "message_client_id")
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
        val _cursorIndexOfReachText: Int = CursorUtil.b(_cursor, "message_reach_text")
        val _cursorIndexOfIsEvent: Int = CursorUtil.b(_cursor, "message_is_event")
        val _cursorIndexOfIsFromMe: Int = CursorUtil.b(_cursor, "message_is_from_me")
        val _cursorIndexOfTimeReceivedAt: Int = CursorUtil.b(_cursor, "message_time_received_at")
        val _cursorIndexOfTimeCreatedAt: Int = CursorUtil.b(_cursor, "message_time_created_at")
        val _cursorIndexOfAttachmentLocalFile: Int = CursorUtil.b(_cursor,
            "message_attachment_local_file")
        val _cursorIndexOfAttachmentLocalTempFile: Int = CursorUtil.b(_cursor,
            "message_attachment_local_temp_file")
        val _cursorIndexOfAttachmentMime: Int = CursorUtil.b(_cursor, "message_attachment_mime")
        val _cursorIndexOfAttachmentType: Int = CursorUtil.b(_cursor, "message_attachment_type")
        val _cursorIndexOfAttachmentId: Int = CursorUtil.b(_cursor, "message_attachment_id")
        val _cursorIndexOfAttachmentUrlFull: Int = CursorUtil.b(_cursor,
            "message_attachment_url_full")
        val _cursorIndexOfAttachmentUrlThumb: Int = CursorUtil.b(_cursor,
            "message_attachment_url_thumb")
        val _cursorIndexOfAttachmentUrlMiniThumb: Int = CursorUtil.b(_cursor,
            "message_attachment_url_mini_thumb")
        val _cursorIndexOfAttachmentUrlMicroThumb: Int = CursorUtil.b(_cursor,
            "message_attachment_url_micro_thumb")
        val _cursorIndexOfAttachmentReferenceId: Int = CursorUtil.b(_cursor,
            "message_attachment_reference_id")
        val _cursorIndexOfAttachmentDuration: Int = CursorUtil.b(_cursor,
            "message_attachment_duration")
        val _cursorIndexOfAttachmentWidth: Int = CursorUtil.b(_cursor, "message_attachment_width")
        val _cursorIndexOfAttachmentHeight: Int = CursorUtil.b(_cursor, "message_attachment_height")
        val _cursorIndexOfAttachmentSize: Int = CursorUtil.b(_cursor, "message_attachment_size")
        val _cursorIndexOfAttachmentVoice: Int = CursorUtil.b(_cursor, "message_attachment_voice")
        val _cursorIndexOfAttachmentOutgoingQuality: Int = CursorUtil.b(_cursor,
            "message_attachment_outgoing_quality")
        val _cursorIndexOfLinkTitle: Int = CursorUtil.b(_cursor, "message_link_title")
        val _cursorIndexOfLinkDescription: Int = CursorUtil.b(_cursor, "message_link_description")
        val _cursorIndexOfLinkType: Int = CursorUtil.b(_cursor, "message_link_type")
        val _cursorIndexOfLink: Int = CursorUtil.b(_cursor, "message_link")
        val _cursorIndexOfRandom: Int = CursorUtil.b(_cursor, "message_random")
        val _cursorIndexOfAttachmentFilename: Int = CursorUtil.b(_cursor,
            "message_attachment_filename")
        val _cursorIndexOfEventType: Int = CursorUtil.b(_cursor, "message_event_type")
        val _cursorIndexOfEventPerformerUserId: Int = CursorUtil.b(_cursor,
            "message_event_performer_user_id")
        val _cursorIndexOfEventTargetUserId: Int = CursorUtil.b(_cursor,
            "message_event_target_user_id")
        val _cursorIndexOfEventNewChatAvatarId: Int = CursorUtil.b(_cursor,
            "message_event_new_chat_avatar_id")
        val _cursorIndexOfEventOldUsername: Int = CursorUtil.b(_cursor, "message_event_old_username")
        val _cursorIndexOfEventNewUsername: Int = CursorUtil.b(_cursor, "message_event_new_username")
        val _cursorIndexOfEventNewChatName: Int = CursorUtil.b(_cursor, "message_event_new_chat_name")
        val _cursorIndexOfEventNewChatDescription: Int = CursorUtil.b(_cursor,
            "message_event_new_chat_description")
        val _cursorIndexOfEventContent: Int = CursorUtil.b(_cursor, "message_event_content")
        val _cursorIndexOfEventPerformerUserNickname: Int = CursorUtil.b(_cursor,
            "message_event_performer_user_nickname")
        val _cursorIndexOfEventTargetUserNickname: Int = CursorUtil.b(_cursor,
            "message_event_target_user_nickname")
        // message_quoted_server_id and message_server_id are also relation keys, for the quoted
        // message and for mentions, besides being copied onto the entity.
        val _cursorIndexOfQuotedServerId: Int = CursorUtil.b(_cursor, "message_quoted_server_id")
        val _cursorIndexOfPinned: Int = CursorUtil.b(_cursor, "message_pinned")
        val _cursorIndexOfPinnedBy: Int = CursorUtil.b(_cursor, "message_pinned_by")
        val _cursorIndexOfPinnedAt: Int = CursorUtil.b(_cursor, "message_pinned_at")
        val _cursorIndexOfAudioTitle: Int = CursorUtil.b(_cursor, "message_audio_title")
        val _cursorIndexOfAudioGenre: Int = CursorUtil.b(_cursor, "message_audio_genre")
        val _cursorIndexOfAudioAlbum: Int = CursorUtil.b(_cursor, "message_audio_album")
        val _cursorIndexOfAudioArtist: Int = CursorUtil.b(_cursor, "message_audio_artist")
        val _cursorIndexOfLocationLatitude: Int = CursorUtil.b(_cursor,
            "message_location_latitude")
        val _cursorIndexOfLocationLongitude: Int = CursorUtil.b(_cursor,
            "message_location_longitude")
        val _cursorIndexOfGroupCommentsId: Int = CursorUtil.b(_cursor, "message_group_comments_id")
        val _cursorIndexOfGroupCommentsStId: Int = CursorUtil.b(_cursor,
            "message_group_comments_st_id")
        val _cursorIndexOfCommentsCount: Int = CursorUtil.b(_cursor, "message_comments_count")
        val _cursorIndexOfAnnouncementStId: Int = CursorUtil.b(_cursor, "message_announcement_st_id")
        val _cursorIndexOfChannelStId: Int = CursorUtil.b(_cursor, "message_channel_st_id")
        val _cursorIndexOfStoryActiveTill: Int = CursorUtil.b(_cursor, "message_story_active_till")
        val _cursorIndexOfStoryUserStid: Int = CursorUtil.b(_cursor, "message_story_user_stid")
        val _cursorIndexOfStoryId: Int = CursorUtil.b(_cursor, "message_story_id")
        // Unlike its neighbours, this column name has no message_ prefix, so the query must expose
        // it exactly as attachment_text_fallback.
        val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(_cursor,
            "attachment_text_fallback")
        val _cursorIndexOfShowInConversation: Int = CursorUtil.b(_cursor,
            "message_show_in_conversation")
        val _cursorIndexOfActionFor: Int = CursorUtil.b(_cursor, "message_action_for")
        // Gather the relation keys first, then load every related set in bulk
        val _collectionChat: LongSparseArray<ChatDbEntity?> = LongSparseArray<ChatDbEntity?>()
        // Chat users and delivery receipts are keyed by chat id like the chat itself, so several
        // messages in one chat share one key. Quoted messages are keyed by quoted server id,
        // reactions by the stid string and mentions by the message's own server id.
        val _collectionChatUsers: LongSparseArray<ArrayList<ChatUserDbEntity>?> = LongSparseArray<ArrayList<ChatUserDbEntity>?>()
        val _collectionChatDlrs: LongSparseArray<ArrayList<DeliveryReceiptDbEntity>?> = LongSparseArray<ArrayList<DeliveryReceiptDbEntity>?>()
        val _collectionQuotedMessage: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
        // Reactions use an ArrayMap with String keys because stid is read as text, while every
        // other relation key here is a Long.
        val _collectionReactions: ArrayMap<String, ArrayList<ReactionDbEntity>?> = ArrayMap<String, ArrayList<ReactionDbEntity>?>()
        val _collectionMentionUserId: LongSparseArray<ArrayList<MentionDbEntity>?> = LongSparseArray<ArrayList<MentionDbEntity>?>()
        // This pass reads every row of the cursor even though only the first row is mapped later,
        // so the fill calls receive keys from all rows.
        while (_cursor.moveToNext()) {
          val _tmpKey: Long
          _tmpKey = _cursor.getLong(_cursorIndexOfChatId)
          // The chat id goes to l with a null value on every row, with no g test first, unlike the
          // list-valued collections below.
          _collectionChat.l(_tmpKey, null)
          val _tmpKey_1: Long
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfChatId)
          // Because of the g test, l is called with a fresh empty list only when g gives null for
          // this chat id. For example, rows with chat ids 7, 7 and 9 reach l only twice, once for
          // 7 and once for 9.
          if (_collectionChatUsers.g(_tmpKey_1) == null) {
            _collectionChatUsers.l(_tmpKey_1, ArrayList<ChatUserDbEntity>())
          }
          val _tmpKey_2: Long
          _tmpKey_2 = _cursor.getLong(_cursorIndexOfChatId)
          // Delivery receipts follow the same test-then-set pattern as the chat users above, on
          // the same chat id key.
          if (_collectionChatDlrs.g(_tmpKey_2) == null) {
            _collectionChatDlrs.l(_tmpKey_2, ArrayList<DeliveryReceiptDbEntity>())
          }
          val _tmpKey_3: Long
          _tmpKey_3 = _cursor.getLong(_cursorIndexOfQuotedServerId)
          // quoted_server_id is read with getLong and no isNull test, and it always goes to l, so
          // every row contributes a quoted-message key whatever its value.
          _collectionQuotedMessage.l(_tmpKey_3, null)
          // A row whose stid is NULL adds no reaction key at all. For a non-null stid,
          // ArrayMap.put runs only when get finds no list yet, so rows with stids a, NULL and a
          // leave exactly one key, a, with one shared list.
          if (!_cursor.isNull(_cursorIndexOfStid)) {
            val _tmpKey_4: String
            _tmpKey_4 = _cursor.getString(_cursorIndexOfStid)
            if (_collectionReactions.get(_tmpKey_4) == null) {
              _collectionReactions.put(_tmpKey_4, ArrayList<ReactionDbEntity>())
            }
          }
          val _tmpKey_5: Long
          // Mentions are keyed by the message's own server_id rather than by chat id, using the
          // same g test before l.
          _tmpKey_5 = _cursor.getLong(_cursorIndexOfServerId)
          if (_collectionMentionUserId.g(_tmpKey_5) == null) {
            _collectionMentionUserId.l(_tmpKey_5, ArrayList<MentionDbEntity>())
          }
        }
        // This puts the cursor back before its first row. The mapping below then uses moveToFirst,
        // which lands on row 0 from any position.
        _cursor.moveToPosition(-1)
        // The six fill calls each receive one of the key collections built above, in this order,
        // and all of them run before any row is mapped. The read-back further down therefore sees
        // whatever state they leave in those collections.
        dao.fillChats(_collectionChat)
        dao.fillUsers(_collectionChatUsers)
        dao.fillDlrs(_collectionChatDlrs)
        dao.fillQuotedMessages(_collectionQuotedMessage)
        dao.fillReactions(_collectionReactions)
        dao.fillMentions(_collectionMentionUserId)
        // Only the first row becomes the result. With three rows, all three gave keys above but
        // only row 0 is mapped. An empty cursor makes moveToFirst return false, so the result is
        // null.
        val _result: MessageChatJoin?
        if (_cursor.moveToFirst()) {
          // The entity is built empty and then assigned field by field, and every value comes from
          // the first row through the Ints computed above.
          val _tmpMessageDbEntity: MessageDbEntity = MessageDbEntity()
          val _tmpIdRow: Long
          // Long and Int columns such as idRow, chatId, userId and serverId are read without an
          // isNull test, so they cannot come out null. Text columns are checked first, and a NULL
          // becomes null on the entity.
          _tmpIdRow = _cursor.getLong(_cursorIndexOfIdRow)
          _tmpMessageDbEntity.idRow = _tmpIdRow
          val _tmpChatId: Long
          _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
          _tmpMessageDbEntity.chatId = _tmpChatId
          val _tmpChatStId: String?
          if (_cursor.isNull(_cursorIndexOfChatStId)) {
            _tmpChatStId = null
          } else {
            _tmpChatStId = _cursor.getString(_cursorIndexOfChatStId)
          }
          _tmpMessageDbEntity.chatStId = _tmpChatStId
          val _tmpUserId: Long
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
          _tmpMessageDbEntity.userId = _tmpUserId
          val _tmpUserInChatId: String?
          if (_cursor.isNull(_cursorIndexOfUserInChatId)) {
            _tmpUserInChatId = null
          } else {
            _tmpUserInChatId = _cursor.getString(_cursorIndexOfUserInChatId)
          }
          _tmpMessageDbEntity.userInChatId = _tmpUserInChatId
          val _tmpServerId: Long
          _tmpServerId = _cursor.getLong(_cursorIndexOfServerId)
          _tmpMessageDbEntity.serverId = _tmpServerId
          val _tmpStid: String?
          if (_cursor.isNull(_cursorIndexOfStid)) {
            _tmpStid = null
          } else {
            _tmpStid = _cursor.getString(_cursorIndexOfStid)
          }
          _tmpMessageDbEntity.stid = _tmpStid
          val _tmpClientId: Long
          _tmpClientId = _cursor.getLong(_cursorIndexOfClientId)
          _tmpMessageDbEntity.clientId = _tmpClientId
          val _tmpRepliedMsgId: Long
          _tmpRepliedMsgId = _cursor.getLong(_cursorIndexOfRepliedMsgId)
          _tmpMessageDbEntity.repliedMsgId = _tmpRepliedMsgId
          val _tmpRepliedUsrId: Long
          _tmpRepliedUsrId = _cursor.getLong(_cursorIndexOfRepliedUsrId)
          _tmpMessageDbEntity.repliedUsrId = _tmpRepliedUsrId
          // The four replied fields are text and keep NULL as null, while the replied message id
          // and user id above are Longs read without that test.
          val _tmpRepliedTxt: String?
          if (_cursor.isNull(_cursorIndexOfRepliedTxt)) {
            _tmpRepliedTxt = null
          } else {
            _tmpRepliedTxt = _cursor.getString(_cursorIndexOfRepliedTxt)
          }
          _tmpMessageDbEntity.repliedTxt = _tmpRepliedTxt
          val _tmpRepliedAttId: String?
          if (_cursor.isNull(_cursorIndexOfRepliedAttId)) {
            _tmpRepliedAttId = null
          } else {
            _tmpRepliedAttId = _cursor.getString(_cursorIndexOfRepliedAttId)
          }
          _tmpMessageDbEntity.repliedAttId = _tmpRepliedAttId
          val _tmpRepliedAttUrl: String?
          if (_cursor.isNull(_cursorIndexOfRepliedAttUrl)) {
            _tmpRepliedAttUrl = null
          } else {
            _tmpRepliedAttUrl = _cursor.getString(_cursorIndexOfRepliedAttUrl)
          }
          _tmpMessageDbEntity.repliedAttUrl = _tmpRepliedAttUrl
          val _tmpRepliedAttType: String?
          if (_cursor.isNull(_cursorIndexOfRepliedAttType)) {
            _tmpRepliedAttType = null
          } else {
            _tmpRepliedAttType = _cursor.getString(_cursorIndexOfRepliedAttType)
          }
          _tmpMessageDbEntity.repliedAttType = _tmpRepliedAttType
          val _tmpRemindAt: Long
          _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt)
          _tmpMessageDbEntity.remindAt = _tmpRemindAt
          val _tmpIsFavourite: Boolean
          // Boolean fields are read with getInt and set true for any nonzero value, so 1 and -1
          // both give true and only 0 gives false.
          _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0
          _tmpMessageDbEntity.isFavourite = _tmpIsFavourite
          val _tmpIsNotified: Long
          // isNotified is read as a Long rather than turned into a Boolean, so it keeps the full
          // stored number.
          _tmpIsNotified = _cursor.getLong(_cursorIndexOfIsNotified)
          _tmpMessageDbEntity.isNotified = _tmpIsNotified
          val _tmpSourceClientType: Int
          _tmpSourceClientType = _cursor.getInt(_cursorIndexOfSourceClientType)
          _tmpMessageDbEntity.sourceClientType = _tmpSourceClientType
          val _tmpStatus: Int
          // status and sourceClientType are raw Ints copied with no mapping to any other type.
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus)
          _tmpMessageDbEntity.status = _tmpStatus
          // text and reachText are separate columns, each NULL-checked on its own, so either can
          // be null while the other holds text.
          val _tmpText: String?
          if (_cursor.isNull(_cursorIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _cursor.getString(_cursorIndexOfText)
          }
          _tmpMessageDbEntity.text = _tmpText
          val _tmpReachText: String?
          if (_cursor.isNull(_cursorIndexOfReachText)) {
            _tmpReachText = null
          } else {
            _tmpReachText = _cursor.getString(_cursorIndexOfReachText)
          }
          _tmpMessageDbEntity.reachText = _tmpReachText
          val _tmpIsEvent: Boolean
          _tmpIsEvent = _cursor.getInt(_cursorIndexOfIsEvent) != 0
          _tmpMessageDbEntity.isEvent = _tmpIsEvent
          val _tmpIsFromMe: Boolean
          _tmpIsFromMe = _cursor.getInt(_cursorIndexOfIsFromMe) != 0
          _tmpMessageDbEntity.isFromMe = _tmpIsFromMe
          val _tmpTimeReceivedAt: Long
          // Both timestamps are plain Longs with no conversion, unlike storyActiveTill further
          // down.
          _tmpTimeReceivedAt = _cursor.getLong(_cursorIndexOfTimeReceivedAt)
          _tmpMessageDbEntity.timeReceivedAt = _tmpTimeReceivedAt
          val _tmpTimeCreatedAt: Long
          _tmpTimeCreatedAt = _cursor.getLong(_cursorIndexOfTimeCreatedAt)
          _tmpMessageDbEntity.timeCreatedAt = _tmpTimeCreatedAt
          val _tmpAttachmentLocalFile: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
            _tmpAttachmentLocalFile = null
          } else {
            _tmpAttachmentLocalFile = _cursor.getString(_cursorIndexOfAttachmentLocalFile)
          }
          _tmpMessageDbEntity.attachmentLocalFile = _tmpAttachmentLocalFile
          val _tmpAttachmentLocalTempFile: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
            _tmpAttachmentLocalTempFile = null
          } else {
            _tmpAttachmentLocalTempFile = _cursor.getString(_cursorIndexOfAttachmentLocalTempFile)
          }
          _tmpMessageDbEntity.attachmentLocalTempFile = _tmpAttachmentLocalTempFile
          val _tmpAttachmentMime: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentMime)) {
            _tmpAttachmentMime = null
          } else {
            _tmpAttachmentMime = _cursor.getString(_cursorIndexOfAttachmentMime)
          }
          _tmpMessageDbEntity.attachmentMime = _tmpAttachmentMime
          val _tmpAttachmentType: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
            _tmpAttachmentType = null
          } else {
            _tmpAttachmentType = _cursor.getString(_cursorIndexOfAttachmentType)
          }
          _tmpMessageDbEntity.attachmentType = _tmpAttachmentType
          // attachmentId is read as a Long, while the replied attachment id above is a nullable
          // String, so the two are read differently.
          val _tmpAttachmentId: Long
          _tmpAttachmentId = _cursor.getLong(_cursorIndexOfAttachmentId)
          _tmpMessageDbEntity.attachmentId = _tmpAttachmentId
          // The four attachment URLs, from full down to micro thumb, are independent nullable
          // strings, so a NULL in one does not affect the others.
          val _tmpAttachmentUrlFull: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
            _tmpAttachmentUrlFull = null
          } else {
            _tmpAttachmentUrlFull = _cursor.getString(_cursorIndexOfAttachmentUrlFull)
          }
          _tmpMessageDbEntity.attachmentUrlFull = _tmpAttachmentUrlFull
          val _tmpAttachmentUrlThumb: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
            _tmpAttachmentUrlThumb = null
          } else {
            _tmpAttachmentUrlThumb = _cursor.getString(_cursorIndexOfAttachmentUrlThumb)
          }
          _tmpMessageDbEntity.attachmentUrlThumb = _tmpAttachmentUrlThumb
          val _tmpAttachmentUrlMiniThumb: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
            _tmpAttachmentUrlMiniThumb = null
          } else {
            _tmpAttachmentUrlMiniThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb)
          }
          _tmpMessageDbEntity.attachmentUrlMiniThumb = _tmpAttachmentUrlMiniThumb
          val _tmpAttachmentUrlMicroThumb: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
            _tmpAttachmentUrlMicroThumb = null
          } else {
            _tmpAttachmentUrlMicroThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb)
          }
          _tmpMessageDbEntity.attachmentUrlMicroThumb = _tmpAttachmentUrlMicroThumb
          val _tmpAttachmentReferenceId: Long
          // Attachment reference id, duration, width, height and size are read without isNull, so
          // a message with no attachment still gets numeric values for them.
          _tmpAttachmentReferenceId = _cursor.getLong(_cursorIndexOfAttachmentReferenceId)
          _tmpMessageDbEntity.attachmentReferenceId = _tmpAttachmentReferenceId
          val _tmpAttachmentDuration: Long
          _tmpAttachmentDuration = _cursor.getLong(_cursorIndexOfAttachmentDuration)
          _tmpMessageDbEntity.attachmentDuration = _tmpAttachmentDuration
          val _tmpAttachmentWidth: Int
          _tmpAttachmentWidth = _cursor.getInt(_cursorIndexOfAttachmentWidth)
          _tmpMessageDbEntity.attachmentWidth = _tmpAttachmentWidth
          val _tmpAttachmentHeight: Int
          _tmpAttachmentHeight = _cursor.getInt(_cursorIndexOfAttachmentHeight)
          _tmpMessageDbEntity.attachmentHeight = _tmpAttachmentHeight
          val _tmpAttachmentSize: Long
          _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize)
          _tmpMessageDbEntity.attachmentSize = _tmpAttachmentSize
          val _tmpAttachmentVoice: Boolean
          _tmpAttachmentVoice = _cursor.getInt(_cursorIndexOfAttachmentVoice) != 0
          _tmpMessageDbEntity.attachmentVoice = _tmpAttachmentVoice
          val _tmpAttachmentOutgoingQuality: Int
          _tmpAttachmentOutgoingQuality = _cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
          _tmpMessageDbEntity.attachmentOutgoingQuality = _tmpAttachmentOutgoingQuality
          // Link title, description, type and link are each NULL-checked, so when all four columns
          // are NULL, all four link fields on the entity are null.
          val _tmpLinkTitle: String?
          if (_cursor.isNull(_cursorIndexOfLinkTitle)) {
            _tmpLinkTitle = null
          } else {
            _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle)
          }
          _tmpMessageDbEntity.linkTitle = _tmpLinkTitle
          val _tmpLinkDescription: String?
          if (_cursor.isNull(_cursorIndexOfLinkDescription)) {
            _tmpLinkDescription = null
          } else {
            _tmpLinkDescription = _cursor.getString(_cursorIndexOfLinkDescription)
          }
          _tmpMessageDbEntity.linkDescription = _tmpLinkDescription
          val _tmpLinkType: String?
          if (_cursor.isNull(_cursorIndexOfLinkType)) {
            _tmpLinkType = null
          } else {
            _tmpLinkType = _cursor.getString(_cursorIndexOfLinkType)
          }
          _tmpMessageDbEntity.linkType = _tmpLinkType
          val _tmpLink: String?
          if (_cursor.isNull(_cursorIndexOfLink)) {
            _tmpLink = null
          } else {
            _tmpLink = _cursor.getString(_cursorIndexOfLink)
          }
          _tmpMessageDbEntity.link = _tmpLink
          val _tmpRandom: String?
          if (_cursor.isNull(_cursorIndexOfRandom)) {
            _tmpRandom = null
          } else {
            _tmpRandom = _cursor.getString(_cursorIndexOfRandom)
          }
          _tmpMessageDbEntity.random = _tmpRandom
          val _tmpAttachmentFilename: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentFilename)) {
            _tmpAttachmentFilename = null
          } else {
            _tmpAttachmentFilename = _cursor.getString(_cursorIndexOfAttachmentFilename)
          }
          _tmpMessageDbEntity.attachmentFilename = _tmpAttachmentFilename
          val _tmpEventType: String?
          if (_cursor.isNull(_cursorIndexOfEventType)) {
            _tmpEventType = null
          } else {
            _tmpEventType = _cursor.getString(_cursorIndexOfEventType)
          }
          _tmpMessageDbEntity.eventType = _tmpEventType
          val _tmpEventPerformerUserId: Long
          // The event performer, target and new avatar ids are Longs read without an isNull test,
          // while the event names, nicknames and content next to them keep NULL as null.
          _tmpEventPerformerUserId = _cursor.getLong(_cursorIndexOfEventPerformerUserId)
          _tmpMessageDbEntity.eventPerformerUserId = _tmpEventPerformerUserId
          val _tmpEventTargetUserId: Long
          _tmpEventTargetUserId = _cursor.getLong(_cursorIndexOfEventTargetUserId)
          _tmpMessageDbEntity.eventTargetUserId = _tmpEventTargetUserId
          val _tmpEventNewChatAvatarId: Long
          _tmpEventNewChatAvatarId = _cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
          _tmpMessageDbEntity.eventNewChatAvatarId = _tmpEventNewChatAvatarId
          val _tmpEventOldUsername: String?
          if (_cursor.isNull(_cursorIndexOfEventOldUsername)) {
            _tmpEventOldUsername = null
          } else {
            _tmpEventOldUsername = _cursor.getString(_cursorIndexOfEventOldUsername)
          }
          _tmpMessageDbEntity.eventOldUsername = _tmpEventOldUsername
          val _tmpEventNewUsername: String?
          if (_cursor.isNull(_cursorIndexOfEventNewUsername)) {
            _tmpEventNewUsername = null
          } else {
            _tmpEventNewUsername = _cursor.getString(_cursorIndexOfEventNewUsername)
          }
          _tmpMessageDbEntity.eventNewUsername = _tmpEventNewUsername
          val _tmpEventNewChatName: String?
          if (_cursor.isNull(_cursorIndexOfEventNewChatName)) {
            _tmpEventNewChatName = null
          } else {
            _tmpEventNewChatName = _cursor.getString(_cursorIndexOfEventNewChatName)
          }
          _tmpMessageDbEntity.eventNewChatName = _tmpEventNewChatName
          val _tmpEventNewChatDescription: String?
          if (_cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
            _tmpEventNewChatDescription = null
          } else {
            _tmpEventNewChatDescription = _cursor.getString(_cursorIndexOfEventNewChatDescription)
          }
          _tmpMessageDbEntity.eventNewChatDescription = _tmpEventNewChatDescription
          val _tmpEventContent: String?
          if (_cursor.isNull(_cursorIndexOfEventContent)) {
            _tmpEventContent = null
          } else {
            _tmpEventContent = _cursor.getString(_cursorIndexOfEventContent)
          }
          _tmpMessageDbEntity.eventContent = _tmpEventContent
          val _tmpEventPerformerUserNickname: String?
          if (_cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
            _tmpEventPerformerUserNickname = null
          } else {
            _tmpEventPerformerUserNickname = _cursor.getString(_cursorIndexOfEventPerformerUserNickname)
          }
          _tmpMessageDbEntity.eventPerformerUserNickname = _tmpEventPerformerUserNickname
          val _tmpEventTargetUserNickname: String?
          if (_cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
            _tmpEventTargetUserNickname = null
          } else {
            _tmpEventTargetUserNickname = _cursor.getString(_cursorIndexOfEventTargetUserNickname)
          }
          _tmpMessageDbEntity.eventTargetUserNickname = _tmpEventTargetUserNickname
          val _tmpQuotedServerId: Long
          // quotedServerId is stored on the entity and is also the key for the quoted-message
          // read-back below.
          _tmpQuotedServerId = _cursor.getLong(_cursorIndexOfQuotedServerId)
          _tmpMessageDbEntity.quotedServerId = _tmpQuotedServerId
          val _tmpPinned: Boolean
          // pinned is a Boolean from getInt, while pinnedBy and pinnedAt are Longs read without
          // isNull, so an unpinned row still yields numbers for them.
          _tmpPinned = _cursor.getInt(_cursorIndexOfPinned) != 0
          _tmpMessageDbEntity.pinned = _tmpPinned
          val _tmpPinnedBy: Long
          _tmpPinnedBy = _cursor.getLong(_cursorIndexOfPinnedBy)
          _tmpMessageDbEntity.pinnedBy = _tmpPinnedBy
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
          _tmpMessageDbEntity.pinnedAt = _tmpPinnedAt
          // The four audio fields are nullable strings, each handled on its own in the same
          // NULL-checked way.
          val _tmpAudioTitle: String?
          if (_cursor.isNull(_cursorIndexOfAudioTitle)) {
            _tmpAudioTitle = null
          } else {
            _tmpAudioTitle = _cursor.getString(_cursorIndexOfAudioTitle)
          }
          _tmpMessageDbEntity.audioTitle = _tmpAudioTitle
          val _tmpAudioGenre: String?
          if (_cursor.isNull(_cursorIndexOfAudioGenre)) {
            _tmpAudioGenre = null
          } else {
            _tmpAudioGenre = _cursor.getString(_cursorIndexOfAudioGenre)
          }
          _tmpMessageDbEntity.audioGenre = _tmpAudioGenre
          val _tmpAudioAlbum: String?
          if (_cursor.isNull(_cursorIndexOfAudioAlbum)) {
            _tmpAudioAlbum = null
          } else {
            _tmpAudioAlbum = _cursor.getString(_cursorIndexOfAudioAlbum)
          }
          _tmpMessageDbEntity.audioAlbum = _tmpAudioAlbum
          val _tmpAudioArtist: String?
          if (_cursor.isNull(_cursorIndexOfAudioArtist)) {
            _tmpAudioArtist = null
          } else {
            _tmpAudioArtist = _cursor.getString(_cursorIndexOfAudioArtist)
          }
          _tmpMessageDbEntity.audioArtist = _tmpAudioArtist
          val _tmpLocationLatitude: Double
          // Latitude and longitude are read with getDouble and no isNull test, so a message
          // without a location still gets Double values.
          _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude)
          _tmpMessageDbEntity.locationLatitude = _tmpLocationLatitude
          val _tmpLocationLongitude: Double
          _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude)
          _tmpMessageDbEntity.locationLongitude = _tmpLocationLongitude
          // groupCommentsId and commentsCount are read as nullable Longs with an isNull test,
          // unlike most Long columns here, so a NULL stays null instead of becoming a number.
          val _tmpGroupCommentsId: Long?
          if (_cursor.isNull(_cursorIndexOfGroupCommentsId)) {
            _tmpGroupCommentsId = null
          } else {
            _tmpGroupCommentsId = _cursor.getLong(_cursorIndexOfGroupCommentsId)
          }
          _tmpMessageDbEntity.groupCommentsId = _tmpGroupCommentsId
          val _tmpGroupCommentsStId: String?
          if (_cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
            _tmpGroupCommentsStId = null
          } else {
            _tmpGroupCommentsStId = _cursor.getString(_cursorIndexOfGroupCommentsStId)
          }
          _tmpMessageDbEntity.groupCommentsStId = _tmpGroupCommentsStId
          val _tmpCommentsCount: Long?
          if (_cursor.isNull(_cursorIndexOfCommentsCount)) {
            _tmpCommentsCount = null
          } else {
            _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount)
          }
          _tmpMessageDbEntity.commentsCount = _tmpCommentsCount
          // announcementStId and channelStId are nullable strings, and neither is used as a
          // relation key here.
          val _tmpAnnouncementStId: String?
          if (_cursor.isNull(_cursorIndexOfAnnouncementStId)) {
            _tmpAnnouncementStId = null
          } else {
            _tmpAnnouncementStId = _cursor.getString(_cursorIndexOfAnnouncementStId)
          }
          _tmpMessageDbEntity.announcementStId = _tmpAnnouncementStId
          val _tmpChannelStId: String?
          if (_cursor.isNull(_cursorIndexOfChannelStId)) {
            _tmpChannelStId = null
          } else {
            _tmpChannelStId = _cursor.getString(_cursorIndexOfChannelStId)
          }
          _tmpMessageDbEntity.channelStId = _tmpChannelStId
          // storyActiveTill goes through a nullable Long so that a NULL column reaches
          // DateTimeConverter.fromMillis as null rather than as a number; the converter's result
          // is stored as it is.
          val _tmp: Long?
          if (_cursor.isNull(_cursorIndexOfStoryActiveTill)) {
            _tmp = null
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfStoryActiveTill)
          }
          val _tmpStoryActiveTill = DateTimeConverter.fromMillis(_tmp)
          _tmpMessageDbEntity.storyActiveTill = _tmpStoryActiveTill
          val _tmpStoryUserStid: String?
          if (_cursor.isNull(_cursorIndexOfStoryUserStid)) {
            _tmpStoryUserStid = null
          } else {
            _tmpStoryUserStid = _cursor.getString(_cursorIndexOfStoryUserStid)
          }
          _tmpMessageDbEntity.storyUserStid = _tmpStoryUserStid
          val _tmpStoryId: String?
          if (_cursor.isNull(_cursorIndexOfStoryId)) {
            _tmpStoryId = null
          } else {
            _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId)
          }
          _tmpMessageDbEntity.storyId = _tmpStoryId
          val _tmpAttachmentTextFallback: String?
          if (_cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
            _tmpAttachmentTextFallback = null
          } else {
            _tmpAttachmentTextFallback = _cursor.getString(_cursorIndexOfAttachmentTextFallback)
          }
          _tmpMessageDbEntity.attachmentTextFallback = _tmpAttachmentTextFallback
          val _tmpShowInConversation: Boolean
          _tmpShowInConversation = _cursor.getInt(_cursorIndexOfShowInConversation) != 0
          _tmpMessageDbEntity.showInConversation = _tmpShowInConversation
          // actionFor is the last field set, so the entity is complete before any relation is read
          // back.
          val _tmpActionFor: String?
          if (_cursor.isNull(_cursorIndexOfActionFor)) {
            _tmpActionFor = null
          } else {
            _tmpActionFor = _cursor.getString(_cursorIndexOfActionFor)
          }
          _tmpMessageDbEntity.actionFor = _tmpActionFor
          // Each relation key is read again from the same first row, so the keys match the ones
          // this row contributed in the first pass.
          val _tmpChat_1: ChatDbEntity?
          val _tmpKey_6: Long
          _tmpKey_6 = _cursor.getLong(_cursorIndexOfChatId)
          // The chat comes straight from g and may be null, which MessageChatJoin accepts for this
          // slot.
          _tmpChat_1 = _collectionChat.g(_tmpKey_6)
          val _tmpChatUsersCollection: ArrayList<ChatUserDbEntity>
          val _tmpKey_7: Long
          _tmpKey_7 = _cursor.getLong(_cursorIndexOfChatId)
          // The elvis fallback gives an empty list whenever g returns null for this chat id, so
          // the users and receipts passed to the join are never null.
          _tmpChatUsersCollection = _collectionChatUsers.g(_tmpKey_7) ?: ArrayList<ChatUserDbEntity>()
          val _tmpChatDlrsCollection: ArrayList<DeliveryReceiptDbEntity>
          val _tmpKey_8: Long
          _tmpKey_8 = _cursor.getLong(_cursorIndexOfChatId)
          _tmpChatDlrsCollection = _collectionChatDlrs.g(_tmpKey_8) ?: ArrayList<DeliveryReceiptDbEntity>()
          val _tmpQuotedCollection: MessageDbEntity?
          val _tmpKey_9: Long
          _tmpKey_9 = _cursor.getLong(_cursorIndexOfQuotedServerId)
          // The quoted message stays nullable and has no fallback, unlike the list relations.
          _tmpQuotedCollection = _collectionQuotedMessage.g(_tmpKey_9)
          val _tmpReactionCollection: ArrayList<ReactionDbEntity>
          // A NULL stid added no reaction key in the first pass, so this branch skips the lookup
          // and uses a fresh empty list. A non-null stid missing from the map also falls back to
          // an empty list.
          if (!_cursor.isNull(_cursorIndexOfStid)) {
            val _tmpKey_10: String
            _tmpKey_10 = _cursor.getString(_cursorIndexOfStid)
            _tmpReactionCollection = _collectionReactions.get(_tmpKey_10) ?: ArrayList<ReactionDbEntity>()
          } else {
            _tmpReactionCollection = ArrayList<ReactionDbEntity>()
          }
          val _tmpMentionsCollection: ArrayList<MentionDbEntity>
          val _tmpKey_11: Long
          _tmpKey_11 = _cursor.getLong(_cursorIndexOfServerId)
          // Mentions are read back by server_id with the same empty-list fallback.
          _tmpMentionsCollection = _collectionMentionUserId.g(_tmpKey_11) ?: ArrayList<MentionDbEntity>()
          // The arguments are positional: message, chat, chat users, receipts, quoted message,
          // reactions, then mentions.
          _result = MessageChatJoin(_tmpMessageDbEntity,_tmpChat_1,_tmpChatUsersCollection
              ,_tmpChatDlrsCollection,_tmpQuotedCollection,_tmpReactionCollection,_tmpMentionsCollection)
        } else {
          _result = null
        }
        // r() is reached only after the result is built, including null for an empty cursor. If
        // anything above throws, r() is skipped while both finally blocks still run.
        dao.database.r()
        return _result
      } finally {
        // Closing the cursor here leaves the query unreleased, because this instance keeps it
        // until finalize.
        _cursor.close()
      }
    } finally {
      dao.database.h()
    }
  }

  /**
   * Releasing the query only in finalize lets call() run more than once with the same query
   * object.
   */
  protected fun finalize() {
    query.release()
  }
}
