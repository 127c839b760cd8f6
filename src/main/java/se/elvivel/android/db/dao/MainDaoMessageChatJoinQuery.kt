/*
 * Runs one message query and turns each result row into a MessageChatJoin that pairs the message
 * with its chat, its quoted message and four per-row lists. call reads the same cursor twice. The
 * first pass records each row's lookup keys (chat id, quoted server id, stid, server id) in six
 * collections. The dao's fill methods then receive those collections, and the second pass builds a
 * MessageDbEntity field by field and attaches whatever each collection holds for that row's keys.
 * The cursor is opened after dao.__db.c() and closed before dao.__db.h(), and query is kept across
 * calls and released only in finalize.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin
import java.util.concurrent.Callable

/**
 * Wraps the dao and a prepared query as a Callable. Each call re-runs query from scratch and
 * builds a new list, and the two constructor values are the only state the object keeps between
 * calls.
 */
internal class MainDaoMessageChatJoinQuery(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<List<MessageChatJoin>> {
    /**
     * Returns one MessageChatJoin per cursor row, in cursor order. An empty result gives an empty
     * list, and the six fill methods are still called, with empty collections.
     */
    public override fun call(): List<MessageChatJoin> {
        // Paired with dao.__db.h() in the outer finally, so every exit from call, normal or by
        // exception, reaches h(). dao.__db.r() is reached only on the normal path, after both
        // passes.
        dao.__db.c()
        try {
            // The cursor is obtained inside the outer try, so h() still runs if DBUtil.c throws.
            // The inner finally closes it before h() runs.
            val _cursor: Cursor = DBUtil.c(dao.__db, query, true)
            try {
                // Every column index is looked up once by name before any row is read and is
                // reused in both passes. Each name must match a result column of query exactly,
                // since rows are read only through these indexes.
                val _cursorIndexOfIdRow: Int = CursorUtil.b(_cursor, "message_id_row")
                // The chat id index is the busiest one. It keys three collections in the first
                // pass, is passed to t, and is read three more times per row for the lookups.
                val _cursorIndexOfChatId: Int = CursorUtil.b(_cursor, "message_chat_id")
                val _cursorIndexOfChatStId: Int = CursorUtil.b(_cursor, "message_chat_st_id")
                val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "message_user_id")
                val _cursorIndexOfUserInChatId: Int = CursorUtil.b(_cursor, "message_user_in_chat_id")
                // Server id index: it keys the reactions collection and is also passed to o0 on
                // the entity.
                val _cursorIndexOfServerId: Int = CursorUtil.b(_cursor, "message_server_id")
                // The stid index keys the mentions collection. It is the only key column read with
                // getString, matching the String keys of the ArrayMap that holds mentions.
                val _cursorIndexOfStid: Int = CursorUtil.b(_cursor, "message_stid")
                val _cursorIndexOfClientId: Int = CursorUtil.b(_cursor, "message_client_id")
                val _cursorIndexOfRepliedMsgid: Int = CursorUtil.b(_cursor, "message_replied_msgid")
                val _cursorIndexOfRepliedUsrid: Int = CursorUtil.b(_cursor, "message_replied_usrid")
                val _cursorIndexOfRepliedTxt: Int = CursorUtil.b(_cursor, "message_replied_txt")
                val _cursorIndexOfRepliedAttid: Int = CursorUtil.b(_cursor, "message_replied_attid")
                val _cursorIndexOfRepliedAtturl: Int = CursorUtil.b(_cursor, "message_replied_atturl")
                val _cursorIndexOfRepliedAtttype: Int = CursorUtil.b(_cursor, "message_replied_atttype")
                // message_remind_at, message_is_notified and the other plain numeric columns are
                // read with getLong or getInt without an isNull check.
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
                val _cursorIndexOfEventContent: Int = CursorUtil.b(_cursor, "message_event_content")
                val _cursorIndexOfEventPerformerUserNickname: Int = CursorUtil.b(_cursor, "message_event_performer_user_nickname")
                val _cursorIndexOfEventTargetUserNickname: Int = CursorUtil.b(_cursor, "message_event_target_user_nickname")
                // Index for the quoted server id, used both for the quoted-message key and for e0
                // on the entity.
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
                val _cursorIndexOfStoryActiveTill: Int = CursorUtil.b(_cursor, "message_story_active_till")
                val _cursorIndexOfStoryUserStid: Int = CursorUtil.b(_cursor, "message_story_user_stid")
                val _cursorIndexOfStoryId: Int = CursorUtil.b(_cursor, "message_story_id")
                // The only name in this list without the message_ prefix, so it does not follow
                // the naming of the other columns. The value read through it is later passed to i.
                val _cursorIndexOfTextFallback: Int = CursorUtil.b(_cursor, "attachment_text_fallback")
                val _cursorIndexOfShowInConversation: Int = CursorUtil.b(_cursor, "message_show_in_conversation")
                val _cursorIndexOfActionFor: Int = CursorUtil.b(_cursor, "message_action_for")
                // The collections are keyed per related entity: chat, user and DLR lists by chat
                // id, the quoted message by quoted server id, mentions by the String stid, and
                // reactions by server id. The second pass must look each one up with the same
                // column it was keyed by here, or the row gets null or an empty list instead.
                val _collectionChat: LongSparseArray<ChatDbEntity?> = LongSparseArray<ChatDbEntity?>()
                // The value type is ArrayList<Any?>, so nothing here fixes what the fill methods
                // may put in the lists. The lists are handed into MessageChatJoin as they are.
                val _collectionUserListing: LongSparseArray<ArrayList<Any?>?> = LongSparseArray<ArrayList<Any?>?>()
                val _collectionDLR: LongSparseArray<ArrayList<Any?>?> = LongSparseArray<ArrayList<Any?>?>()
                val _collectionOfQuotedMessages: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
                // An ArrayMap keyed by String, because stid is text and may be NULL. NULL stids
                // never become keys.
                val _collectionMentions: ArrayMap<String?, ArrayList<Any?>?> = ArrayMap<String?, ArrayList<Any?>?>()
                // Keyed by the message's own server id rather than by chat id, so reactions follow
                // individual messages.
                val _collectionReactions: LongSparseArray<ArrayList<Any?>?> = LongSparseArray<ArrayList<Any?>?>()
                // First pass: collect the keys of all related rows
                while (_cursor.moveToNext()) {
                    // l is called with the row's chat id and null on every row, with no check
                    // first. The list-valued collections below differ: they are given a new
                    // ArrayList only when g for that key returns null.
                    _collectionChat.l(_cursor.getLong(_cursorIndexOfChatId), null)
                    // Example: for rows with chat ids 5, 5 and 9, the check runs three times. A
                    // list is offered for 5 and for 9 only when g returns null for that id at that
                    // moment.
                    if (_collectionUserListing.g(_cursor.getLong(_cursorIndexOfChatId)) == null) {
                        _collectionUserListing.l(_cursor.getLong(_cursorIndexOfChatId), java.util.ArrayList<Any?>())
                    }
                    // DLR lists share the chat id key with the user lists, so both checks run on
                    // the same id in each row.
                    if (_collectionDLR.g(_cursor.getLong(_cursorIndexOfChatId)) == null) {
                        _collectionDLR.l(_cursor.getLong(_cursorIndexOfChatId), java.util.ArrayList<Any?>())
                    }
                    // The quoted key comes from getLong with no isNull check. A NULL in
                    // message_quoted_server_id is therefore not skipped here the way a NULL stid
                    // is below.
                    _collectionOfQuotedMessages.l(_cursor.getLong(_cursorIndexOfQuotedServerId), null)
                    // Only non-NULL stids become keys. A row with a NULL stid adds nothing to the
                    // mentions map, and in the second pass it receives a new empty list instead.
                    if (!_cursor.isNull(_cursorIndexOfStid)) {
                        val _key: String = _cursor.getString(_cursorIndexOfStid)
                        // ArrayMap.get returns null for an absent key, so the first row with a
                        // given stid puts a new list and later rows with that stid keep it.
                        // Example: stids "a", "a", "b" leave two keys, and both "a" rows later
                        // receive the same list object.
                        if (_collectionMentions.get(_key) == null) {
                            _collectionMentions.put(_key, java.util.ArrayList<Any?>())
                        }
                    }
                    // Reactions are keyed by message_server_id, the same value later passed to o0.
                    // Rows with equal server ids use one key.
                    if (_collectionReactions.g(_cursor.getLong(_cursorIndexOfServerId)) == null) {
                        _collectionReactions.l(_cursor.getLong(_cursorIndexOfServerId), java.util.ArrayList<Any?>())
                    }
                }
                // moveToNext has left the cursor after the last row. Resetting to -1 makes the
                // second loop's first moveToNext land on row 0 again; without it the second loop
                // would build nothing and call would return an empty list.
                _cursor.moveToPosition(-1)
                // Load the related rows into the collected maps
                dao.fillChatEntities(_collectionChat)
                dao.fillUsers(_collectionUserListing)
                dao.fillDlrs(_collectionDLR)
                dao.fillQuotedMessages(_collectionOfQuotedMessages)
                dao.fillMentions(_collectionMentions)
                dao.fillReactions(_collectionReactions)
                // The row count is only an initial capacity. The list starts empty and gets
                // exactly one item per row in the loop below.
                val _result: ArrayList<MessageChatJoin> = java.util.ArrayList<MessageChatJoin>(_cursor.count)
                // Second pass: one MessageDbEntity per row, filled column by column and then
                // wrapped with the related data. Nothing from the first pass is reused except the
                // six collections.
                while (_cursor.moveToNext()) {
                    val _tmpMessage: MessageDbEntity
                    // A new entity per row means no values carry over between rows.
                    _tmpMessage = MessageDbEntity()
                    val _tmpIdRow: Long
                    // Numeric columns like this one are read with getLong, getInt or getDouble and
                    // no isNull check. Only text columns and the three Long? columns further down
                    // test isNull first.
                    _tmpIdRow = _cursor.getLong(_cursorIndexOfIdRow)
                    _tmpMessage.P(_tmpIdRow)
                    val _tmpChatId: Long
                    _tmpChatId = _cursor.getLong(_cursorIndexOfChatId)
                    _tmpMessage.t(_tmpChatId)
                    val _tmpChatStId: String?
                    if (_cursor.isNull(_cursorIndexOfChatStId)) {
                        _tmpChatStId = null
                    } else {
                        _tmpChatStId = _cursor.getString(_cursorIndexOfChatStId)
                    }
                    _tmpMessage.u(_tmpChatStId)
                    val _tmpUserId: Long
                    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    // message_user_id is passed to y0 as a plain Long, while
                    // message_user_in_chat_id below goes to z0 as a nullable String.
                    _tmpMessage.y0(_tmpUserId)
                    val _tmpUserInChatId: String?
                    if (_cursor.isNull(_cursorIndexOfUserInChatId)) {
                        _tmpUserInChatId = null
                    } else {
                        _tmpUserInChatId = _cursor.getString(_cursorIndexOfUserInChatId)
                    }
                    _tmpMessage.z0(_tmpUserInChatId)
                    val _tmpServerId: Long
                    // The same column that keyed the reactions collection in the first pass. It is
                    // read again for the reactions lookup at the end of the row.
                    _tmpServerId = _cursor.getLong(_cursorIndexOfServerId)
                    _tmpMessage.o0(_tmpServerId)
                    val _tmpStid: String?
                    if (_cursor.isNull(_cursorIndexOfStid)) {
                        _tmpStid = null
                    } else {
                        _tmpStid = _cursor.getString(_cursorIndexOfStid)
                    }
                    _tmpMessage.r0(_tmpStid)
                    val _tmpClientId: Long
                    _tmpClientId = _cursor.getLong(_cursorIndexOfClientId)
                    _tmpMessage.v(_tmpClientId)
                    // The reply columns go to l0 (message id), n0 (user id), m0 (text), i0
                    // (attachment id), k0 (attachment url) and j0 (attachment type). The two ids
                    // are plain longs, while the text and attachment values may be null.
                    val _tmpRepliedMsgid: Long
                    _tmpRepliedMsgid = _cursor.getLong(_cursorIndexOfRepliedMsgid)
                    _tmpMessage.l0(_tmpRepliedMsgid)
                    val _tmpRepliedUsrid: Long
                    _tmpRepliedUsrid = _cursor.getLong(_cursorIndexOfRepliedUsrid)
                    _tmpMessage.n0(_tmpRepliedUsrid)
                    val _tmpRepliedTxt: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedTxt)) {
                        _tmpRepliedTxt = null
                    } else {
                        _tmpRepliedTxt = _cursor.getString(_cursorIndexOfRepliedTxt)
                    }
                    _tmpMessage.m0(_tmpRepliedTxt)
                    val _tmpRepliedAttid: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedAttid)) {
                        _tmpRepliedAttid = null
                    } else {
                        _tmpRepliedAttid = _cursor.getString(_cursorIndexOfRepliedAttid)
                    }
                    _tmpMessage.i0(_tmpRepliedAttid)
                    val _tmpRepliedAtturl: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedAtturl)) {
                        _tmpRepliedAtturl = null
                    } else {
                        _tmpRepliedAtturl = _cursor.getString(_cursorIndexOfRepliedAtturl)
                    }
                    _tmpMessage.k0(_tmpRepliedAtturl)
                    val _tmpRepliedAtttype: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedAtttype)) {
                        _tmpRepliedAtttype = null
                    } else {
                        _tmpRepliedAtttype = _cursor.getString(_cursorIndexOfRepliedAtttype)
                    }
                    _tmpMessage.j0(_tmpRepliedAtttype)
                    val _tmpRemindAt: Long
                    _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt)
                    _tmpMessage.h0(_tmpRemindAt)
                    val _tmpIsFavourite: Boolean
                    // Flags are stored as integers and any non-zero value gives true. Example: 1
                    // or 2 give true, and 0 gives false.
                    _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0
                    _tmpMessage.M(_tmpIsFavourite)
                    val _tmpIsNotified: Long
                    // message_is_notified is read as a Long and passed to d0 unchanged, unlike
                    // message_is_favourite above, which is turned into a Boolean.
                    _tmpIsNotified = _cursor.getLong(_cursorIndexOfIsNotified)
                    _tmpMessage.d0(_tmpIsNotified)
                    val _tmpSourceClientType: Int
                    // Source client type and status are read as plain Int and passed on without
                    // any range check.
                    _tmpSourceClientType = _cursor.getInt(_cursorIndexOfSourceClientType)
                    _tmpMessage.q0(_tmpSourceClientType)
                    val _tmpStatus: Int
                    _tmpStatus = _cursor.getInt(_cursorIndexOfStatus)
                    _tmpMessage.b0(_tmpStatus)
                    val _tmpText: String?
                    if (_cursor.isNull(_cursorIndexOfText)) {
                        _tmpText = null
                    } else {
                        _tmpText = _cursor.getString(_cursorIndexOfText)
                    }
                    _tmpMessage.v0(_tmpText)
                    val _tmpReachText: String?
                    if (_cursor.isNull(_cursorIndexOfReachText)) {
                        _tmpReachText = null
                    } else {
                        _tmpReachText = _cursor.getString(_cursorIndexOfReachText)
                    }
                    // message_reach_text goes to g0, separate from message_text, which goes to v0.
                    // Neither falls back to the other when null.
                    _tmpMessage.g0(_tmpReachText)
                    val _tmpIsEvent: Boolean
                    _tmpIsEvent = _cursor.getInt(_cursorIndexOfIsEvent) != 0
                    _tmpMessage.A(_tmpIsEvent)
                    val _tmpIsFromMe: Boolean
                    _tmpIsFromMe = _cursor.getInt(_cursorIndexOfIsFromMe) != 0
                    _tmpMessage.c0(_tmpIsFromMe)
                    val _tmpTimeReceivedAt: Long
                    _tmpTimeReceivedAt = _cursor.getLong(_cursorIndexOfTimeReceivedAt)
                    _tmpMessage.x0(_tmpTimeReceivedAt)
                    val _tmpTimeCreatedAt: Long
                    _tmpTimeCreatedAt = _cursor.getLong(_cursorIndexOfTimeCreatedAt)
                    // Received time goes to x0 and created time to w0, both as raw longs.
                    // message_story_active_till further down, by contrast, goes through
                    // DateTimeConverter.
                    _tmpMessage.w0(_tmpTimeCreatedAt)
                    // Attachment columns map as follows: local file U, local temp file V, mime N,
                    // type j, id e, full url k, thumb url m, mini thumb l, micro thumb f,
                    // reference id h, duration c, width n, height d, size O, voice A0, outgoing
                    // quality g.
                    val _tmpAttachmentLocalFile: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
                        _tmpAttachmentLocalFile = null
                    } else {
                        _tmpAttachmentLocalFile = _cursor.getString(_cursorIndexOfAttachmentLocalFile)
                    }
                    _tmpMessage.U(_tmpAttachmentLocalFile)
                    val _tmpAttachmentLocalTempFile: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
                        _tmpAttachmentLocalTempFile = null
                    } else {
                        _tmpAttachmentLocalTempFile = _cursor.getString(_cursorIndexOfAttachmentLocalTempFile)
                    }
                    _tmpMessage.V(_tmpAttachmentLocalTempFile)
                    val _tmpAttachmentMime: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentMime)) {
                        _tmpAttachmentMime = null
                    } else {
                        _tmpAttachmentMime = _cursor.getString(_cursorIndexOfAttachmentMime)
                    }
                    _tmpMessage.N(_tmpAttachmentMime)
                    val _tmpAttachmentType: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentType)) {
                        _tmpAttachmentType = null
                    } else {
                        _tmpAttachmentType = _cursor.getString(_cursorIndexOfAttachmentType)
                    }
                    _tmpMessage.j(_tmpAttachmentType)
                    val _tmpAttachmentId: Long
                    _tmpAttachmentId = _cursor.getLong(_cursorIndexOfAttachmentId)
                    _tmpMessage.e(_tmpAttachmentId)
                    val _tmpAttachmentUrlFull: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
                        _tmpAttachmentUrlFull = null
                    } else {
                        _tmpAttachmentUrlFull = _cursor.getString(_cursorIndexOfAttachmentUrlFull)
                    }
                    _tmpMessage.k(_tmpAttachmentUrlFull)
                    val _tmpAttachmentUrlThumb: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
                        _tmpAttachmentUrlThumb = null
                    } else {
                        _tmpAttachmentUrlThumb = _cursor.getString(_cursorIndexOfAttachmentUrlThumb)
                    }
                    _tmpMessage.m(_tmpAttachmentUrlThumb)
                    val _tmpAttachmentUrlMiniThumb: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
                        _tmpAttachmentUrlMiniThumb = null
                    } else {
                        _tmpAttachmentUrlMiniThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb)
                    }
                    _tmpMessage.l(_tmpAttachmentUrlMiniThumb)
                    val _tmpAttachmentUrlMicroThumb: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
                        _tmpAttachmentUrlMicroThumb = null
                    } else {
                        _tmpAttachmentUrlMicroThumb = _cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb)
                    }
                    _tmpMessage.f(_tmpAttachmentUrlMicroThumb)
                    val _tmpAttachmentReferenceId: Long
                    _tmpAttachmentReferenceId = _cursor.getLong(_cursorIndexOfAttachmentReferenceId)
                    _tmpMessage.h(_tmpAttachmentReferenceId)
                    val _tmpAttachmentDuration: Long
                    _tmpAttachmentDuration = _cursor.getLong(_cursorIndexOfAttachmentDuration)
                    _tmpMessage.c(_tmpAttachmentDuration)
                    val _tmpAttachmentWidth: Int
                    _tmpAttachmentWidth = _cursor.getInt(_cursorIndexOfAttachmentWidth)
                    // Width goes to n and height to d. Both are Int, so swapping them would not be
                    // caught by the types.
                    _tmpMessage.n(_tmpAttachmentWidth)
                    val _tmpAttachmentHeight: Int
                    _tmpAttachmentHeight = _cursor.getInt(_cursorIndexOfAttachmentHeight)
                    _tmpMessage.d(_tmpAttachmentHeight)
                    val _tmpAttachmentSize: Long
                    _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize)
                    _tmpMessage.O(_tmpAttachmentSize)
                    val _tmpAttachmentVoice: Boolean
                    _tmpAttachmentVoice = _cursor.getInt(_cursorIndexOfAttachmentVoice) != 0
                    // message_attachment_voice becomes a Boolean by the non-zero rule and goes to
                    // A0.
                    _tmpMessage.A0(_tmpAttachmentVoice)
                    val _tmpAttachmentOutgoingQuality: Int
                    _tmpAttachmentOutgoingQuality = _cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
                    _tmpMessage.g(_tmpAttachmentOutgoingQuality)
                    // Link columns map as title S, description R, type T and link Q. Each may be
                    // null independently of the others.
                    val _tmpLinkTitle: String?
                    if (_cursor.isNull(_cursorIndexOfLinkTitle)) {
                        _tmpLinkTitle = null
                    } else {
                        _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle)
                    }
                    _tmpMessage.S(_tmpLinkTitle)
                    val _tmpLinkDescription: String?
                    if (_cursor.isNull(_cursorIndexOfLinkDescription)) {
                        _tmpLinkDescription = null
                    } else {
                        _tmpLinkDescription = _cursor.getString(_cursorIndexOfLinkDescription)
                    }
                    _tmpMessage.R(_tmpLinkDescription)
                    val _tmpLinkType: String?
                    if (_cursor.isNull(_cursorIndexOfLinkType)) {
                        _tmpLinkType = null
                    } else {
                        _tmpLinkType = _cursor.getString(_cursorIndexOfLinkType)
                    }
                    _tmpMessage.T(_tmpLinkType)
                    val _tmpLink: String?
                    if (_cursor.isNull(_cursorIndexOfLink)) {
                        _tmpLink = null
                    } else {
                        _tmpLink = _cursor.getString(_cursorIndexOfLink)
                    }
                    _tmpMessage.Q(_tmpLink)
                    // message_random is read as text, not as a number, and passed to f0.
                    val _tmpRandom: String?
                    if (_cursor.isNull(_cursorIndexOfRandom)) {
                        _tmpRandom = null
                    } else {
                        _tmpRandom = _cursor.getString(_cursorIndexOfRandom)
                    }
                    _tmpMessage.f0(_tmpRandom)
                    val _tmpAttachmentFilename: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentFilename)) {
                        _tmpAttachmentFilename = null
                    } else {
                        _tmpAttachmentFilename = _cursor.getString(_cursorIndexOfAttachmentFilename)
                    }
                    _tmpMessage.z(_tmpAttachmentFilename)
                    val _tmpEventType: String?
                    if (_cursor.isNull(_cursorIndexOfEventType)) {
                        _tmpEventType = null
                    } else {
                        _tmpEventType = _cursor.getString(_cursorIndexOfEventType)
                    }
                    _tmpMessage.L(_tmpEventType)
                    val _tmpEventPerformerUserId: Long
                    _tmpEventPerformerUserId = _cursor.getLong(_cursorIndexOfEventPerformerUserId)
                    _tmpMessage.H(_tmpEventPerformerUserId)
                    val _tmpEventTargetUserId: Long
                    _tmpEventTargetUserId = _cursor.getLong(_cursorIndexOfEventTargetUserId)
                    _tmpMessage.J(_tmpEventTargetUserId)
                    val _tmpEventNewChatAvatarId: Long
                    _tmpEventNewChatAvatarId = _cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
                    _tmpMessage.C(_tmpEventNewChatAvatarId)
                    val _tmpEventOldUsername: String?
                    if (_cursor.isNull(_cursorIndexOfEventOldUsername)) {
                        _tmpEventOldUsername = null
                    } else {
                        _tmpEventOldUsername = _cursor.getString(_cursorIndexOfEventOldUsername)
                    }
                    _tmpMessage.G(_tmpEventOldUsername)
                    val _tmpEventNewUsername: String?
                    if (_cursor.isNull(_cursorIndexOfEventNewUsername)) {
                        _tmpEventNewUsername = null
                    } else {
                        _tmpEventNewUsername = _cursor.getString(_cursorIndexOfEventNewUsername)
                    }
                    _tmpMessage.F(_tmpEventNewUsername)
                    val _tmpEventNewChatName: String?
                    if (_cursor.isNull(_cursorIndexOfEventNewChatName)) {
                        _tmpEventNewChatName = null
                    } else {
                        _tmpEventNewChatName = _cursor.getString(_cursorIndexOfEventNewChatName)
                    }
                    _tmpMessage.E(_tmpEventNewChatName)
                    val _tmpEventNewChatDescription: String?
                    if (_cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
                        _tmpEventNewChatDescription = null
                    } else {
                        _tmpEventNewChatDescription = _cursor.getString(_cursorIndexOfEventNewChatDescription)
                    }
                    _tmpMessage.D(_tmpEventNewChatDescription)
                    val _tmpEventContent: String?
                    if (_cursor.isNull(_cursorIndexOfEventContent)) {
                        _tmpEventContent = null
                    } else {
                        _tmpEventContent = _cursor.getString(_cursorIndexOfEventContent)
                    }
                    _tmpMessage.B(_tmpEventContent)
                    val _tmpEventPerformerUserNickname: String?
                    if (_cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
                        _tmpEventPerformerUserNickname = null
                    } else {
                        _tmpEventPerformerUserNickname = _cursor.getString(_cursorIndexOfEventPerformerUserNickname)
                    }
                    _tmpMessage.I(_tmpEventPerformerUserNickname)
                    val _tmpEventTargetUserNickname: String?
                    if (_cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
                        _tmpEventTargetUserNickname = null
                    } else {
                        _tmpEventTargetUserNickname = _cursor.getString(_cursorIndexOfEventTargetUserNickname)
                    }
                    _tmpMessage.K(_tmpEventTargetUserNickname)
                    val _tmpQuotedServerId: Long
                    _tmpQuotedServerId = _cursor.getLong(_cursorIndexOfQuotedServerId)
                    // Taken from the same column that keyed the quoted collection, so the entity's
                    // value and the attached quoted message agree.
                    _tmpMessage.e0(_tmpQuotedServerId)
                    // The pinned flag goes to Y, pinned-by user to Z and pinned-at time to a0.
                    // Pinned-by and pinned-at are read even when the flag is false.
                    val _tmpPinned: Boolean
                    _tmpPinned = _cursor.getInt(_cursorIndexOfPinned) != 0
                    _tmpMessage.Y(_tmpPinned)
                    val _tmpPinnedBy: Long
                    _tmpPinnedBy = _cursor.getLong(_cursorIndexOfPinnedBy)
                    _tmpMessage.Z(_tmpPinnedBy)
                    val _tmpPinnedAt: Long
                    _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
                    _tmpMessage.a0(_tmpPinnedAt)
                    // Audio columns map as title r, genre q, album o and artist p, each nullable.
                    val _tmpAudioTitle: String?
                    if (_cursor.isNull(_cursorIndexOfAudioTitle)) {
                        _tmpAudioTitle = null
                    } else {
                        _tmpAudioTitle = _cursor.getString(_cursorIndexOfAudioTitle)
                    }
                    _tmpMessage.r(_tmpAudioTitle)
                    val _tmpAudioGenre: String?
                    if (_cursor.isNull(_cursorIndexOfAudioGenre)) {
                        _tmpAudioGenre = null
                    } else {
                        _tmpAudioGenre = _cursor.getString(_cursorIndexOfAudioGenre)
                    }
                    _tmpMessage.q(_tmpAudioGenre)
                    val _tmpAudioAlbum: String?
                    if (_cursor.isNull(_cursorIndexOfAudioAlbum)) {
                        _tmpAudioAlbum = null
                    } else {
                        _tmpAudioAlbum = _cursor.getString(_cursorIndexOfAudioAlbum)
                    }
                    _tmpMessage.o(_tmpAudioAlbum)
                    val _tmpAudioArtist: String?
                    if (_cursor.isNull(_cursorIndexOfAudioArtist)) {
                        _tmpAudioArtist = null
                    } else {
                        _tmpAudioArtist = _cursor.getString(_cursorIndexOfAudioArtist)
                    }
                    _tmpMessage.p(_tmpAudioArtist)
                    val _tmpLocationLatitude: Double
                    // Latitude and longitude are read with getDouble, with no isNull check, and go
                    // to W and X.
                    _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude)
                    _tmpMessage.W(_tmpLocationLatitude)
                    val _tmpLocationLongitude: Double
                    _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude)
                    _tmpMessage.X(_tmpLocationLongitude)
                    // The first of three columns read into a nullable Long. isNull is checked
                    // before getLong, so a missing comments group id reaches x as null rather than
                    // as a number.
                    val _tmpGroupCommentsId: Long?
                    if (_cursor.isNull(_cursorIndexOfGroupCommentsId)) {
                        _tmpGroupCommentsId = null
                    } else {
                        _tmpGroupCommentsId = _cursor.getLong(_cursorIndexOfGroupCommentsId)
                    }
                    _tmpMessage.x(_tmpGroupCommentsId)
                    val _tmpGroupCommentsStId: String?
                    if (_cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
                        _tmpGroupCommentsStId = null
                    } else {
                        _tmpGroupCommentsStId = _cursor.getString(_cursorIndexOfGroupCommentsStId)
                    }
                    _tmpMessage.y(_tmpGroupCommentsStId)
                    // The comments count is also a Long?, so w can receive null as distinct from
                    // zero.
                    val _tmpCommentsCount: Long?
                    if (_cursor.isNull(_cursorIndexOfCommentsCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfCommentsCount)
                    }
                    _tmpMessage.w(_tmpCommentsCount)
                    val _tmpAnnouncementStId: String?
                    if (_cursor.isNull(_cursorIndexOfAnnouncementStId)) {
                        _tmpAnnouncementStId = null
                    } else {
                        _tmpAnnouncementStId = _cursor.getString(_cursorIndexOfAnnouncementStId)
                    }
                    _tmpMessage.b(_tmpAnnouncementStId)
                    val _tmpChannelStId: String?
                    if (_cursor.isNull(_cursorIndexOfChannelStId)) {
                        _tmpChannelStId = null
                    } else {
                        _tmpChannelStId = _cursor.getString(_cursorIndexOfChannelStId)
                    }
                    _tmpMessage.s(_tmpChannelStId)
                    // The story expiry is read as a nullable Long and handed to
                    // DateTimeConverter.fromMillis, and the result goes to s0. A NULL column
                    // reaches fromMillis as null, not as 0.
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfStoryActiveTill)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfStoryActiveTill)
                    }
                    val _tmp_1 = DateTimeConverter.fromMillis(_tmp)
                    val _tmpStoryActiveTill = _tmp_1
                    _tmpMessage.s0(_tmpStoryActiveTill)
                    val _tmpStoryUserStid: String?
                    if (_cursor.isNull(_cursorIndexOfStoryUserStid)) {
                        _tmpStoryUserStid = null
                    } else {
                        _tmpStoryUserStid = _cursor.getString(_cursorIndexOfStoryUserStid)
                    }
                    _tmpMessage.u0(_tmpStoryUserStid)
                    val _tmpStoryId: String?
                    if (_cursor.isNull(_cursorIndexOfStoryId)) {
                        _tmpStoryId = null
                    } else {
                        _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId)
                    }
                    _tmpMessage.t0(_tmpStoryId)
                    // Read through the unprefixed attachment_text_fallback index and passed to i.
                    val _tmpAttachmentTextFallback: String?
                    if (_cursor.isNull(_cursorIndexOfTextFallback)) {
                        _tmpAttachmentTextFallback = null
                    } else {
                        _tmpAttachmentTextFallback = _cursor.getString(_cursorIndexOfTextFallback)
                    }
                    _tmpMessage.i(_tmpAttachmentTextFallback)
                    val _tmpShowInConversation: Boolean
                    // message_show_in_conversation becomes a Boolean by the non-zero rule and goes
                    // to p0. message_action_for below goes to a as nullable text.
                    _tmpShowInConversation = _cursor.getInt(_cursorIndexOfShowInConversation) != 0
                    _tmpMessage.p0(_tmpShowInConversation)
                    val _tmpActionFor: String?
                    if (_cursor.isNull(_cursorIndexOfActionFor)) {
                        _tmpActionFor = null
                    } else {
                        _tmpActionFor = _cursor.getString(_cursorIndexOfActionFor)
                    }
                    _tmpMessage.a(_tmpActionFor)
                    // The related chat is looked up by the row's chat id with no fallback. It may
                    // be null, and MessageChatJoin then receives null.
                    val _tmpChatCollection: ChatDbEntity?
                    _tmpChatCollection = _collectionChat.g(_cursor.getLong(_cursorIndexOfChatId))
                    // Users, DLRs, mentions and reactions follow one pattern: use the collection's
                    // list for the key if it is non-null, else a fresh empty list. Every
                    // MessageChatJoin therefore gets four non-null lists, even when a key was
                    // never collected or a collection holds no list for it.
                    val _tmpUsersCollection: ArrayList<Any?>?
                    val _item: ArrayList<Any?>? = _collectionUserListing.g(_cursor.getLong(_cursorIndexOfChatId))
                    if (_item != null) {
                        _tmpUsersCollection = _item
                    } else {
                        _tmpUsersCollection = java.util.ArrayList<Any?>()
                    }
                    val _tmpDlrsCollection: ArrayList<Any?>?
                    val _item_1: ArrayList<Any?>? = _collectionDLR.g(_cursor.getLong(_cursorIndexOfChatId))
                    if (_item_1 != null) {
                        _tmpDlrsCollection = _item_1
                    } else {
                        _tmpDlrsCollection = java.util.ArrayList<Any?>()
                    }
                    // The quoted message, like the chat, has no fallback: a null lookup result
                    // reaches MessageChatJoin as null.
                    val _tmpQuotedCollection: MessageDbEntity?
                    _tmpQuotedCollection = _collectionOfQuotedMessages.g(_cursor.getLong(_cursorIndexOfQuotedServerId))
                    val _tmpMentionsCollection: ArrayList<Any?>?
                    if (_cursor.isNull(_cursorIndexOfStid)) {
                        _tmpMentionsCollection = null
                    } else {
                        _tmpMentionsCollection = _collectionMentions.get(_cursor.getString(_cursorIndexOfStid))
                    }
                    val _tmpMentionsCollection_1: ArrayList<Any?>?
                    if (_tmpMentionsCollection != null) {
                        _tmpMentionsCollection_1 = _tmpMentionsCollection
                    } else {
                        _tmpMentionsCollection_1 = java.util.ArrayList<Any?>()
                    }
                    val _tmpReactionsCollection: ArrayList<Any?>?
                    val _item_2: ArrayList<Any?>? = _collectionReactions.g(_cursor.getLong(_cursorIndexOfServerId))
                    if (_item_2 != null) {
                        _tmpReactionsCollection = _item_2
                    } else {
                        _tmpReactionsCollection = java.util.ArrayList<Any?>()
                    }
                    // Argument order is message, chat, users, DLRs, quoted, mentions, reactions.
                    // The lists are passed straight from the collections without copying, so rows
                    // that get the same object from a lookup share it.
                    val _item_3: MessageChatJoin = MessageChatJoin(_tmpMessage,_tmpChatCollection,_tmpUsersCollection,_tmpDlrsCollection,_tmpQuotedCollection,_tmpMentionsCollection_1,_tmpReactionsCollection)
                    _result.add(_item_3)
                }
                // Reached only after every row is mapped. An exception in either pass or in a fill
                // call skips this call, but not the finally blocks.
                dao.__db.r()
                // The inner finally closes the cursor only after this return value is computed, so
                // every read above completes first.
                return _result
            } finally {
                // Runs on every exit from the inner try, before the outer finally.
                _cursor.close()
            }
        } finally {
            // Runs last on every path, after the cursor is closed, including when DBUtil.c, a
            // cursor read or a fill call throws.
            dao.__db.h()
        }
    }

    /**
     * query is released here and nowhere in call, which lets call run any number of times on the
     * same query while this object is alive.
     */
    fun finalize() {
        query.release()
    }
}
