/*
 * Runs a bound Room query and turns each result row into a MessageChatJoin, which pairs a
 * MessageDbEntity with its chat, chat users, delivery statuses, quoted message, reactions and
 * mentions. The cursor is read twice. The first pass records every relation key in six maps, and
 * those maps are then handed to the dao's fill methods. The second pass builds each message from
 * its columns and looks up its related values in the same maps by the same keys. All of this sits
 * between dao.__db.c() and dao.__db.h(), and __db.r() is reached only after every row is built;
 * the statement is released only when the object is finalized.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil.b
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * Holds the dao, whose __db, dateTimeConverter and fill methods call() uses, and the already bound
 * statement that call() runs.
 */
class MessageChatJoinQuery2(val dao: MainDao_Impl, val statement: RoomSQLiteQuery) : Callable<List<MessageChatJoin>> {
    /**
     * Returns one item per cursor row, in cursor order. An empty result gives an empty list,
     * because neither loop body runs and the fill methods receive empty maps. Any exception
     * propagates only after the cursor is closed and h() has run.
     */
    override fun call(): ArrayList<MessageChatJoin> {
        // Paired with h() in the outer finally, so the matching call happens on every exit from
        // this method, including when the query itself throws.
        this.dao.__db.c()
        try {
            // The cursor is opened inside the outer try, so a failing query still reaches the
            // outer finally; the inner try owns the cursor from here on.
            val _cursor: Cursor = DBUtil.query(this.dao.__db, this.statement, true)
            try {
                // Each value looked up here by column name is used below as the column argument of
                // the cursor getters, so the name lookups happen once per call rather than once
                // per row.
                val _cursorIndexOfMessageRowId = b(_cursor, "message_id_row")
                // Read in both passes: in the first it keys the chat, users and delivery-status
                // maps, and in the second it is read again for each of those lookups.
                var _cursorIndexOfChatRowIdCompat = b(_cursor, "message_chat_id")
                val _cursorIndexOfMessageChatStid = b(_cursor, "message_chat_st_id")
                val _cursorIndexOfMessageUserServerId = b(_cursor, "message_user_id")
                val _cursorIndexOfMessageUserInChatServerId = b(_cursor, "message_user_in_chat_id")
                // Also keys the mentions map in both passes.
                val _cursorIndexOfMessageServerId = b(_cursor, "message_server_id")
                // Also keys the reactions map, but only on rows where this column is non-null.
                val _cursorIndexOfMessageStid = b(_cursor, "message_stid")
                val _cursorIndexOfMessageClientId = b(_cursor, "message_client_id")
                val _cursorIndexOfMessageRepliedTo = b(_cursor, "message_replied_msgid")
                val _cursorIndexOfMessageRepliedToUserServerId = b(_cursor, "message_replied_usrid")
                val _cursorIndexOfMessageReplyTextCache = b(_cursor, "message_replied_txt")
                val _cursorIndexOfMessageReplyAttachmentIdCache = b(_cursor, "message_replied_attid")
                val _cursorIndexOfMessageReplyAttachmentUrlCache = b(_cursor, "message_replied_atturl")
                val _cursorIndexOfMessageReplyAttachmentTypeCache = b(_cursor, "message_replied_atttype")
                val _cursorIndexOfMessageRemindAt = b(_cursor, "message_remind_at")
                val _cursorIndexOfMessageIsFavourite = b(_cursor, "message_is_favourite")
                val _cursorIndexOfMessageIsNotified = b(_cursor, "message_is_notified")
                val _cursorIndexOfMessageSourceClientType = b(_cursor, "message_source_client_type")
                val _cursorIndexOfMessageStatusCompat = b(_cursor, "message_status")
                val _cursorIndexOfMessageTextCompat = b(_cursor, "message_text")
                val _cursorIndexOfMessageReachTextCache = b(_cursor, "message_reach_text")
                val _cursorIndexOfMessageIsEvent = b(_cursor, "message_is_event")
                val _cursorIndexOfMessageIsFromMe = b(_cursor, "message_is_from_me")
                val _cursorIndexOfMessageTimeReceived = b(_cursor, "message_time_received_at")
                val _cursorIndexOfMessageTimeSentCompat = b(_cursor, "message_time_created_at")
                val _cursorIndexOfMessageAttachmentLocalFileLeg = b(_cursor, "message_attachment_local_file")
                val _cursorIndexOfMessageAttachmentLocalTempFile = b(_cursor, "message_attachment_local_temp_file")
                val _cursorIndexOfMessageAttachmentMime = b(_cursor, "message_attachment_mime")
                val _cursorIndexOfMessageAttachmentType = b(_cursor, "message_attachment_type")
                val _cursorIndexOfMessageAttachmentId = b(_cursor, "message_attachment_id")
                val _cursorIndexOfMessageAttachmentUrlFull = b(_cursor, "message_attachment_url_full")
                val _cursorIndexOfMessageAttachmentUrlThumb = b(_cursor, "message_attachment_url_thumb")
                val _cursorIndexOfMessageAttachmentUrlMiniThumb = b(_cursor, "message_attachment_url_mini_thumb")
                val _cursorIndexOfMessageAttachmentUrlMicroThumb = b(_cursor, "message_attachment_url_micro_thumb")
                val _cursorIndexOfMessageAttachmentReferenceId = b(_cursor, "message_attachment_reference_id")
                val _cursorIndexOfMessageAttachmentDuration = b(_cursor, "message_attachment_duration")
                val _cursorIndexOfMessageAttachmentWidth = b(_cursor, "message_attachment_width")
                val _cursorIndexOfMessageAttachmentHeight = b(_cursor, "message_attachment_height")
                val _cursorIndexOfMessageAttachmentSize = b(_cursor, "message_attachment_size")
                val _cursorIndexOfMessageAttachmentVoice = b(_cursor, "message_attachment_voice")
                val _cursorIndexOfMessageAttachmentOutgoingQuality = b(_cursor, "message_attachment_outgoing_quality")
                val _cursorIndexOfMessageLinkTitle = b(_cursor, "message_link_title")
                val _cursorIndexOfMessageLinkDescription = b(_cursor, "message_link_description")
                val _cursorIndexOfMessageLinkType = b(_cursor, "message_link_type")
                val _cursorIndexOfMessageLinkUri = b(_cursor, "message_link")
                val _cursorIndexOfMessageRandom = b(_cursor, "message_random")
                val _cursorIndexOfMessageAttachmentFilename = b(_cursor, "message_attachment_filename")
                val _cursorIndexOfMessageEventType = b(_cursor, "message_event_type")
                val _cursorIndexOfMessageEventPerformerUserServerId = b(_cursor, "message_event_performer_user_id")
                val _cursorIndexOfMessageEventTargetUserServerId = b(_cursor, "message_event_target_user_id")
                val _cursorIndexOfMessageEventNewChatAvatarId = b(_cursor, "message_event_new_chat_avatar_id")
                val _cursorIndexOfMessageEventOldUsername = b(_cursor, "message_event_old_username")
                val _cursorIndexOfMessageEventNewUsername = b(_cursor, "message_event_new_username")
                val _cursorIndexOfMessageEventNewChatName = b(_cursor, "message_event_new_chat_name")
                val _cursorIndexOfMessageEventNewChatDescription = b(_cursor, "message_event_new_chat_description")
                val _cursorIndexOfMessageEventContent = b(_cursor, "message_event_content")
                val _cursorIndexOfMessageEventPerformerUserNickname = b(_cursor, "message_event_performer_user_nickname")
                val _cursorIndexOfMessageEventTargetUserNickname = b(_cursor, "message_event_target_user_nickname")
                // Also keys the quoted-message map in both passes.
                val _cursorIndexOfMessageQuotedServerId = b(_cursor, "message_quoted_server_id")
                val _cursorIndexOfMessagePinned = b(_cursor, "message_pinned")
                val _cursorIndexOfMessagePinnedBy = b(_cursor, "message_pinned_by")
                val _cursorIndexOfMessagePinnedAt = b(_cursor, "message_pinned_at")
                val _cursorIndexOfMessageAudioTitle = b(_cursor, "message_audio_title")
                val _cursorIndexOfMessageAudioGenre = b(_cursor, "message_audio_genre")
                val _cursorIndexOfMessageAudioAlbum = b(_cursor, "message_audio_album")
                val _cursorIndexOfMessageAudioArtist = b(_cursor, "message_audio_artist")
                val _cursorIndexOfMessageLatitude = b(_cursor, "message_location_latitude")
                val _cursorIndexOfMessageLongitude = b(_cursor, "message_location_longitude")
                val _cursorIndexOfMessageUnifiedChatServerId = b(_cursor, "message_group_comments_id")
                val _cursorIndexOfMessageUnifiedChatStid = b(_cursor, "message_group_comments_st_id")
                val _cursorIndexOfMessageCommentsCount = b(_cursor, "message_comments_count")
                val _cursorIndexOfMessageAnnouncementStid = b(_cursor, "message_announcement_st_id")
                val _cursorIndexOfMessageChannelStid = b(_cursor, "message_channel_st_id")
                val _cursorIndexOfMessageStoryActiveTill = b(_cursor, "message_story_active_till")
                val _cursorIndexOfMessageStoryUserStid = b(_cursor, "message_story_user_stid")
                val _cursorIndexOfMessageStoryId = b(_cursor, "message_story_id")
                // Unlike every other column name here, this one has no message_ prefix.
                val _cursorIndexOfMessageAttachmentTextFallback = b(_cursor, "attachment_text_fallback")
                val _cursorIndexOfMessageShowInConversation = b(_cursor, "message_show_in_conversation")
                val _cursorIndexOfMessageActionFor = b(_cursor, "message_action_for")
                // Quoted messages keyed by message_quoted_server_id. The values start as null and
                // are read back only after the map has been passed to fillQuotedMessages.
                val _collectionrelationReplyToMessageDbEntityMessageServerId = LongSparseArray<MessageDbEntity?>()
                // Chat entities keyed by message_chat_id, registered with null values in the first
                // pass.
                val _collectionchatDbEntity = LongSparseArray<ChatDbEntity?>()
                // User lists keyed by the chat row id rather than by the message, so every row of
                // one chat uses the same key.
                val _collectionusers = LongSparseArray<ArrayList<DirectChatUserDbEntity>>()
                // Delivery statuses are also keyed by the chat row id, not by the message.
                val _collectiondeliviryStatuses = LongSparseArray<ArrayList<DeliveryStatus>>()
                // Reactions are matched by the String column message_stid, so this map is an
                // ArrayMap with String keys rather than a LongSparseArray, which only takes long
                // keys.
                val _collectionreactionsMessageDbEntityMessageSt = ArrayMap<String, ArrayList<MessageReaction>?>()
                // Mentions keyed by message_server_id.
                val _collectionmentionsMessageDbEntityMessageSer = LongSparseArray<ArrayList<MessageMention>>()
                // Collect the relation keys first so the related rows can be loaded in bulk
                while (_cursor.moveToNext()) {
                    // Unlike the list maps below, this chat key is written with a null value on
                    // every row, with no existence check.
                    _collectionchatDbEntity.l(_cursor.getLong(_cursorIndexOfChatRowIdCompat), null)
                    val _item = _cursor.getLong(_cursorIndexOfChatRowIdCompat)
                    // A new empty list is stored for this chat key only when the lookup yields
                    // null, so a chat that appears on many rows is not given a new list on each
                    // row.
                    if (_collectionusers.g(_item) as ArrayList<DirectChatUserDbEntity>?  == null) {
                        _collectionusers.l(_item, ArrayList())
                    }
                    // Reads the same column again, giving the delivery-status map the same chat
                    // key as the users map.
                    val _item2 = _cursor.getLong(_cursorIndexOfChatRowIdCompat)
                    if (_collectiondeliviryStatuses.g(_item2) as ArrayList<DeliveryStatus>?  == null) {
                        _collectiondeliviryStatuses.l(_item2, ArrayList())
                    }
                    // Like the chat keys, the quoted-message key is written with null on every row
                    // without an existence check.
                    _collectionrelationReplyToMessageDbEntityMessageServerId.l(_cursor.getLong(_cursorIndexOfMessageQuotedServerId), null)
                    // Rows with a null message_stid register no reaction key; the second pass
                    // gives those rows an empty reaction list without any lookup.
                    if (_cursor.isNull(_cursorIndexOfMessageStid).not()) {
                        val _item3 = _cursor.getString(_cursorIndexOfMessageStid)
                        // Uses ArrayMap's own get and put, so a stid that appears on several rows
                        // gets a single list.
                        if (_collectionreactionsMessageDbEntityMessageSt.get(_item3)  == null) {
                            _collectionreactionsMessageDbEntityMessageSt.put(_item3, ArrayList())
                        }
                    }
                    // Mention keys come from message_server_id, so mentions are matched by the
                    // message's server id and not by its row id.
                    val _item4 = _cursor.getLong(_cursorIndexOfMessageServerId)
                    if (_collectionmentionsMessageDbEntityMessageSer.g(_item4) as ArrayList<MessageMention>?  == null) {
                        _collectionmentionsMessageDbEntityMessageSer.l(_item4, ArrayList())
                    }
                }
                // Rewinds to before the first row so that the next moveToNext lands on row 0.
                // Without this, the cursor would stay past the last row, the second loop would
                // never run, and the result would be empty.
                _cursor.moveToPosition(-1)
                // All six maps go to the dao only after the first pass has registered every key
                // and before any row is built, because the second pass reads its related values
                // from these same maps.
                this.dao.fillChats(_collectionchatDbEntity)
                this.dao.fillUsers(_collectionusers)
                this.dao.fillDlrs(_collectiondeliviryStatuses)
                this.dao.fillQuotedMessages(_collectionrelationReplyToMessageDbEntityMessageServerId)
                this.dao.fillReactions(_collectionreactionsMessageDbEntityMessageSt)
                this.dao.fillMentions(_collectionmentionsMessageDbEntityMessageSer)
                // Sized to the row count, which equals the number of items returned, one
                // MessageChatJoin per row.
                val _result = ArrayList<MessageChatJoin>(_cursor.count)
                while (_cursor.moveToNext()) {
                    // A new entity for each row, filled column by column through its setters.
                    val _item5 = MessageDbEntity()
                    // Plain getLong and getInt reads like this one take the stored value directly.
                    // String columns, and the few numeric columns that are allowed to be null, go
                    // through an isNull check first.
                    _item5.setMessageRowId(_cursor.getLong(_cursorIndexOfMessageRowId))
                    _item5.setChatRowIdCompat(_cursor.getLong(_cursorIndexOfChatRowIdCompat))
                    // The isNull check stores null for a SQL NULL before getString is called.
                    _item5.setMessageChatStid(if (_cursor.isNull(_cursorIndexOfMessageChatStid)) null else _cursor.getString(_cursorIndexOfMessageChatStid))
                    _item5.setMessageUserServerId(_cursor.getLong(_cursorIndexOfMessageUserServerId))
                    _item5.setMessageUserInChatServerId(if (_cursor.isNull(_cursorIndexOfMessageUserInChatServerId)) null else _cursor.getString(_cursorIndexOfMessageUserInChatServerId))
                    _item5.setMessageServerId(_cursor.getLong(_cursorIndexOfMessageServerId))
                    _item5.setMessageStid(if (_cursor.isNull(_cursorIndexOfMessageStid)) null else _cursor.getString(_cursorIndexOfMessageStid))
                    _item5.setMessageClientId(_cursor.getLong(_cursorIndexOfMessageClientId))
                    _item5.setMessageRepliedTo(_cursor.getLong(_cursorIndexOfMessageRepliedTo))
                    _item5.setMessageRepliedToUserServerId(_cursor.getLong(_cursorIndexOfMessageRepliedToUserServerId))
                    _item5.setMessageReplyTextCache(if (_cursor.isNull(_cursorIndexOfMessageReplyTextCache)) null else _cursor.getString(_cursorIndexOfMessageReplyTextCache))
                    _item5.setMessageReplyAttachmentIdCache(if (_cursor.isNull(_cursorIndexOfMessageReplyAttachmentIdCache)) null else _cursor.getString(_cursorIndexOfMessageReplyAttachmentIdCache))
                    _item5.setMessageReplyAttachmentUrlCache(if (_cursor.isNull(_cursorIndexOfMessageReplyAttachmentUrlCache)) null else _cursor.getString(_cursorIndexOfMessageReplyAttachmentUrlCache))
                    _item5.setMessageReplyAttachmentTypeCache(if (_cursor.isNull(_cursorIndexOfMessageReplyAttachmentTypeCache)) null else _cursor.getString(_cursorIndexOfMessageReplyAttachmentTypeCache))
                    _item5.setMessageRemindAt(_cursor.getLong(_cursorIndexOfMessageRemindAt))
                    // SQLite has no boolean type, so flags are stored as integers and any non-zero
                    // value reads as true: 1 or -1 gives true, and 0 gives false.
                    val tmp = _cursor.getInt(_cursorIndexOfMessageIsFavourite)
                    val tmp_ = tmp != 0
                    _item5.setMessageIsFavourite(tmp_)
                    // Kept as a Long value and not turned into a Boolean, unlike
                    // message_is_favourite above.
                    _item5.setMessageIsNotified(_cursor.getLong(_cursorIndexOfMessageIsNotified))
                    // Source client type and status are both stored as plain Int codes, with no
                    // conversion here.
                    _item5.setMessageSourceClientType(_cursor.getInt(_cursorIndexOfMessageSourceClientType))
                    _item5.setMessageStatusCompat(_cursor.getInt(_cursorIndexOfMessageStatusCompat))
                    _item5.setMessageTextCompat(if (_cursor.isNull(_cursorIndexOfMessageTextCompat)) null else _cursor.getString(_cursorIndexOfMessageTextCompat))
                    _item5.setMessageReachTextCache(if (_cursor.isNull(_cursorIndexOfMessageReachTextCache)) null else _cursor.getString(_cursorIndexOfMessageReachTextCache))
                    // Same integer-to-boolean rule as the favourite flag: only 0 reads as false.
                    val tmp_2 = _cursor.getInt(_cursorIndexOfMessageIsEvent)
                    val tmp_3 = tmp_2 != 0
                    _item5.setMessageIsEvent(tmp_3)
                    val tmp_4 = _cursor.getInt(_cursorIndexOfMessageIsFromMe)
                    val tmp_5 = tmp_4 != 0
                    _item5.setMessageIsFromMe(tmp_5)
                    // Received and created times are copied as raw Long values, with no
                    // conversion, unlike the story expiry below.
                    _item5.setMessageTimeReceived(_cursor.getLong(_cursorIndexOfMessageTimeReceived))
                    _item5.setMessageTimeSentCompat(_cursor.getLong(_cursorIndexOfMessageTimeSentCompat))
                    _item5.setMessageAttachmentLocalFileLeg(if (_cursor.isNull(_cursorIndexOfMessageAttachmentLocalFileLeg)) null else _cursor.getString(_cursorIndexOfMessageAttachmentLocalFileLeg))
                    _item5.setMessageAttachmentLocalTempFile(if (_cursor.isNull(_cursorIndexOfMessageAttachmentLocalTempFile)) null else _cursor.getString(_cursorIndexOfMessageAttachmentLocalTempFile))
                    _item5.setMessageAttachmentMime(if (_cursor.isNull(_cursorIndexOfMessageAttachmentMime)) null else _cursor.getString(_cursorIndexOfMessageAttachmentMime))
                    _item5.setMessageAttachmentType(if (_cursor.isNull(_cursorIndexOfMessageAttachmentType)) null else _cursor.getString(_cursorIndexOfMessageAttachmentType))
                    // The attachment id, reference id, duration and size are read with getLong,
                    // while width and height are read with getInt.
                    _item5.setMessageAttachmentId(_cursor.getLong(_cursorIndexOfMessageAttachmentId))
                    _item5.setMessageAttachmentUrlFull(if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlFull)) null else _cursor.getString(_cursorIndexOfMessageAttachmentUrlFull))
                    _item5.setMessageAttachmentUrlThumb(if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlThumb)) null else _cursor.getString(_cursorIndexOfMessageAttachmentUrlThumb))
                    _item5.setMessageAttachmentUrlMiniThumb(if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlMiniThumb)) null else _cursor.getString(_cursorIndexOfMessageAttachmentUrlMiniThumb))
                    _item5.setMessageAttachmentUrlMicroThumb(if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlMicroThumb)) null else _cursor.getString(_cursorIndexOfMessageAttachmentUrlMicroThumb))
                    _item5.setMessageAttachmentReferenceId(_cursor.getLong(_cursorIndexOfMessageAttachmentReferenceId))
                    _item5.setMessageAttachmentDuration(_cursor.getLong(_cursorIndexOfMessageAttachmentDuration))
                    _item5.setMessageAttachmentWidth(_cursor.getInt(_cursorIndexOfMessageAttachmentWidth))
                    _item5.setMessageAttachmentHeight(_cursor.getInt(_cursorIndexOfMessageAttachmentHeight))
                    _item5.setMessageAttachmentSize(_cursor.getLong(_cursorIndexOfMessageAttachmentSize))
                    // The voice flag follows the same non-zero-is-true rule.
                    val tmp_6 = _cursor.getInt(_cursorIndexOfMessageAttachmentVoice)
                    val tmp_7 = tmp_6 != 0
                    _item5.setMessageAttachmentVoice(tmp_7)
                    _item5.setMessageAttachmentOutgoingQuality(_cursor.getInt(_cursorIndexOfMessageAttachmentOutgoingQuality))
                    _item5.setMessageLinkTitle(if (_cursor.isNull(_cursorIndexOfMessageLinkTitle)) null else _cursor.getString(_cursorIndexOfMessageLinkTitle))
                    _item5.setMessageLinkDescription(if (_cursor.isNull(_cursorIndexOfMessageLinkDescription)) null else _cursor.getString(_cursorIndexOfMessageLinkDescription))
                    _item5.setMessageLinkType(if (_cursor.isNull(_cursorIndexOfMessageLinkType)) null else _cursor.getString(_cursorIndexOfMessageLinkType))
                    _item5.setMessageLinkUri(if (_cursor.isNull(_cursorIndexOfMessageLinkUri)) null else _cursor.getString(_cursorIndexOfMessageLinkUri))
                    _item5.setMessageRandom(if (_cursor.isNull(_cursorIndexOfMessageRandom)) null else _cursor.getString(_cursorIndexOfMessageRandom))
                    _item5.setMessageAttachmentFilename(if (_cursor.isNull(_cursorIndexOfMessageAttachmentFilename)) null else _cursor.getString(_cursorIndexOfMessageAttachmentFilename))
                    _item5.setMessageEventType(if (_cursor.isNull(_cursorIndexOfMessageEventType)) null else _cursor.getString(_cursorIndexOfMessageEventType))
                    // Performer, target and avatar ids for event rows are plain Longs; their
                    // nicknames and names below are nullable Strings.
                    _item5.setMessageEventPerformerUserServerId(_cursor.getLong(_cursorIndexOfMessageEventPerformerUserServerId))
                    _item5.setMessageEventTargetUserServerId(_cursor.getLong(_cursorIndexOfMessageEventTargetUserServerId))
                    _item5.setMessageEventNewChatAvatarId(_cursor.getLong(_cursorIndexOfMessageEventNewChatAvatarId))
                    _item5.setMessageEventOldUsername(if (_cursor.isNull(_cursorIndexOfMessageEventOldUsername)) null else _cursor.getString(_cursorIndexOfMessageEventOldUsername))
                    _item5.setMessageEventNewUsername(if (_cursor.isNull(_cursorIndexOfMessageEventNewUsername)) null else _cursor.getString(_cursorIndexOfMessageEventNewUsername))
                    _item5.setMessageEventNewChatName(if (_cursor.isNull(_cursorIndexOfMessageEventNewChatName)) null else _cursor.getString(_cursorIndexOfMessageEventNewChatName))
                    _item5.setMessageEventNewChatDescription(if (_cursor.isNull(_cursorIndexOfMessageEventNewChatDescription)) null else _cursor.getString(_cursorIndexOfMessageEventNewChatDescription))
                    _item5.setMessageEventContent(if (_cursor.isNull(_cursorIndexOfMessageEventContent)) null else _cursor.getString(_cursorIndexOfMessageEventContent))
                    _item5.setMessageEventPerformerUserNickname(if (_cursor.isNull(_cursorIndexOfMessageEventPerformerUserNickname)) null else _cursor.getString(_cursorIndexOfMessageEventPerformerUserNickname))
                    _item5.setMessageEventTargetUserNickname(if (_cursor.isNull(_cursorIndexOfMessageEventTargetUserNickname)) null else _cursor.getString(_cursorIndexOfMessageEventTargetUserNickname))
                    _item5.setMessageQuotedServerId(_cursor.getLong(_cursorIndexOfMessageQuotedServerId))
                    // The pinned flag uses the non-zero-is-true rule, and the pinned-by id and
                    // time that follow are plain Longs.
                    val tmp_8 = _cursor.getInt(_cursorIndexOfMessagePinned)
                    val tmp_9 = tmp_8 != 0
                    _item5.setMessagePinned(tmp_9)
                    _item5.setMessagePinnedBy(_cursor.getLong(_cursorIndexOfMessagePinnedBy))
                    _item5.setMessagePinnedAt(_cursor.getLong(_cursorIndexOfMessagePinnedAt))
                    _item5.setMessageAudioTitle(if (_cursor.isNull(_cursorIndexOfMessageAudioTitle)) null else _cursor.getString(_cursorIndexOfMessageAudioTitle))
                    _item5.setMessageAudioGenre(if (_cursor.isNull(_cursorIndexOfMessageAudioGenre)) null else _cursor.getString(_cursorIndexOfMessageAudioGenre))
                    _item5.setMessageAudioAlbum(if (_cursor.isNull(_cursorIndexOfMessageAudioAlbum)) null else _cursor.getString(_cursorIndexOfMessageAudioAlbum))
                    _item5.setMessageAudioArtist(if (_cursor.isNull(_cursorIndexOfMessageAudioArtist)) null else _cursor.getString(_cursorIndexOfMessageAudioArtist))
                    // Latitude and longitude are read as doubles without an isNull check.
                    _item5.setMessageLatitude(_cursor.getDouble(_cursorIndexOfMessageLatitude))
                    _item5.setMessageLongitude(_cursor.getDouble(_cursorIndexOfMessageLongitude))
                    // Unlike most numeric columns, this one and message_comments_count keep a SQL
                    // NULL as a null Long instead of reading a number.
                    _item5.setMessageUnifiedChatServerId(if (_cursor.isNull(_cursorIndexOfMessageUnifiedChatServerId)) null else _cursor.getLong(_cursorIndexOfMessageUnifiedChatServerId))
                    _item5.setMessageUnifiedChatStid(if (_cursor.isNull(_cursorIndexOfMessageUnifiedChatStid)) null else _cursor.getString(_cursorIndexOfMessageUnifiedChatStid))
                    _item5.setMessageCommentsCount(if (_cursor.isNull(_cursorIndexOfMessageCommentsCount)) null else _cursor.getLong(_cursorIndexOfMessageCommentsCount))
                    _item5.setMessageAnnouncementStid(if (_cursor.isNull(_cursorIndexOfMessageAnnouncementStid)) null else _cursor.getString(_cursorIndexOfMessageAnnouncementStid))
                    _item5.setMessageChannelStid(if (_cursor.isNull(_cursorIndexOfMessageChannelStid)) null else _cursor.getString(_cursorIndexOfMessageChannelStid))
                    // The story expiry is read as a nullable Long and passed through the dao's
                    // dateTimeConverter, so fromMillis receives null whenever the column is empty.
                    val _tmp_phone_date = if (_cursor.isNull(_cursorIndexOfMessageStoryActiveTill)) null else _cursor.getLong(_cursorIndexOfMessageStoryActiveTill)
                    val _tmp = this.dao.dateTimeConverter.fromMillis(_tmp_phone_date)
                    _item5.setMessageStoryActiveTill(_tmp)
                    _item5.setMessageStoryUserStid(if (_cursor.isNull(_cursorIndexOfMessageStoryUserStid)) null else _cursor.getString(_cursorIndexOfMessageStoryUserStid))
                    _item5.setMessageStoryId(if (_cursor.isNull(_cursorIndexOfMessageStoryId)) null else _cursor.getString(_cursorIndexOfMessageStoryId))
                    _item5.setMessageAttachmentTextFallback(if (_cursor.isNull(_cursorIndexOfMessageAttachmentTextFallback)) null else _cursor.getString(_cursorIndexOfMessageAttachmentTextFallback))
                    // The show-in-conversation flag uses the same non-zero-is-true rule.
                    val tmp_10 = _cursor.getInt(_cursorIndexOfMessageShowInConversation)
                    val tmp_11 = tmp_10 != 0
                    _item5.setMessageShowInConversation(tmp_11)
                    _item5.setMessageActionFor(if (_cursor.isNull(_cursorIndexOfMessageActionFor)) null else _cursor.getString(_cursorIndexOfMessageActionFor))
                    // Each lookup reads the same column that produced its key in the first pass,
                    // so it hits a key registered there. The chat stays nullable, while each
                    // collection below falls back to a new empty list when the lookup yields null.
                    val _tmpchatDbEntity = _collectionchatDbEntity.g(_cursor.getLong(_cursorIndexOfChatRowIdCompat)) as ChatDbEntity?
                    val _tmpUsersCollection: ArrayList<DirectChatUserDbEntity> =
                        _collectionusers.g(_cursor.getLong(_cursorIndexOfChatRowIdCompat)) as ArrayList<DirectChatUserDbEntity>?
                            ?: ArrayList()
                    // Keyed by the chat row id again, so two messages of the same chat look up the
                    // same delivery-status key.
                    val _tmpDlrsCollection: ArrayList<DeliveryStatus> =
                        _collectiondeliviryStatuses.g(_cursor.getLong(_cursorIndexOfChatRowIdCompat)) as ArrayList<DeliveryStatus>?
                            ?: ArrayList()
                    // Left nullable, so a row whose quoted id has no stored message passes null
                    // into the join.
                    val _tmpQuotedMessages: MessageDbEntity? =
                        _collectionrelationReplyToMessageDbEntityMessageServerId.g(_cursor.getLong(_cursorIndexOfMessageQuotedServerId)) as MessageDbEntity?
                    val _tmpReactionsCollection: ArrayList<MessageReaction> =
                        (if (!_cursor.isNull(_cursorIndexOfMessageStid)) _collectionreactionsMessageDbEntityMessageSt.get(_cursor.getString(_cursorIndexOfMessageStid)) else null)
                            ?: ArrayList()
                    // Uses message_server_id as the key, matching the key chosen in the first
                    // pass.
                    val _tmpMentionsCollection: ArrayList<MessageMention> =
                        _collectionmentionsMessageDbEntityMessageSer.g(_cursor.getLong(_cursorIndexOfMessageServerId)) as ArrayList<MessageMention>?
                            ?: ArrayList()
                    // Arguments go in this order: message, chat, users, delivery statuses, quoted
                    // message, reactions, mentions.
                    val _item6 = MessageChatJoin(
                        _item5, _tmpchatDbEntity, _tmpUsersCollection, _tmpDlrsCollection,
                        _tmpQuotedMessages, _tmpReactionsCollection, _tmpMentionsCollection
                    )
                    _result.add(_item6)
                }
                // Reached only when every row has been built; an exception anywhere above skips
                // this call and goes straight through both finally blocks.
                this.dao.__db.r()
                // Returning from inside both try blocks still runs the inner finally, which closes
                // the cursor, and then the outer finally, before the list reaches the caller.
                return _result
            } finally {
                // Runs on success and on failure alike, and always before the outer finally.
                _cursor.close()
            }
        } finally {
            // Runs on every exit, including a failure in DBUtil.query before any cursor exists.
            this.dao.__db.h()
        }
    }

    /**
     * The statement is released only here rather than after each call, so its bindings stay in
     * place and call() can run the same query again; the release waits until this object is
     * finalized.
     */
    protected fun finalize() {
        this.statement.release()
    }
}
