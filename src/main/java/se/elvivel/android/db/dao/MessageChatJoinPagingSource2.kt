/*
 * Turns each page of rows from a Room paging query into MessageChatJoin objects, each a message
 * with its chat, users, DLR list, replied message, reactions and mentions. Room's
 * LimitOffsetPagingSource runs the paged query and hands the page cursor to convertRows.
 * convertRows reads the cursor twice. The first pass collects the keys of every related record
 * into maps, which are then handed to the dao's loader methods. After the cursor is rewound, the
 * second pass builds each message entity and takes its related records from those same maps, so
 * the dao calls must run between the two passes.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.CursorUtil
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MentionDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.UserDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * The query, database and table names go straight to LimitOffsetPagingSource, which runs the paged
 * query and invalidates this source when the named tables change. The dao supplies the relation
 * loaders and the date converter used in convertRows, so the source cannot run without it.
 */
internal class MessageChatJoinPagingSource2(
    val dao: MainDao_Impl,
    query: RoomSQLiteQuery,
    database: RoomDatabase,
    vararg tables: String,
) : LimitOffsetPagingSource<se.elvivel.android.db.entity.join.MessageChatJoin>(query, database, *tables) {
  /**
   * Called by the base class with the cursor for one page. It returns one join per row, in cursor
   * order, so an empty cursor gives an empty list. The cursor is walked once to gather relation
   * keys and once to build the items, so it must support moveToPosition.
   */
  public override fun convertRows(cursor: Cursor): ArrayList<MessageChatJoin> {
    // Every column index is computed once, before any row is read, and reused in both passes.
    // Columns are found by the alias names written into the query, so renaming an alias in the SQL
    // means changing the matching string here.
    val _cursorIndexOfIdRow: Int = CursorUtil.b(cursor, "message_id_row")
    val _cursorIndexOfChatId: Int = CursorUtil.b(cursor, "message_chat_id")
    val _cursorIndexOfChatStId: Int = CursorUtil.b(cursor, "message_chat_st_id")
    val _cursorIndexOfUserId: Int = CursorUtil.b(cursor, "message_user_id")
    val _cursorIndexOfUserInChatId: Int = CursorUtil.b(cursor, "message_user_in_chat_id")
    val _cursorIndexOfServerId: Int = CursorUtil.b(cursor, "message_server_id")
    val _cursorIndexOfStid: Int = CursorUtil.b(cursor, "message_stid")
    val _cursorIndexOfClientId: Int = CursorUtil.b(cursor, "message_client_id")
    val _cursorIndexOfRepliedMsgid: Int = CursorUtil.b(cursor, "message_replied_msgid")
    val _cursorIndexOfRepliedUsrid: Int = CursorUtil.b(cursor, "message_replied_usrid")
    val _cursorIndexOfRepliedTxt: Int = CursorUtil.b(cursor, "message_replied_txt")
    val _cursorIndexOfRepliedAttid: Int = CursorUtil.b(cursor, "message_replied_attid")
    val _cursorIndexOfRepliedAtturl: Int = CursorUtil.b(cursor, "message_replied_atturl")
    val _cursorIndexOfRepliedAtttype: Int = CursorUtil.b(cursor, "message_replied_atttype")
    val _cursorIndexOfRemindAt: Int = CursorUtil.b(cursor, "message_remind_at")
    val _cursorIndexOfIsFavourite: Int = CursorUtil.b(cursor, "message_is_favourite")
    val _cursorIndexOfIsNotified: Int = CursorUtil.b(cursor, "message_is_notified")
    val _cursorIndexOfSourceClientType: Int = CursorUtil.b(cursor, "message_source_client_type")
    val _cursorIndexOfStatus: Int = CursorUtil.b(cursor, "message_status")
    val _cursorIndexOfText: Int = CursorUtil.b(cursor, "message_text")
    val _cursorIndexOfReachText: Int = CursorUtil.b(cursor, "message_reach_text")
    val _cursorIndexOfIsEvent: Int = CursorUtil.b(cursor, "message_is_event")
    val _cursorIndexOfIsFromMe: Int = CursorUtil.b(cursor, "message_is_from_me")
    val _cursorIndexOfTimeReceivedAt: Int = CursorUtil.b(cursor, "message_time_received_at")
    val _cursorIndexOfTimeCreatedAt: Int = CursorUtil.b(cursor, "message_time_created_at")
    val _cursorIndexOfAttachmentLocalFile: Int = CursorUtil.b(cursor, "message_attachment_local_file")
    val _cursorIndexOfAttachmentLocalTempFile: Int = CursorUtil.b(cursor, "message_attachment_local_temp_file")
    val _cursorIndexOfAttachmentMime: Int = CursorUtil.b(cursor, "message_attachment_mime")
    val _cursorIndexOfAttachmentType: Int = CursorUtil.b(cursor, "message_attachment_type")
    val _cursorIndexOfAttachmentId: Int = CursorUtil.b(cursor, "message_attachment_id")
    val _cursorIndexOfAttachmentUrlFull: Int = CursorUtil.b(cursor, "message_attachment_url_full")
    val _cursorIndexOfAttachmentUrlThumb: Int = CursorUtil.b(cursor, "message_attachment_url_thumb")
    val _cursorIndexOfAttachmentUrlMiniThumb: Int = CursorUtil.b(cursor, "message_attachment_url_mini_thumb")
    val _cursorIndexOfAttachmentUrlMicroThumb: Int = CursorUtil.b(cursor, "message_attachment_url_micro_thumb")
    val _cursorIndexOfAttachmentReferenceId: Int = CursorUtil.b(cursor, "message_attachment_reference_id")
    val _cursorIndexOfAttachmentDuration: Int = CursorUtil.b(cursor, "message_attachment_duration")
    val _cursorIndexOfAttachmentWidth: Int = CursorUtil.b(cursor, "message_attachment_width")
    val _cursorIndexOfAttachmentHeight: Int = CursorUtil.b(cursor, "message_attachment_height")
    val _cursorIndexOfAttachmentSize: Int = CursorUtil.b(cursor, "message_attachment_size")
    val _cursorIndexOfAttachmentVoice: Int = CursorUtil.b(cursor, "message_attachment_voice")
    val _cursorIndexOfAttachmentOutgoingQuality: Int = CursorUtil.b(cursor, "message_attachment_outgoing_quality")
    val _cursorIndexOfLinkTitle: Int = CursorUtil.b(cursor, "message_link_title")
    val _cursorIndexOfLinkDescription: Int = CursorUtil.b(cursor, "message_link_description")
    val _cursorIndexOfLinkType: Int = CursorUtil.b(cursor, "message_link_type")
    val _cursorIndexOfLink: Int = CursorUtil.b(cursor, "message_link")
    val _cursorIndexOfRandom: Int = CursorUtil.b(cursor, "message_random")
    val _cursorIndexOfAttachmentFilename: Int = CursorUtil.b(cursor, "message_attachment_filename")
    val _cursorIndexOfEventType: Int = CursorUtil.b(cursor, "message_event_type")
    val _cursorIndexOfEventPerformerUserId: Int = CursorUtil.b(cursor, "message_event_performer_user_id")
    val _cursorIndexOfEventTargetUserId: Int = CursorUtil.b(cursor, "message_event_target_user_id")
    val _cursorIndexOfEventNewChatAvatarId: Int = CursorUtil.b(cursor, "message_event_new_chat_avatar_id")
    val _cursorIndexOfEventOldUsername: Int = CursorUtil.b(cursor, "message_event_old_username")
    val _cursorIndexOfEventNewUsername: Int = CursorUtil.b(cursor, "message_event_new_username")
    val _cursorIndexOfEventNewChatName: Int = CursorUtil.b(cursor, "message_event_new_chat_name")
    val _cursorIndexOfEventNewChatDescription: Int = CursorUtil.b(cursor, "message_event_new_chat_description")
    val _cursorIndexOfEventContent: Int = CursorUtil.b(cursor, "message_event_content")
    val _cursorIndexOfEventPerformerUserNickname: Int = CursorUtil.b(cursor, "message_event_performer_user_nickname")
    val _cursorIndexOfEventTargetUserNickname: Int = CursorUtil.b(cursor, "message_event_target_user_nickname")
    val _cursorIndexOfQuotedServerId: Int = CursorUtil.b(cursor, "message_quoted_server_id")
    val _cursorIndexOfPinned: Int = CursorUtil.b(cursor, "message_pinned")
    val _cursorIndexOfPinnedBy: Int = CursorUtil.b(cursor, "message_pinned_by")
    val _cursorIndexOfPinnedAt: Int = CursorUtil.b(cursor, "message_pinned_at")
    val _cursorIndexOfAudioTitle: Int = CursorUtil.b(cursor, "message_audio_title")
    val _cursorIndexOfAudioGenre: Int = CursorUtil.b(cursor, "message_audio_genre")
    val _cursorIndexOfAudioAlbum: Int = CursorUtil.b(cursor, "message_audio_album")
    val _cursorIndexOfAudioArtist: Int = CursorUtil.b(cursor, "message_audio_artist")
    val _cursorIndexOfLocationLatitude: Int = CursorUtil.b(cursor, "message_location_latitude")
    val _cursorIndexOfLocationLongitude: Int = CursorUtil.b(cursor, "message_location_longitude")
    val _cursorIndexOfGroupCommentsId: Int = CursorUtil.b(cursor, "message_group_comments_id")
    val _cursorIndexOfGroupCommentsStId: Int = CursorUtil.b(cursor, "message_group_comments_st_id")
    val _cursorIndexOfCommentsCount: Int = CursorUtil.b(cursor, "message_comments_count")
    val _cursorIndexOfAnnouncementStId: Int = CursorUtil.b(cursor, "message_announcement_st_id")
    val _cursorIndexOfChannelStId: Int = CursorUtil.b(cursor, "message_channel_st_id")
    val _cursorIndexOfStoryActiveTill: Int = CursorUtil.b(cursor, "message_story_active_till")
    val _cursorIndexOfStoryUserStid: Int = CursorUtil.b(cursor, "message_story_user_stid")
    val _cursorIndexOfStoryId: Int = CursorUtil.b(cursor, "message_story_id")
    // This column name lacks the message_ prefix used by the others, so the query must return it
    // under exactly this name.
    val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(cursor, "attachment_text_fallback")
    val _cursorIndexOfShowInConversation: Int = CursorUtil.b(cursor, "message_show_in_conversation")
    val _cursorIndexOfActionFor: Int = CursorUtil.b(cursor, "message_action_for")
    // The chat and replied-message maps each hold at most one entity per key. Their values stay
    // null unless the dao calls below set them, and a null value reaches the join as a null
    // relation.
    val _collectionChat: LongSparseArray<ChatDbEntity?> = LongSparseArray<ChatDbEntity?>()
    // These list maps are keyed by chat id, so every message on the page from the same chat reads
    // the same key in the second pass.
    val _collectionUser: LongSparseArray<ArrayList<UserDbEntity>?> = LongSparseArray<ArrayList<UserDbEntity>?>()
    val _collectionDlrList: LongSparseArray<ArrayList<DlrDbEntity>?> = LongSparseArray<ArrayList<DlrDbEntity>?>()
    // This map is keyed by the quoted server id, not by the message's own ids.
    val _collectionRepliedMessage: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
    // Reactions are keyed by the string stid, so they use an ArrayMap instead of a
    // LongSparseArray.
    val _collectionReactions: ArrayMap<String, ArrayList<ReactionEntity>?> = ArrayMap<String, ArrayList<ReactionEntity>?>()
    // Mentions are keyed by the message's server id, so each message looks up its own entry.
    val _collectionMentions: LongSparseArray<ArrayList<MentionDbEntity>?> = LongSparseArray<ArrayList<MentionDbEntity>?>()
    // First pass: only keys are collected here, and no entities are built. This lets each dao
    // loader below work on the whole page's keys at once instead of once per row.
    while (cursor.moveToNext()) {
      // Each row's chat id is paired with null and no check is made first, since a repeated chat
      // id carries the same null.
      _collectionChat.l(cursor.getLong(_cursorIndexOfChatId), null)
      val _tmpKey: Long = cursor.getLong(_cursorIndexOfChatId)
      // A new empty list is created only when the key has none yet. For example, with three rows
      // from chat 7, the first row makes the list and the next two find it and leave it in place.
      if (_collectionUser.h(_tmpKey, null) == null) {
        _collectionUser.l(_tmpKey, ArrayList<UserDbEntity>())
      }
      val _tmpKey_1: Long = cursor.getLong(_cursorIndexOfChatId)
      if (_collectionDlrList.h(_tmpKey_1, null) == null) {
        _collectionDlrList.l(_tmpKey_1, ArrayList<DlrDbEntity>())
      }
      // The quoted server id is read for every row, whether or not the message quotes anything,
      // and is paired with null like the chat id.
      _collectionRepliedMessage.l(cursor.getLong(_cursorIndexOfQuotedServerId), null)
      // A row with a NULL stid gets no reactions key, since the map is keyed by a non-null String.
      // In the second pass such a row falls back to an empty reaction list.
      if (!cursor.isNull(_cursorIndexOfStid)) {
        val _tmpKey_2: String = cursor.getString(_cursorIndexOfStid)
        val _tmpValue: ArrayList<ReactionEntity>? = _collectionReactions.getOrDefault(_tmpKey_2,
            null)
        if (_tmpValue == null) {
          _collectionReactions.put(_tmpKey_2, ArrayList<ReactionEntity>())
        }
      }
      // Mention lists use the same create-only-if-missing check as the user and DLR lists, but
      // keyed by server id.
      val _tmpKey_3: Long = cursor.getLong(_cursorIndexOfServerId)
      if (_collectionMentions.h(_tmpKey_3, null) == null) {
        _collectionMentions.l(_tmpKey_3, ArrayList<MentionDbEntity>())
      }
    }
    // After the first loop the cursor sits past the last row. Rewinding to -1 makes the next
    // moveToNext land on the first row again. Without this the second loop would build nothing and
    // the page would come back empty.
    cursor.moveToPosition(-1)
    // Each map is passed to the dao between the two passes. Whatever these calls leave in the maps
    // is exactly what the second pass attaches, so they must run before the second loop and after
    // all keys are collected.
    dao.fillChatEntities(_collectionChat)
    dao.populateUserBlockStatusByChatId(_collectionUser)
    dao.loadDlrsByChatId(_collectionDlrList)
    dao.loadMessagesByServerIds(_collectionRepliedMessage)
    dao.loadReactionsForMessages(_collectionReactions)
    dao.loadMentionsByServerIds(_collectionMentions)
    // The result list is sized to the cursor's row count, which is the number of items the second
    // loop adds.
    val _result: ArrayList<MessageChatJoin> = ArrayList<MessageChatJoin>(cursor.getCount())
    // Second pass: builds one message entity per row from the cached column indexes, then attaches
    // the relations gathered by the first pass.
    while (cursor.moveToNext()) {
      val _item_1: MessageDbEntity
      // A fresh entity is filled through setters, one column at a time, in the order of the index
      // lookups above.
      _item_1 = MessageDbEntity()
      val _tmpIdRow: Long
      _tmpIdRow = cursor.getLong(_cursorIndexOfIdRow)
      _item_1.setIdRow(_tmpIdRow)
      val _tmpChatId: Long
      _tmpChatId = cursor.getLong(_cursorIndexOfChatId)
      _item_1.setChatId(_tmpChatId)
      // Text columns follow one pattern: an SQL NULL gives a Kotlin null, and any other value is
      // read with getString and passed to the setter as is.
      val _tmpChatStId: String?
      if (cursor.isNull(_cursorIndexOfChatStId)) {
        _tmpChatStId = null
      } else {
        _tmpChatStId = cursor.getString(_cursorIndexOfChatStId)
      }
      _item_1.setChatStId(_tmpChatStId)
      val _tmpUserId: Long
      _tmpUserId = cursor.getLong(_cursorIndexOfUserId)
      _item_1.setUserId(_tmpUserId)
      val _tmpUserInChatId: String?
      if (cursor.isNull(_cursorIndexOfUserInChatId)) {
        _tmpUserInChatId = null
      } else {
        _tmpUserInChatId = cursor.getString(_cursorIndexOfUserInChatId)
      }
      _item_1.setUserInChatId(_tmpUserInChatId)
      val _tmpServerId: Long
      _tmpServerId = cursor.getLong(_cursorIndexOfServerId)
      _item_1.setServerId(_tmpServerId)
      val _tmpStid: String?
      if (cursor.isNull(_cursorIndexOfStid)) {
        _tmpStid = null
      } else {
        _tmpStid = cursor.getString(_cursorIndexOfStid)
      }
      _item_1.setStid(_tmpStid)
      val _tmpClientId: Long
      _tmpClientId = cursor.getLong(_cursorIndexOfClientId)
      _item_1.setClientId(_tmpClientId)
      val _tmpRepliedMsgid: Long
      _tmpRepliedMsgid = cursor.getLong(_cursorIndexOfRepliedMsgid)
      _item_1.setRepliedMsgid(_tmpRepliedMsgid)
      val _tmpRepliedUsrid: Long
      _tmpRepliedUsrid = cursor.getLong(_cursorIndexOfRepliedUsrid)
      _item_1.setRepliedUsrid(_tmpRepliedUsrid)
      val _tmpRepliedTxt: String?
      if (cursor.isNull(_cursorIndexOfRepliedTxt)) {
        _tmpRepliedTxt = null
      } else {
        _tmpRepliedTxt = cursor.getString(_cursorIndexOfRepliedTxt)
      }
      _item_1.setRepliedTxt(_tmpRepliedTxt)
      val _tmpRepliedAttid: String?
      if (cursor.isNull(_cursorIndexOfRepliedAttid)) {
        _tmpRepliedAttid = null
      } else {
        _tmpRepliedAttid = cursor.getString(_cursorIndexOfRepliedAttid)
      }
      _item_1.setRepliedAttid(_tmpRepliedAttid)
      val _tmpRepliedAtturl: String?
      if (cursor.isNull(_cursorIndexOfRepliedAtturl)) {
        _tmpRepliedAtturl = null
      } else {
        _tmpRepliedAtturl = cursor.getString(_cursorIndexOfRepliedAtturl)
      }
      _item_1.setRepliedAtturl(_tmpRepliedAtturl)
      val _tmpRepliedAtttype: String?
      if (cursor.isNull(_cursorIndexOfRepliedAtttype)) {
        _tmpRepliedAtttype = null
      } else {
        _tmpRepliedAtttype = cursor.getString(_cursorIndexOfRepliedAtttype)
      }
      _item_1.setRepliedAtttype(_tmpRepliedAtttype)
      val _tmpRemindAt: Long
      _tmpRemindAt = cursor.getLong(_cursorIndexOfRemindAt)
      _item_1.setRemindAt(_tmpRemindAt)
      // Boolean flags are stored as integers. Any non-zero value counts as true, so 1 and 2 both
      // give true and only 0 gives false.
      val _tmpIsFavourite: Boolean
      val _tmp: Int
      _tmp = cursor.getInt(_cursorIndexOfIsFavourite)
      _tmpIsFavourite = _tmp != 0
      _item_1.setFavourite(_tmpIsFavourite)
      // Although its name suggests a flag, this value is read as a Long and passed on unchanged,
      // with no conversion to a Boolean.
      val _tmpIsNotified: Long
      _tmpIsNotified = cursor.getLong(_cursorIndexOfIsNotified)
      _item_1.setNotified(_tmpIsNotified)
      val _tmpSourceClientType: Int
      _tmpSourceClientType = cursor.getInt(_cursorIndexOfSourceClientType)
      _item_1.setSourceClientType(_tmpSourceClientType)
      val _tmpStatus: Int
      _tmpStatus = cursor.getInt(_cursorIndexOfStatus)
      _item_1.setStatus(_tmpStatus)
      val _tmpText: String?
      if (cursor.isNull(_cursorIndexOfText)) {
        _tmpText = null
      } else {
        _tmpText = cursor.getString(_cursorIndexOfText)
      }
      _item_1.setText(_tmpText)
      val _tmpReachText: String?
      if (cursor.isNull(_cursorIndexOfReachText)) {
        _tmpReachText = null
      } else {
        _tmpReachText = cursor.getString(_cursorIndexOfReachText)
      }
      _item_1.setReachText(_tmpReachText)
      val _tmpIsEvent: Boolean
      val _tmp_1: Int
      _tmp_1 = cursor.getInt(_cursorIndexOfIsEvent)
      _tmpIsEvent = _tmp_1 != 0
      _item_1.setEvent(_tmpIsEvent)
      val _tmpIsFromMe: Boolean
      val _tmp_2: Int
      _tmp_2 = cursor.getInt(_cursorIndexOfIsFromMe)
      _tmpIsFromMe = _tmp_2 != 0
      _item_1.setFromMe(_tmpIsFromMe)
      val _tmpTimeReceivedAt: Long
      _tmpTimeReceivedAt = cursor.getLong(_cursorIndexOfTimeReceivedAt)
      _item_1.setTimeReceivedAt(_tmpTimeReceivedAt)
      val _tmpTimeCreatedAt: Long
      _tmpTimeCreatedAt = cursor.getLong(_cursorIndexOfTimeCreatedAt)
      _item_1.setTimeCreatedAt(_tmpTimeCreatedAt)
      val _tmpAttachmentLocalFile: String?
      if (cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
        _tmpAttachmentLocalFile = null
      } else {
        _tmpAttachmentLocalFile = cursor.getString(_cursorIndexOfAttachmentLocalFile)
      }
      _item_1.setAttachmentLocalFile(_tmpAttachmentLocalFile)
      val _tmpAttachmentLocalTempFile: String?
      if (cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
        _tmpAttachmentLocalTempFile = null
      } else {
        _tmpAttachmentLocalTempFile = cursor.getString(_cursorIndexOfAttachmentLocalTempFile)
      }
      _item_1.setAttachmentLocalTempFile(_tmpAttachmentLocalTempFile)
      val _tmpAttachmentMime: String?
      if (cursor.isNull(_cursorIndexOfAttachmentMime)) {
        _tmpAttachmentMime = null
      } else {
        _tmpAttachmentMime = cursor.getString(_cursorIndexOfAttachmentMime)
      }
      _item_1.setAttachmentMime(_tmpAttachmentMime)
      val _tmpAttachmentType: String?
      if (cursor.isNull(_cursorIndexOfAttachmentType)) {
        _tmpAttachmentType = null
      } else {
        _tmpAttachmentType = cursor.getString(_cursorIndexOfAttachmentType)
      }
      _item_1.setAttachmentType(_tmpAttachmentType)
      val _tmpAttachmentId: Long
      _tmpAttachmentId = cursor.getLong(_cursorIndexOfAttachmentId)
      _item_1.setAttachmentId(_tmpAttachmentId)
      val _tmpAttachmentUrlFull: String?
      if (cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
        _tmpAttachmentUrlFull = null
      } else {
        _tmpAttachmentUrlFull = cursor.getString(_cursorIndexOfAttachmentUrlFull)
      }
      _item_1.setAttachmentUrlFull(_tmpAttachmentUrlFull)
      val _tmpAttachmentUrlThumb: String?
      if (cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
        _tmpAttachmentUrlThumb = null
      } else {
        _tmpAttachmentUrlThumb = cursor.getString(_cursorIndexOfAttachmentUrlThumb)
      }
      _item_1.setAttachmentUrlThumb(_tmpAttachmentUrlThumb)
      val _tmpAttachmentUrlMiniThumb: String?
      if (cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
        _tmpAttachmentUrlMiniThumb = null
      } else {
        _tmpAttachmentUrlMiniThumb = cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb)
      }
      _item_1.setAttachmentUrlMiniThumb(_tmpAttachmentUrlMiniThumb)
      val _tmpAttachmentUrlMicroThumb: String?
      if (cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
        _tmpAttachmentUrlMicroThumb = null
      } else {
        _tmpAttachmentUrlMicroThumb = cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb)
      }
      _item_1.setAttachmentUrlMicroThumb(_tmpAttachmentUrlMicroThumb)
      val _tmpAttachmentReferenceId: Long
      _tmpAttachmentReferenceId = cursor.getLong(_cursorIndexOfAttachmentReferenceId)
      _item_1.setAttachmentReferenceId(_tmpAttachmentReferenceId)
      val _tmpAttachmentDuration: Long
      _tmpAttachmentDuration = cursor.getLong(_cursorIndexOfAttachmentDuration)
      _item_1.setAttachmentDuration(_tmpAttachmentDuration)
      val _tmpAttachmentWidth: Int
      _tmpAttachmentWidth = cursor.getInt(_cursorIndexOfAttachmentWidth)
      _item_1.setAttachmentWidth(_tmpAttachmentWidth)
      val _tmpAttachmentHeight: Int
      _tmpAttachmentHeight = cursor.getInt(_cursorIndexOfAttachmentHeight)
      _item_1.setAttachmentHeight(_tmpAttachmentHeight)
      val _tmpAttachmentSize: Long
      _tmpAttachmentSize = cursor.getLong(_cursorIndexOfAttachmentSize)
      _item_1.setAttachmentSize(_tmpAttachmentSize)
      val _tmpAttachmentVoice: Boolean
      val _tmp_3: Int
      _tmp_3 = cursor.getInt(_cursorIndexOfAttachmentVoice)
      _tmpAttachmentVoice = _tmp_3 != 0
      _item_1.setAttachmentVoice(_tmpAttachmentVoice)
      val _tmpAttachmentOutgoingQuality: Int
      _tmpAttachmentOutgoingQuality = cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
      _item_1.setAttachmentOutgoingQuality(_tmpAttachmentOutgoingQuality)
      val _tmpLinkTitle: String?
      if (cursor.isNull(_cursorIndexOfLinkTitle)) {
        _tmpLinkTitle = null
      } else {
        _tmpLinkTitle = cursor.getString(_cursorIndexOfLinkTitle)
      }
      _item_1.setLinkTitle(_tmpLinkTitle)
      val _tmpLinkDescription: String?
      if (cursor.isNull(_cursorIndexOfLinkDescription)) {
        _tmpLinkDescription = null
      } else {
        _tmpLinkDescription = cursor.getString(_cursorIndexOfLinkDescription)
      }
      _item_1.setLinkDescription(_tmpLinkDescription)
      val _tmpLinkType: String?
      if (cursor.isNull(_cursorIndexOfLinkType)) {
        _tmpLinkType = null
      } else {
        _tmpLinkType = cursor.getString(_cursorIndexOfLinkType)
      }
      _item_1.setLinkType(_tmpLinkType)
      val _tmpLink: String?
      if (cursor.isNull(_cursorIndexOfLink)) {
        _tmpLink = null
      } else {
        _tmpLink = cursor.getString(_cursorIndexOfLink)
      }
      _item_1.setLink(_tmpLink)
      val _tmpRandom: String?
      if (cursor.isNull(_cursorIndexOfRandom)) {
        _tmpRandom = null
      } else {
        _tmpRandom = cursor.getString(_cursorIndexOfRandom)
      }
      _item_1.setRandom(_tmpRandom)
      val _tmpAttachmentFilename: String?
      if (cursor.isNull(_cursorIndexOfAttachmentFilename)) {
        _tmpAttachmentFilename = null
      } else {
        _tmpAttachmentFilename = cursor.getString(_cursorIndexOfAttachmentFilename)
      }
      _item_1.setAttachmentFilename(_tmpAttachmentFilename)
      val _tmpEventType: String?
      if (cursor.isNull(_cursorIndexOfEventType)) {
        _tmpEventType = null
      } else {
        _tmpEventType = cursor.getString(_cursorIndexOfEventType)
      }
      _item_1.setEventType(_tmpEventType)
      val _tmpEventPerformerUserId: Long
      _tmpEventPerformerUserId = cursor.getLong(_cursorIndexOfEventPerformerUserId)
      _item_1.setEventPerformerUserId(_tmpEventPerformerUserId)
      val _tmpEventTargetUserId: Long
      _tmpEventTargetUserId = cursor.getLong(_cursorIndexOfEventTargetUserId)
      _item_1.setEventTargetUserId(_tmpEventTargetUserId)
      val _tmpEventNewChatAvatarId: Long
      _tmpEventNewChatAvatarId = cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
      _item_1.setEventNewChatAvatarId(_tmpEventNewChatAvatarId)
      val _tmpEventOldUsername: String?
      if (cursor.isNull(_cursorIndexOfEventOldUsername)) {
        _tmpEventOldUsername = null
      } else {
        _tmpEventOldUsername = cursor.getString(_cursorIndexOfEventOldUsername)
      }
      _item_1.setEventOldUsername(_tmpEventOldUsername)
      val _tmpEventNewUsername: String?
      if (cursor.isNull(_cursorIndexOfEventNewUsername)) {
        _tmpEventNewUsername = null
      } else {
        _tmpEventNewUsername = cursor.getString(_cursorIndexOfEventNewUsername)
      }
      _item_1.setEventNewUsername(_tmpEventNewUsername)
      val _tmpEventNewChatName: String?
      if (cursor.isNull(_cursorIndexOfEventNewChatName)) {
        _tmpEventNewChatName = null
      } else {
        _tmpEventNewChatName = cursor.getString(_cursorIndexOfEventNewChatName)
      }
      _item_1.setEventNewChatName(_tmpEventNewChatName)
      val _tmpEventNewChatDescription: String?
      if (cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
        _tmpEventNewChatDescription = null
      } else {
        _tmpEventNewChatDescription = cursor.getString(_cursorIndexOfEventNewChatDescription)
      }
      _item_1.setEventNewChatDescription(_tmpEventNewChatDescription)
      val _tmpEventContent: String?
      if (cursor.isNull(_cursorIndexOfEventContent)) {
        _tmpEventContent = null
      } else {
        _tmpEventContent = cursor.getString(_cursorIndexOfEventContent)
      }
      _item_1.setEventContent(_tmpEventContent)
      val _tmpEventPerformerUserNickname: String?
      if (cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
        _tmpEventPerformerUserNickname = null
      } else {
        _tmpEventPerformerUserNickname = cursor.getString(_cursorIndexOfEventPerformerUserNickname)
      }
      _item_1.setEventPerformerUserNickname(_tmpEventPerformerUserNickname)
      val _tmpEventTargetUserNickname: String?
      if (cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
        _tmpEventTargetUserNickname = null
      } else {
        _tmpEventTargetUserNickname = cursor.getString(_cursorIndexOfEventTargetUserNickname)
      }
      _item_1.setEventTargetUserNickname(_tmpEventTargetUserNickname)
      val _tmpQuotedServerId: Long
      _tmpQuotedServerId = cursor.getLong(_cursorIndexOfQuotedServerId)
      _item_1.setQuotedServerId(_tmpQuotedServerId)
      val _tmpPinned: Boolean
      val _tmp_4: Int
      _tmp_4 = cursor.getInt(_cursorIndexOfPinned)
      _tmpPinned = _tmp_4 != 0
      _item_1.setPinned(_tmpPinned)
      val _tmpPinnedBy: Long
      _tmpPinnedBy = cursor.getLong(_cursorIndexOfPinnedBy)
      _item_1.setPinnedBy(_tmpPinnedBy)
      val _tmpPinnedAt: Long
      _tmpPinnedAt = cursor.getLong(_cursorIndexOfPinnedAt)
      _item_1.setPinnedAt(_tmpPinnedAt)
      val _tmpAudioTitle: String?
      if (cursor.isNull(_cursorIndexOfAudioTitle)) {
        _tmpAudioTitle = null
      } else {
        _tmpAudioTitle = cursor.getString(_cursorIndexOfAudioTitle)
      }
      _item_1.setAudioTitle(_tmpAudioTitle)
      val _tmpAudioGenre: String?
      if (cursor.isNull(_cursorIndexOfAudioGenre)) {
        _tmpAudioGenre = null
      } else {
        _tmpAudioGenre = cursor.getString(_cursorIndexOfAudioGenre)
      }
      _item_1.setAudioGenre(_tmpAudioGenre)
      val _tmpAudioAlbum: String?
      if (cursor.isNull(_cursorIndexOfAudioAlbum)) {
        _tmpAudioAlbum = null
      } else {
        _tmpAudioAlbum = cursor.getString(_cursorIndexOfAudioAlbum)
      }
      _item_1.setAudioAlbum(_tmpAudioAlbum)
      val _tmpAudioArtist: String?
      if (cursor.isNull(_cursorIndexOfAudioArtist)) {
        _tmpAudioArtist = null
      } else {
        _tmpAudioArtist = cursor.getString(_cursorIndexOfAudioArtist)
      }
      _item_1.setAudioArtist(_tmpAudioArtist)
      // Coordinates are read with getDouble and, unlike the text columns, have no null check.
      val _tmpLocationLatitude: Double
      _tmpLocationLatitude = cursor.getDouble(_cursorIndexOfLocationLatitude)
      _item_1.setLocationLatitude(_tmpLocationLatitude)
      val _tmpLocationLongitude: Double
      _tmpLocationLongitude = cursor.getDouble(_cursorIndexOfLocationLongitude)
      _item_1.setLocationLongitude(_tmpLocationLongitude)
      // Unlike most numeric columns, this one and the comments count are nullable Longs. A NULL
      // column gives a Kotlin null instead of a number.
      val _tmpGroupCommentsId: Long?
      if (cursor.isNull(_cursorIndexOfGroupCommentsId)) {
        _tmpGroupCommentsId = null
      } else {
        _tmpGroupCommentsId = cursor.getLong(_cursorIndexOfGroupCommentsId)
      }
      _item_1.setGroupCommentsId(_tmpGroupCommentsId)
      val _tmpGroupCommentsStId: String?
      if (cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
        _tmpGroupCommentsStId = null
      } else {
        _tmpGroupCommentsStId = cursor.getString(_cursorIndexOfGroupCommentsStId)
      }
      _item_1.setGroupCommentsStId(_tmpGroupCommentsStId)
      // This column gets the same NULL-to-null handling as the group comments id, so a missing
      // count is kept apart from a count of zero.
      val _tmpCommentsCount: Long?
      if (cursor.isNull(_cursorIndexOfCommentsCount)) {
        _tmpCommentsCount = null
      } else {
        _tmpCommentsCount = cursor.getLong(_cursorIndexOfCommentsCount)
      }
      _item_1.setCommentsCount(_tmpCommentsCount)
      val _tmpAnnouncementStId: String?
      if (cursor.isNull(_cursorIndexOfAnnouncementStId)) {
        _tmpAnnouncementStId = null
      } else {
        _tmpAnnouncementStId = cursor.getString(_cursorIndexOfAnnouncementStId)
      }
      _item_1.setAnnouncementStId(_tmpAnnouncementStId)
      val _tmpChannelStId: String?
      if (cursor.isNull(_cursorIndexOfChannelStId)) {
        _tmpChannelStId = null
      } else {
        _tmpChannelStId = cursor.getString(_cursorIndexOfChannelStId)
      }
      _item_1.setChannelStId(_tmpChannelStId)
      // The raw value stays a nullable Long so that a NULL column reaches the converter as null,
      // not as a number of milliseconds.
      val _tmp_5: Long?
      if (cursor.isNull(_cursorIndexOfStoryActiveTill)) {
        _tmp_5 = null
      } else {
        _tmp_5 = cursor.getLong(_cursorIndexOfStoryActiveTill)
      }
      // The dao's dateTimeConverter turns the nullable millisecond value into the type expected by
      // setStoryActiveTill.
      val _tmpStoryActiveTill = dao.dateTimeConverter.fromMillis(_tmp_5)
      _item_1.setStoryActiveTill(_tmpStoryActiveTill)
      val _tmpStoryUserStid: String?
      if (cursor.isNull(_cursorIndexOfStoryUserStid)) {
        _tmpStoryUserStid = null
      } else {
        _tmpStoryUserStid = cursor.getString(_cursorIndexOfStoryUserStid)
      }
      _item_1.setStoryUserStid(_tmpStoryUserStid)
      val _tmpStoryId: String?
      if (cursor.isNull(_cursorIndexOfStoryId)) {
        _tmpStoryId = null
      } else {
        _tmpStoryId = cursor.getString(_cursorIndexOfStoryId)
      }
      _item_1.setStoryId(_tmpStoryId)
      val _tmpAttachmentTextFallback: String?
      if (cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
        _tmpAttachmentTextFallback = null
      } else {
        _tmpAttachmentTextFallback = cursor.getString(_cursorIndexOfAttachmentTextFallback)
      }
      _item_1.setAttachmentTextFallback(_tmpAttachmentTextFallback)
      val _tmpShowInConversation: Boolean
      val _tmp_6: Int
      _tmp_6 = cursor.getInt(_cursorIndexOfShowInConversation)
      _tmpShowInConversation = _tmp_6 != 0
      _item_1.setShowInConversation(_tmpShowInConversation)
      val _tmpActionFor: String?
      if (cursor.isNull(_cursorIndexOfActionFor)) {
        _tmpActionFor = null
      } else {
        _tmpActionFor = cursor.getString(_cursorIndexOfActionFor)
      }
      _item_1.setActionFor(_tmpActionFor)
      // The filled entity becomes the message part of the join. From here on the code only gathers
      // relations for it.
      val _tmp_7: MessageDbEntity
      _tmp_7 = _item_1
      // The chat id is read again from the current row. It is the same key used in the first pass,
      // so the dao's result for that chat is found here.
      val _tmpChatRelation: ChatDbEntity?
      _tmpChatRelation = _collectionChat.h(cursor.getLong(_cursorIndexOfChatId), null)
      // The user list is looked up by chat id, so messages from the same chat share whatever list
      // the first pass created for that id.
      val _tmpBlockerUserIds: ArrayList<UserDbEntity>?
      val _tmpKey: Long = cursor.getLong(_cursorIndexOfChatId)
      _tmpBlockerUserIds = _collectionUser.h(_tmpKey, null)
      val `_tmpBlockerUserIds_1`: ArrayList<UserDbEntity>
      // A missing list is replaced by a new empty one, so the join always gets a non-null user
      // list, even when the dao left nothing for this chat.
      if (_tmpBlockerUserIds == null) {
        `_tmpBlockerUserIds_1` = ArrayList()
      } else {
        `_tmpBlockerUserIds_1` = _tmpBlockerUserIds
      }
      val _tmpDlrListRelation: ArrayList<DlrDbEntity>?
      val _tmpKey_1: Long = cursor.getLong(_cursorIndexOfChatId)
      _tmpDlrListRelation = _collectionDlrList.h(_tmpKey_1, null)
      val `_tmpDlrListRelation_1`: ArrayList<DlrDbEntity>
      if (_tmpDlrListRelation == null) {
        `_tmpDlrListRelation_1` = ArrayList()
      } else {
        `_tmpDlrListRelation_1` = _tmpDlrListRelation
      }
      // The replied message is looked up by the quoted server id. It stays null, and is passed to
      // the join as null, when the dao supplied nothing for that id.
      val _tmpRepliedMessageRelation: MessageDbEntity?
      _tmpRepliedMessageRelation =
          _collectionRepliedMessage.h(cursor.getLong(_cursorIndexOfQuotedServerId), null)
      // A NULL stid skips the lookup entirely and goes straight to the empty-list fallback below.
      // This matches the first pass, which never put a key for such rows.
      val _tmpReactions: ArrayList<ReactionEntity>?
      if (!cursor.isNull(_cursorIndexOfStid)) {
        val _tmpKey_2: String
        _tmpKey_2 = cursor.getString(_cursorIndexOfStid)
        _tmpReactions = _collectionReactions.getOrDefault(_tmpKey_2, null)
      } else {
        _tmpReactions = null
      }
      // Two rows with the same stid, say both "abc", made one list in the first pass and both get
      // it here. Their joins therefore hold the same list instance, and a change to one is seen by
      // the other.
      val `_tmpReactions_1`: ArrayList<ReactionEntity>
      if (_tmpReactions == null) {
        `_tmpReactions_1` = ArrayList()
      } else {
        `_tmpReactions_1` = _tmpReactions
      }
      // Mentions are looked up by this row's server id, with the same empty-list fallback as
      // users, DLRs and reactions.
      val _tmpMentionsRelation: ArrayList<MentionDbEntity>?
      val _tmpKey_3: Long = cursor.getLong(_cursorIndexOfServerId)
      _tmpMentionsRelation = _collectionMentions.h(_tmpKey_3, null)
      val `_tmpMentionsRelation_1`: ArrayList<MentionDbEntity>
      if (_tmpMentionsRelation == null) {
        `_tmpMentionsRelation_1` = ArrayList()
      } else {
        `_tmpMentionsRelation_1` = _tmpMentionsRelation
      }
      val _item: MessageChatJoin
      // The argument order must match MessageChatJoin's constructor: message, chat, users, DLRs,
      // replied message, reactions, mentions. Only the chat and the replied message may be null
      // here.
      _item = MessageChatJoin(_tmp_7, _tmpChatRelation, `_tmpBlockerUserIds_1`,
          `_tmpDlrListRelation_1`, _tmpRepliedMessageRelation, `_tmpReactions_1`,
          `_tmpMentionsRelation_1`)
      // Items are added in cursor order, so the page keeps the ordering given by the paged query.
      _result.add(_item)
    }
    // The list returned here is the page's data.
    return _result
  }
}
