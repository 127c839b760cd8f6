/*
 * Loads a list of messages from one Room query and pairs each message with its related rows: its
 * chat, that chat's users and DlrDbEntity rows, the quoted message, its mentions and its
 * reactions. call() runs inside a database transaction and reads the cursor twice. The first pass
 * only collects the keys of related rows into six maps. The dao's relation fetchers then receive
 * those maps, and after a rewind the second pass builds a MessageDbEntity from every column and
 * reads the related rows back out of the same maps by key. The transaction is marked successful
 * only after every row has been built, and the cursor is closed before the transaction ends.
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
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MentionDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.UserDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * Callable whose call() does the whole load on whichever thread invokes it. The dao supplies the
 * database handle, the date converter and the six relation fetchers, and query is the prepared
 * Room query that each call runs. The query is not released after a call, so the same loader can
 * be called more than once.
 */
class MessageChatJoinLoader(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<List<MessageChatJoin>> {
    /**
     * Releases the Room query only when the loader itself is finalized by the garbage collector;
     * nothing else in this class releases it, so the query stays usable for repeated call()
     * invocations until then.
     */
    protected fun finalize() {
        query.release()
    }

    /**
     * Returns one MessageChatJoin per cursor row, in cursor order. An empty result set still opens
     * and closes a transaction and returns an empty list, and the relation fetchers are then
     * handed empty maps. Any exception thrown while reading or building propagates after the
     * cursor is closed and the transaction is ended.
     */
    override fun call(): List<MessageChatJoin> {
        // The transaction is opened before the cursor, so the main query and the six relation
        // fetches below all run within one transaction.
        dao.__db.beginTransaction()
        try {
            // The cursor is walked twice, first to gather keys and then again after
            // moveToPosition(-1), so it must support being repositioned back to before its first
            // row.
            val _cursor: Cursor = DBUtil.query(dao.__db, query, true)
            try {
                // Each lookup throws IllegalArgumentException if the query does not project a
                // column with exactly this name. All of these indexes are therefore resolved
                // before any row is read, and the same index values are reused for every row in
                // both passes.
                val _cursorIndexOfMessageIdRow = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id_row")
                val _cursorIndexOfMessageChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_id")
                val _cursorIndexOfMessageChatStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_st_id")
                val _cursorIndexOfMessageUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_id")
                val _cursorIndexOfMessageUserInChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_in_chat_id")
                val _cursorIndexOfMessageServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_server_id")
                val _cursorIndexOfMessageStid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_stid")
                val _cursorIndexOfMessageClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_client_id")
                val _cursorIndexOfMessageRepliedMsgid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_msgid")
                val _cursorIndexOfMessageRepliedUsrid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_usrid")
                val _cursorIndexOfMessageRepliedTxt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_txt")
                val _cursorIndexOfMessageRepliedAttid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_attid")
                val _cursorIndexOfMessageRepliedAtturl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atturl")
                val _cursorIndexOfMessageRepliedAtttype = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atttype")
                val _cursorIndexOfMessageRemindAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_remind_at")
                val _cursorIndexOfMessageIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_favourite")
                val _cursorIndexOfMessageIsNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_notified")
                val _cursorIndexOfMessageSourceClientType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_source_client_type")
                val _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status")
                val _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text")
                val _cursorIndexOfMessageReachText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_reach_text")
                val _cursorIndexOfMessageIsEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_event")
                val _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_from_me")
                val _cursorIndexOfMessageTimeReceivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_received_at")
                val _cursorIndexOfMessageTimeCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_created_at")
                val _cursorIndexOfMessageAttachmentLocalFile = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_file")
                val _cursorIndexOfMessageAttachmentLocalTempFile = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_temp_file")
                val _cursorIndexOfMessageAttachmentMime = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_mime")
                val _cursorIndexOfMessageAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_type")
                val _cursorIndexOfMessageAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_id")
                val _cursorIndexOfMessageAttachmentUrlFull = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_full")
                val _cursorIndexOfMessageAttachmentUrlThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_thumb")
                val _cursorIndexOfMessageAttachmentUrlMiniThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_mini_thumb")
                val _cursorIndexOfMessageAttachmentUrlMicroThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_micro_thumb")
                val _cursorIndexOfMessageAttachmentReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_reference_id")
                val _cursorIndexOfMessageAttachmentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_duration")
                val _cursorIndexOfMessageAttachmentWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_width")
                val _cursorIndexOfMessageAttachmentHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_height")
                val _cursorIndexOfMessageAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_size")
                val _cursorIndexOfMessageAttachmentVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_voice")
                val _cursorIndexOfMessageAttachmentOutgoingQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_outgoing_quality")
                val _cursorIndexOfMessageLinkTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_title")
                val _cursorIndexOfMessageLinkDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_description")
                val _cursorIndexOfMessageLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_type")
                val _cursorIndexOfMessageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link")
                val _cursorIndexOfMessageRandom = CursorUtil.getColumnIndexOrThrow(_cursor, "message_random")
                val _cursorIndexOfMessageAttachmentFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_filename")
                val _cursorIndexOfMessageEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_type")
                val _cursorIndexOfMessageEventPerformerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_id")
                val _cursorIndexOfMessageEventTargetUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_id")
                val _cursorIndexOfMessageEventNewChatAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_avatar_id")
                val _cursorIndexOfMessageEventOldUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_old_username")
                val _cursorIndexOfMessageEventNewUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_username")
                val _cursorIndexOfMessageEventNewChatName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_name")
                val _cursorIndexOfMessageEventNewChatDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_description")
                val _cursorIndexOfMessageEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_content")
                val _cursorIndexOfMessageEventPerformerUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_nickname")
                val _cursorIndexOfMessageEventTargetUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_nickname")
                val _cursorIndexOfMessageQuotedServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_quoted_server_id")
                val _cursorIndexOfMessagePinned = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned")
                val _cursorIndexOfMessagePinnedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_by")
                val _cursorIndexOfMessagePinnedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_at")
                val _cursorIndexOfMessageAudioTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_title")
                val _cursorIndexOfMessageAudioGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_genre")
                val _cursorIndexOfMessageAudioAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_album")
                val _cursorIndexOfMessageAudioArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_artist")
                val _cursorIndexOfMessageLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_latitude")
                val _cursorIndexOfMessageLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_longitude")
                val _cursorIndexOfMessageGroupCommentsId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_id")
                val _cursorIndexOfMessageGroupCommentsStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_st_id")
                val _cursorIndexOfMessageCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "message_comments_count")
                val _cursorIndexOfMessageAnnouncementStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_announcement_st_id")
                val _cursorIndexOfMessageChannelStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_channel_st_id")
                val _cursorIndexOfMessageStoryActiveTill = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_active_till")
                val _cursorIndexOfMessageStoryUserStId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_user_stid")
                val _cursorIndexOfMessageStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_id")
                val _cursorIndexOfAttachmentTextFallback = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_text_fallback")
                val _cursorIndexOfMessageShowInConversation = CursorUtil.getColumnIndexOrThrow(_cursor, "message_show_in_conversation")
                val _cursorIndexOfMessageActionFor = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_for")
                // Chat map keyed by the message's chat id; the first pass stores each key with a
                // null value, so a key is present but holds no chat until the fetch for it runs.
                val _collectionChat = LongSparseArray<ChatDbEntity?>()
                // Users are keyed by chat id, not by message, so every message of the same chat
                // ends up pointing at one shared list.
                val _collectionUser = LongSparseArray<ArrayList<UserDbEntity>>()
                // DlrDbEntity rows are also keyed by chat id, with one list per chat, in the same
                // way as the users.
                val _collectionDlr = LongSparseArray<ArrayList<DlrDbEntity>>()
                // Quoted messages are keyed by the value of message_quoted_server_id, again with a
                // placeholder null per key.
                val _collectionQuotedMessage = LongSparseArray<MessageDbEntity?>()
                // Mentions are keyed by the message's string stid, so an ArrayMap with String keys
                // is used instead of a LongSparseArray.
                val _collectionMentions = ArrayMap<String, ArrayList<MentionDbEntity>>()
                // Reactions are keyed by the message's server id, so messages that share a server
                // id share one list.
                val _collectionReactions = LongSparseArray<ArrayList<ReactionEntity>>()
                // First pass: collect the keys of all related rows so they can be fetched in bulk
                while (_cursor.moveToNext()) {
                    // Putting the same chat id again only overwrites its null placeholder. For
                    // rows in chats 7, 7 and 9, the map ends with the two keys 7 and 9, so the
                    // fetch asks for two chats instead of three.
                    val _key = _cursor.getLong(_cursorIndexOfMessageChatId)
                    _collectionChat.put(_key, null)
                    // The same chat-id column is read again as the key for the user map. The list
                    // is created only the first time an id is seen, so a chat with many messages
                    // still has exactly one list.
                    val _key_1 = _cursor.getLong(_cursorIndexOfMessageChatId)
                    if (_collectionUser.get(_key_1) == null) {
                        _collectionUser.put(_key_1, ArrayList())
                    }
                    // Same chat-id key and the same create-once rule, this time for the
                    // DlrDbEntity lists.
                    val _key_2 = _cursor.getLong(_cursorIndexOfMessageChatId)
                    if (_collectionDlr.get(_key_2) == null) {
                        _collectionDlr.put(_key_2, ArrayList())
                    }
                    // Every row adds its quoted-server-id key. The value is read with getLong and
                    // no null check, unlike the stid key below.
                    val _key_3 = _cursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _collectionQuotedMessage.put(_key_3, null)
                    // Rows whose stid is SQL NULL add no mention key. In the second pass those
                    // rows skip the lookup entirely and get a fresh empty list.
                    if (!_cursor.isNull(_cursorIndexOfMessageStid)) {
                        val _key_4 = _cursor.getString(_cursorIndexOfMessageStid)
                        if (_collectionMentions.get(_key_4) == null) {
                            _collectionMentions.put(_key_4, ArrayList())
                        }
                    }
                    // The server id is read without a null check, and a reaction list is created
                    // once per distinct server id.
                    val _key_5 = _cursor.getLong(_cursorIndexOfMessageServerId)
                    if (_collectionReactions.get(_key_5) == null) {
                        _collectionReactions.put(_key_5, ArrayList())
                    }
                }
                // Moves the cursor back to before the first row. Without this the second loop's
                // first moveToNext would fail, because the cursor already stands past the last
                // row, and the method would return an empty list.
                _cursor.moveToPosition(-1)
                // All six fetches run before the second pass, which only reads these same maps.
                // Whatever a fetch leaves under a key is what each join for that key receives.
                dao.__fetchRelationshipChatAschatStiDbEntity(_collectionChat)
                dao.__fetchRelationshipUserAsuserinchatDbEntity(_collectionUser)
                dao.__fetchRelationshipDlrAsdlrDbEntity(_collectionDlr)
                dao.__fetchRelationshipMessageAsquotedmsgidDbEntity(_collectionQuotedMessage)
                dao.__fetchRelationshipMentionAsmentionDbEntity(_collectionMentions)
                dao.__fetchRelationshipReactionEntityAsmmssgidStore(_collectionReactions)
                // Preallocated to the row count, because the second pass adds exactly one join per
                // row.
                val _result = ArrayList<MessageChatJoin>(_cursor.count)
                // Second pass: builds the message entity column by column and then attaches the
                // related rows looked up by this row's keys.
                while (_cursor.moveToNext()) {
                    val _item: MessageDbEntity
                    // A new entity is created for each row, and every mapped column value is then
                    // passed to it through one single-letter setter call each.
                    _item = MessageDbEntity()
                    val _tmpMessageIdRow: Long
                    // Long, Int, Double and Boolean columns such as this one are read directly
                    // with no isNull check. String columns, and the few nullable Long columns
                    // further down, first test isNull so that SQL NULL becomes Kotlin null.
                    _tmpMessageIdRow = _cursor.getLong(_cursorIndexOfMessageIdRow)
                    _item.P(_tmpMessageIdRow)
                    val _tmpChatId: Long
                    // This chat id is the same value used as the key for the chat, user and
                    // DlrDbEntity maps; the lookups further down read it from the cursor again.
                    _tmpChatId = _cursor.getLong(_cursorIndexOfMessageChatId)
                    _item.t(_tmpChatId)
                    // Nullable string pattern: isNull decides between null and getString, so an
                    // empty string in the database arrives as an empty string, not as null.
                    val _tmpChatStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageChatStId)) {
                        _tmpChatStId = null
                    } else {
                        _tmpChatStId = _cursor.getString(_cursorIndexOfMessageChatStId)
                    }
                    _item.u(_tmpChatStId)
                    val _tmpFromusrid: Long
                    _tmpFromusrid = _cursor.getLong(_cursorIndexOfMessageUserId)
                    _item.y0(_tmpFromusrid)
                    val _tmpFromuserid: String?
                    if (_cursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        _tmpFromuserid = null
                    } else {
                        _tmpFromuserid = _cursor.getString(_cursorIndexOfMessageUserInChatId)
                    }
                    _item.z0(_tmpFromuserid)
                    val _tmpMssgid: Long
                    // This server id is also the key under which the reactions for this row are
                    // looked up.
                    _tmpMssgid = _cursor.getLong(_cursorIndexOfMessageServerId)
                    _item.o0(_tmpMssgid)
                    val _tmpStid: String?
                    if (_cursor.isNull(_cursorIndexOfMessageStid)) {
                        _tmpStid = null
                    } else {
                        // This stid is also the key under which the mentions for this row are
                        // looked up.
                        _tmpStid = _cursor.getString(_cursorIndexOfMessageStid)
                    }
                    _item.r0(_tmpStid)
                    val _tmpRandom: Long
                    _tmpRandom = _cursor.getLong(_cursorIndexOfMessageClientId)
                    _item.v(_tmpRandom)
                    val _tmpRepliedmsgid: Long
                    _tmpRepliedmsgid = _cursor.getLong(_cursorIndexOfMessageRepliedMsgid)
                    _item.l0(_tmpRepliedmsgid)
                    val _tmpRepliedusrid: Long
                    _tmpRepliedusrid = _cursor.getLong(_cursorIndexOfMessageRepliedUsrid)
                    _item.n0(_tmpRepliedusrid)
                    val _tmpRepliedtxt: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedTxt)) {
                        _tmpRepliedtxt = null
                    } else {
                        _tmpRepliedtxt = _cursor.getString(_cursorIndexOfMessageRepliedTxt)
                    }
                    _item.m0(_tmpRepliedtxt)
                    val _tmpRepliedattid: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedAttid)) {
                        _tmpRepliedattid = null
                    } else {
                        _tmpRepliedattid = _cursor.getString(_cursorIndexOfMessageRepliedAttid)
                    }
                    _item.i0(_tmpRepliedattid)
                    val _tmpRepledatturl: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedAtturl)) {
                        _tmpRepledatturl = null
                    } else {
                        _tmpRepledatturl = _cursor.getString(_cursorIndexOfMessageRepliedAtturl)
                    }
                    _item.k0(_tmpRepledatturl)
                    val _tmpRepliedatttype: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedAtttype)) {
                        _tmpRepliedatttype = null
                    } else {
                        _tmpRepliedatttype = _cursor.getString(_cursorIndexOfMessageRepliedAtttype)
                    }
                    _item.j0(_tmpRepliedatttype)
                    val _tmpRemindat: Long
                    _tmpRemindat = _cursor.getLong(_cursorIndexOfMessageRemindAt)
                    _item.h0(_tmpRemindat)
                    val _tmp_forwardes: Boolean
                    // Stored integers are turned into booleans by comparing with zero, so 0 gives
                    // false and any other value, such as 1 or 2, gives true. The same rule applies
                    // to every Boolean column below.
                    _tmp_forwardes = _cursor.getInt(_cursorIndexOfMessageIsFavourite) != 0
                    _item.M(_tmp_forwardes)
                    val _tmpIsNotified: Long
                    // message_is_notified is read as a Long and passed on unchanged, not turned
                    // into a Boolean.
                    _tmpIsNotified = _cursor.getLong(_cursorIndexOfMessageIsNotified)
                    _item.d0(_tmpIsNotified)
                    val _tmpSourceclienttype: Int
                    // Source client type and status are plain Int columns, passed on without any
                    // mapping.
                    _tmpSourceclienttype = _cursor.getInt(_cursorIndexOfMessageSourceClientType)
                    _item.q0(_tmpSourceclienttype)
                    val _tmpStatus: Int
                    _tmpStatus = _cursor.getInt(_cursorIndexOfMessageStatus)
                    _item.b0(_tmpStatus)
                    val _tmpText: String?
                    if (_cursor.isNull(_cursorIndexOfMessageText)) {
                        _tmpText = null
                    } else {
                        _tmpText = _cursor.getString(_cursorIndexOfMessageText)
                    }
                    _item.v0(_tmpText)
                    val _tmpReachText: String?
                    if (_cursor.isNull(_cursorIndexOfMessageReachText)) {
                        _tmpReachText = null
                    } else {
                        _tmpReachText = _cursor.getString(_cursorIndexOfMessageReachText)
                    }
                    _item.g0(_tmpReachText)
                    val _tmp_isEvent: Boolean
                    // message_is_event and message_is_from_me use the same zero or non-zero rule
                    // as the other Boolean columns.
                    _tmp_isEvent = _cursor.getInt(_cursorIndexOfMessageIsEvent) != 0
                    _item.A(_tmp_isEvent)
                    val _tmp_sneder: Boolean
                    _tmp_sneder = _cursor.getInt(_cursorIndexOfMessageIsFromMe) != 0
                    _item.c0(_tmp_sneder)
                    val _tmpReceivedat: Long
                    _tmpReceivedat = _cursor.getLong(_cursorIndexOfMessageTimeReceivedAt)
                    _item.x0(_tmpReceivedat)
                    val _tmpTimecreat: Long
                    _tmpTimecreat = _cursor.getLong(_cursorIndexOfMessageTimeCreatedAt)
                    _item.w0(_tmpTimecreat)
                    val _tmpAttacfile: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentLocalFile)) {
                        _tmpAttacfile = null
                    } else {
                        _tmpAttacfile = _cursor.getString(_cursorIndexOfMessageAttachmentLocalFile)
                    }
                    _item.U(_tmpAttacfile)
                    val _tmpLocalpath: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentLocalTempFile)) {
                        _tmpLocalpath = null
                    } else {
                        _tmpLocalpath = _cursor.getString(_cursorIndexOfMessageAttachmentLocalTempFile)
                    }
                    _item.V(_tmpLocalpath)
                    val _tmpMime: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentMime)) {
                        _tmpMime = null
                    } else {
                        _tmpMime = _cursor.getString(_cursorIndexOfMessageAttachmentMime)
                    }
                    _item.N(_tmpMime)
                    val _tmpAttachmentType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentType)) {
                        _tmpAttachmentType = null
                    } else {
                        _tmpAttachmentType = _cursor.getString(_cursorIndexOfMessageAttachmentType)
                    }
                    _item.j(_tmpAttachmentType)
                    val _tmpAttacId: Long
                    // The attachment id and the attachment reference id come from two different
                    // columns, and both are read as Long without a null check.
                    _tmpAttacId = _cursor.getLong(_cursorIndexOfMessageAttachmentId)
                    _item.e(_tmpAttacId)
                    val _tmpFullUrl: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlFull)) {
                        _tmpFullUrl = null
                    } else {
                        _tmpFullUrl = _cursor.getString(_cursorIndexOfMessageAttachmentUrlFull)
                    }
                    _item.k(_tmpFullUrl)
                    val _tmpThumbUrl: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlThumb)) {
                        _tmpThumbUrl = null
                    } else {
                        _tmpThumbUrl = _cursor.getString(_cursorIndexOfMessageAttachmentUrlThumb)
                    }
                    _item.m(_tmpThumbUrl)
                    val _tmpMiniThumbUrl: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlMiniThumb)) {
                        _tmpMiniThumbUrl = null
                    } else {
                        _tmpMiniThumbUrl = _cursor.getString(_cursorIndexOfMessageAttachmentUrlMiniThumb)
                    }
                    _item.l(_tmpMiniThumbUrl)
                    val _tmpMicroThumbUrl: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlMicroThumb)) {
                        _tmpMicroThumbUrl = null
                    } else {
                        _tmpMicroThumbUrl = _cursor.getString(_cursorIndexOfMessageAttachmentUrlMicroThumb)
                    }
                    _item.f(_tmpMicroThumbUrl)
                    val _tmpAttachmentId: Long
                    _tmpAttachmentId = _cursor.getLong(_cursorIndexOfMessageAttachmentReferenceId)
                    _item.h(_tmpAttachmentId)
                    val _tmpDuration: Long
                    _tmpDuration = _cursor.getLong(_cursorIndexOfMessageAttachmentDuration)
                    _item.c(_tmpDuration)
                    val _tmpWidth: Int
                    // Width and height are read as Int and duration and size as Long, so the
                    // column values must fit those types.
                    _tmpWidth = _cursor.getInt(_cursorIndexOfMessageAttachmentWidth)
                    _item.n(_tmpWidth)
                    val _tmpHeight: Int
                    _tmpHeight = _cursor.getInt(_cursorIndexOfMessageAttachmentHeight)
                    _item.d(_tmpHeight)
                    val _tmpSize: Long
                    _tmpSize = _cursor.getLong(_cursorIndexOfMessageAttachmentSize)
                    _item.O(_tmpSize)
                    val _tmpIsVoice: Boolean
                    // message_attachment_voice is stored as an integer and becomes true for any
                    // non-zero value.
                    _tmpIsVoice = _cursor.getInt(_cursorIndexOfMessageAttachmentVoice) != 0
                    _item.A0(_tmpIsVoice)
                    val _tmpQuality: Int
                    _tmpQuality = _cursor.getInt(_cursorIndexOfMessageAttachmentOutgoingQuality)
                    _item.g(_tmpQuality)
                    val _tmpTitle: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLinkTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfMessageLinkTitle)
                    }
                    _item.S(_tmpTitle)
                    val _tmpLinkDescription: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLinkDescription)) {
                        _tmpLinkDescription = null
                    } else {
                        _tmpLinkDescription = _cursor.getString(_cursorIndexOfMessageLinkDescription)
                    }
                    _item.R(_tmpLinkDescription)
                    val _tmpLinkType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLinkType)) {
                        _tmpLinkType = null
                    } else {
                        _tmpLinkType = _cursor.getString(_cursorIndexOfMessageLinkType)
                    }
                    _item.T(_tmpLinkType)
                    val _tmpLink: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLink)) {
                        _tmpLink = null
                    } else {
                        _tmpLink = _cursor.getString(_cursorIndexOfMessageLink)
                    }
                    _item.Q(_tmpLink)
                    val _tmpRandomId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRandom)) {
                        _tmpRandomId = null
                    } else {
                        _tmpRandomId = _cursor.getString(_cursorIndexOfMessageRandom)
                    }
                    _item.f0(_tmpRandomId)
                    val _tmpFileName: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentFilename)) {
                        _tmpFileName = null
                    } else {
                        _tmpFileName = _cursor.getString(_cursorIndexOfMessageAttachmentFilename)
                    }
                    _item.z(_tmpFileName)
                    val _tmpEventType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventType)) {
                        _tmpEventType = null
                    } else {
                        _tmpEventType = _cursor.getString(_cursorIndexOfMessageEventType)
                    }
                    _item.L(_tmpEventType)
                    val _tmpPerformerUserId: Long
                    _tmpPerformerUserId = _cursor.getLong(_cursorIndexOfMessageEventPerformerUserId)
                    _item.H(_tmpPerformerUserId)
                    val _tmpTargetUserId: Long
                    _tmpTargetUserId = _cursor.getLong(_cursorIndexOfMessageEventTargetUserId)
                    _item.J(_tmpTargetUserId)
                    val _tmpNewChatAvatarId: Long
                    _tmpNewChatAvatarId = _cursor.getLong(_cursorIndexOfMessageEventNewChatAvatarId)
                    _item.C(_tmpNewChatAvatarId)
                    val _tmpOldUsername: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventOldUsername)) {
                        _tmpOldUsername = null
                    } else {
                        _tmpOldUsername = _cursor.getString(_cursorIndexOfMessageEventOldUsername)
                    }
                    _item.G(_tmpOldUsername)
                    val _tmpNewUsername: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventNewUsername)) {
                        _tmpNewUsername = null
                    } else {
                        _tmpNewUsername = _cursor.getString(_cursorIndexOfMessageEventNewUsername)
                    }
                    _item.F(_tmpNewUsername)
                    val _tmpNewChatName: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventNewChatName)) {
                        _tmpNewChatName = null
                    } else {
                        _tmpNewChatName = _cursor.getString(_cursorIndexOfMessageEventNewChatName)
                    }
                    _item.E(_tmpNewChatName)
                    val _tmpNewChatDescription: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventNewChatDescription)) {
                        _tmpNewChatDescription = null
                    } else {
                        _tmpNewChatDescription = _cursor.getString(_cursorIndexOfMessageEventNewChatDescription)
                    }
                    _item.D(_tmpNewChatDescription)
                    val _tmpEventContent: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventContent)) {
                        _tmpEventContent = null
                    } else {
                        _tmpEventContent = _cursor.getString(_cursorIndexOfMessageEventContent)
                    }
                    _item.B(_tmpEventContent)
                    val _tmpEventPerformerUserNickname: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventPerformerUserNickname)) {
                        _tmpEventPerformerUserNickname = null
                    } else {
                        _tmpEventPerformerUserNickname = _cursor.getString(_cursorIndexOfMessageEventPerformerUserNickname)
                    }
                    _item.I(_tmpEventPerformerUserNickname)
                    val _tmpEventTargetUserNickname: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventTargetUserNickname)) {
                        _tmpEventTargetUserNickname = null
                    } else {
                        _tmpEventTargetUserNickname = _cursor.getString(_cursorIndexOfMessageEventTargetUserNickname)
                    }
                    _item.K(_tmpEventTargetUserNickname)
                    val _tmpQuotedmsgid: Long
                    // This quoted-server-id value is also the key used below to find the quoted
                    // MessageDbEntity.
                    _tmpQuotedmsgid = _cursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _item.e0(_tmpQuotedmsgid)
                    val _tmpPinned: Boolean
                    // message_pinned follows the zero or non-zero rule, while the pinned-by and
                    // pinned-at columns are plain Long values.
                    _tmpPinned = _cursor.getInt(_cursorIndexOfMessagePinned) != 0
                    _item.Y(_tmpPinned)
                    val _tmpPinnedBy: Long
                    _tmpPinnedBy = _cursor.getLong(_cursorIndexOfMessagePinnedBy)
                    _item.Z(_tmpPinnedBy)
                    val _tmpPinnedAt: Long
                    _tmpPinnedAt = _cursor.getLong(_cursorIndexOfMessagePinnedAt)
                    _item.a0(_tmpPinnedAt)
                    val _tmpTitle_1: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioTitle)) {
                        _tmpTitle_1 = null
                    } else {
                        _tmpTitle_1 = _cursor.getString(_cursorIndexOfMessageAudioTitle)
                    }
                    _item.r(_tmpTitle_1)
                    val _tmpGenre: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioGenre)) {
                        _tmpGenre = null
                    } else {
                        _tmpGenre = _cursor.getString(_cursorIndexOfMessageAudioGenre)
                    }
                    _item.q(_tmpGenre)
                    val _tmpAlbum: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioAlbum)) {
                        _tmpAlbum = null
                    } else {
                        _tmpAlbum = _cursor.getString(_cursorIndexOfMessageAudioAlbum)
                    }
                    _item.o(_tmpAlbum)
                    val _tmpArtist: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioArtist)) {
                        _tmpArtist = null
                    } else {
                        _tmpArtist = _cursor.getString(_cursorIndexOfMessageAudioArtist)
                    }
                    _item.p(_tmpArtist)
                    val _tmpLatitude: Double
                    // Latitude and longitude are read with getDouble and no null check.
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfMessageLocationLatitude)
                    _item.W(_tmpLatitude)
                    val _tmpLongitude: Double
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfMessageLocationLongitude)
                    _item.X(_tmpLongitude)
                    // Declared as Long? so that SQL NULL stays null instead of becoming a number;
                    // the comments count and the story-active-till column below are handled the
                    // same way.
                    val _tmpCommentsId: Long?
                    if (_cursor.isNull(_cursorIndexOfMessageGroupCommentsId)) {
                        _tmpCommentsId = null
                    } else {
                        _tmpCommentsId = _cursor.getLong(_cursorIndexOfMessageGroupCommentsId)
                    }
                    _item.x(_tmpCommentsId)
                    val _tmpCommentsStid: String?
                    if (_cursor.isNull(_cursorIndexOfMessageGroupCommentsStId)) {
                        _tmpCommentsStid = null
                    } else {
                        _tmpCommentsStid = _cursor.getString(_cursorIndexOfMessageGroupCommentsStId)
                    }
                    _item.y(_tmpCommentsStid)
                    val _tmpCommentsCount: Long?
                    if (_cursor.isNull(_cursorIndexOfMessageCommentsCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfMessageCommentsCount)
                    }
                    _item.w(_tmpCommentsCount)
                    val _tmpAnnouncementStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAnnouncementStId)) {
                        _tmpAnnouncementStId = null
                    } else {
                        _tmpAnnouncementStId = _cursor.getString(_cursorIndexOfMessageAnnouncementStId)
                    }
                    _item.b(_tmpAnnouncementStId)
                    val _tmpChannelStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageChannelStId)) {
                        _tmpChannelStId = null
                    } else {
                        _tmpChannelStId = _cursor.getString(_cursorIndexOfMessageChannelStId)
                    }
                    _item.s(_tmpChannelStId)
                    val _tmp_storyActiveTill: Long?
                    if (_cursor.isNull(_cursorIndexOfMessageStoryActiveTill)) {
                        _tmp_storyActiveTill = null
                    } else {
                        _tmp_storyActiveTill = _cursor.getLong(_cursorIndexOfMessageStoryActiveTill)
                    }
                    // The nullable millisecond value is handed to the dao's DateTimeConverter, and
                    // the converter's result, not the raw Long, is what gets passed on to the
                    // entity.
                    val _tmp_1: Long? = _tmp_storyActiveTill
                    val _converterDateTimeConverter: DateTimeConverter
                    // The converter instance is taken from the dao, so this conversion follows
                    // whatever converter the dao holds.
                    _converterDateTimeConverter = dao.__dateTimeConverter
                    val _result_1 = _converterDateTimeConverter.fromMillis(_tmp_1)
                    _item.s0(_result_1)
                    val _tmpStoryUserId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageStoryUserStId)) {
                        _tmpStoryUserId = null
                    } else {
                        _tmpStoryUserId = _cursor.getString(_cursorIndexOfMessageStoryUserStId)
                    }
                    _item.u0(_tmpStoryUserId)
                    val _tmpStoryId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageStoryId)) {
                        _tmpStoryId = null
                    } else {
                        _tmpStoryId = _cursor.getString(_cursorIndexOfMessageStoryId)
                    }
                    _item.t0(_tmpStoryId)
                    val _tmpTextFallback: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
                        _tmpTextFallback = null
                    } else {
                        _tmpTextFallback = _cursor.getString(_cursorIndexOfAttachmentTextFallback)
                    }
                    _item.i(_tmpTextFallback)
                    val _tmpShowInConversation: Boolean
                    // message_show_in_conversation uses the same zero or non-zero rule as the
                    // other Boolean columns.
                    _tmpShowInConversation = _cursor.getInt(_cursorIndexOfMessageShowInConversation) != 0
                    _item.p0(_tmpShowInConversation)
                    val _tmpActionFor: String?
                    if (_cursor.isNull(_cursorIndexOfMessageActionFor)) {
                        _tmpActionFor = null
                    } else {
                        _tmpActionFor = _cursor.getString(_cursorIndexOfMessageActionFor)
                    }
                    _item.a(_tmpActionFor)
                    val _tmpChatAschatStiDbEntity: ChatDbEntity?
                    _tmpChatAschatStiDbEntity = _collectionChat.get(_cursor.getLong(_cursorIndexOfMessageChatId))
                    // This is the same ArrayList instance for every row of the same chat. For two
                    // messages in chat 7, both joins hold one list object, so changing one join's
                    // user list changes the other's. The empty-list fallback only applies if the
                    // key is absent.
                    var _tmpUserAsuserinchatDbEntityCollection: ArrayList<UserDbEntity>? = _collectionUser.get(_cursor.getLong(_cursorIndexOfMessageChatId))
                    if (_tmpUserAsuserinchatDbEntityCollection == null) {
                        _tmpUserAsuserinchatDbEntityCollection = ArrayList()
                    }
                    // DlrDbEntity lists are shared per chat id in the same way as the user lists,
                    // and fall back to a new empty list when the key is missing.
                    var _tmpDlrAsdlrDbEntityCollection: ArrayList<DlrDbEntity>? = _collectionDlr.get(_cursor.getLong(_cursorIndexOfMessageChatId))
                    if (_tmpDlrAsdlrDbEntityCollection == null) {
                        _tmpDlrAsdlrDbEntityCollection = ArrayList()
                    }
                    var _tmpMessageAsquotedmsgidDbEntity: MessageDbEntity?
                    _tmpMessageAsquotedmsgidDbEntity = _collectionQuotedMessage.get(_cursor.getLong(_cursorIndexOfMessageQuotedServerId))
                    var _tmpMentionAsmentionDbEntityCollection: ArrayList<MentionDbEntity>?
                    if (_cursor.isNull(_cursorIndexOfMessageStid)) {
                        _tmpMentionAsmentionDbEntityCollection = null
                    } else {
                        _tmpMentionAsmentionDbEntityCollection = _collectionMentions.get(_cursor.getString(_cursorIndexOfMessageStid))
                    }
                    // After this fallback and the ones for users, DlrDbEntity rows and reactions,
                    // all four list arguments to MessageChatJoin are non-null; only the chat and
                    // the quoted message can be null.
                    if (_tmpMentionAsmentionDbEntityCollection == null) {
                        _tmpMentionAsmentionDbEntityCollection = ArrayList()
                    }
                    // Reactions are looked up by the server id, so two rows with the same server
                    // id share one reaction list.
                    var _tmpReacitonStoreEntityCollection: ArrayList<ReactionEntity>? = _collectionReactions.get(_cursor.getLong(_cursorIndexOfMessageServerId))
                    if (_tmpReacitonStoreEntityCollection == null) {
                        _tmpReacitonStoreEntityCollection = ArrayList()
                    }
                    // Arguments go in a fixed order: message, chat, users, DlrDbEntity rows,
                    // quoted message, mentions and reactions. Reordering them here would pass
                    // values into the wrong parameters wherever their types match.
                    _result.add(MessageChatJoin(_item, _tmpChatAschatStiDbEntity, _tmpUserAsuserinchatDbEntityCollection, _tmpDlrAsdlrDbEntityCollection, _tmpMessageAsquotedmsgidDbEntity, _tmpMentionAsmentionDbEntityCollection, _tmpReacitonStoreEntityCollection))
                }
                // The transaction is marked successful only after every row has been built. If
                // anything above throws, endTransaction runs without this mark and the transaction
                // is rolled back.
                dao.__db.setTransactionSuccessful()
                // The list is returned from inside both try blocks, so the inner finally closes
                // the cursor first and the outer finally then ends the transaction.
                return _result
            } finally {
                // Closes the cursor on both success and failure, and always before endTransaction,
                // because this finally block is nested inside the one that ends the transaction.
                _cursor.close()
            }
        } finally {
            // Ends the transaction begun at the top of call() on every path. Skipping it would
            // leave the transaction open on this database connection.
            dao.__db.endTransaction()
        }
    }
}
