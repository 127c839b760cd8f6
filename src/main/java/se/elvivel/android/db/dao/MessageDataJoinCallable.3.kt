/*
 * Runs one prepared message query and turns each result row into a MessageDataDbJoin, which pairs
 * a MessageDbEntity with its related records. The work takes two walks over one cursor. The first
 * walk collects relation keys from every row into eight maps, which are then passed to the
 * MainDao_Impl fill helpers. The second walk starts from a rewound cursor, builds each message
 * entity column by column, and reads the related values back out of those same maps using the same
 * keys. The whole run sits between c() before the query and h() in an outer finally, and r() is
 * reached only after every row has been mapped.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import java.util.concurrent.Callable

/**
 * Holds the DAO implementation and one prepared statement, and runs that statement each time
 * call() is invoked. It implements Callable, so any executor that accepts Callables can run the
 * query and collect the list. The statement belongs to this object: it is released in finalize and
 * never here, so repeated call() invocations reuse the same bound query.
 */
internal class MessageDataJoinCallable(
    val __db: MainDao_Impl,
    val _statement: RoomSQLiteQuery
) : Callable<List<MessageDataDbJoin>> {
    /**
     * The return type is narrowed to ArrayList, which the Kotlin override allows against the List
     * declared by Callable. If the query yields no rows, both loops are skipped, the eight helpers
     * still receive empty maps, and an empty list is returned.
     */
    public override fun call(): ArrayList<MessageDataDbJoin> {
        // c() is called on the database before the query and pairs with h() in the outer finally
        // at the end. Moving the query above this line would run it outside that bracket.
        MainDao_Impl.getDatabase(__db).c()
        try {
            // The cursor must be closed on every path. The inner finally does that before the
            // outer finally calls h(), so the cursor never outlives the bracket opened above.
            val _cursor: Cursor = DBUtil.query(MainDao_Impl.getDatabase(__db), _statement, true)
            try {
                // Each column position is looked up once by its aliased name before any row is
                // read, and the same Int is then used for that column in both walks. If the
                // statement's column aliases are renamed, each string here must change with them.
                val _cursorIndexOfIdRow: Int = CursorUtil.b(_cursor, "message_id_row")
                val _cursorIndexOfChatId: Int = CursorUtil.b(_cursor, "message_chat_id")
                val _cursorIndexOfChatStId: Int = CursorUtil.b(_cursor, "message_chat_st_id")
                val _cursorIndexOfUserId: Int = CursorUtil.b(_cursor, "message_user_id")
                val _cursorIndexOfUserInChatId: Int = CursorUtil.b(_cursor, "message_user_in_chat_id")
                val _cursorIndexOfServerId: Int = CursorUtil.b(_cursor, "message_server_id")
                val _cursorIndexOfStid: Int = CursorUtil.b(_cursor, "message_stid")
                val _cursorIndexOfClientId: Int = CursorUtil.b(_cursor, "message_client_id")
                val _cursorIndexOfRepliedMsgid: Int = CursorUtil.b(_cursor, "message_replied_msgid")
                val _cursorIndexOfRepliedUsrid: Int = CursorUtil.b(_cursor, "message_replied_usrid")
                val _cursorIndexOfRepliedTxt: Int = CursorUtil.b(_cursor, "message_replied_txt")
                val _cursorIndexOfRepliedAttid: Int = CursorUtil.b(_cursor, "message_replied_attid")
                val _cursorIndexOfRepliedAtturl: Int = CursorUtil.b(_cursor, "message_replied_atturl")
                val _cursorIndexOfRepliedAtttype: Int = CursorUtil.b(_cursor, "message_replied_atttype")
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
                val _cursorIndexOfAttachmentIsVoice: Int = CursorUtil.b(_cursor, "message_attachment_voice")
                val _cursorIndexOfAttachmentOutgoingQuality: Int =
                        CursorUtil.b(_cursor, "message_attachment_outgoing_quality")
                val _cursorIndexOfLinkTitle: Int = CursorUtil.b(_cursor, "message_link_title")
                val _cursorIndexOfLinkDescription: Int = CursorUtil.b(_cursor, "message_link_description")
                val _cursorIndexOfLinkType: Int = CursorUtil.b(_cursor, "message_link_type")
                val _cursorIndexOfLinkUrl: Int = CursorUtil.b(_cursor, "message_link")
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
                val _cursorIndexOfEventPerformerUserNickname: Int =
                        CursorUtil.b(_cursor, "message_event_performer_user_nickname")
                val _cursorIndexOfEventTargetUserNickname: Int =
                        CursorUtil.b(_cursor, "message_event_target_user_nickname")
                val _cursorIndexOfQuotedServerId: Int = CursorUtil.b(_cursor, "message_quoted_server_id")
                val _cursorIndexOfIsPinned: Int = CursorUtil.b(_cursor, "message_pinned")
                val _cursorIndexOfPinnedBy: Int = CursorUtil.b(_cursor, "message_pinned_by")
                val _cursorIndexOfPinnedAt: Int = CursorUtil.b(_cursor, "message_pinned_at")
                val _cursorIndexOfTitle: Int = CursorUtil.b(_cursor, "message_audio_title")
                val _cursorIndexOfGenre: Int = CursorUtil.b(_cursor, "message_audio_genre")
                val _cursorIndexOfAlbum: Int = CursorUtil.b(_cursor, "message_audio_album")
                val _cursorIndexOfArtist: Int = CursorUtil.b(_cursor, "message_audio_artist")
                val _cursorIndexOfLatitude: Int = CursorUtil.b(_cursor, "message_location_latitude")
                val _cursorIndexOfLongitude: Int = CursorUtil.b(_cursor, "message_location_longitude")
                // These three positions feed setGroupCommentsId, setGroupCommentsStId and
                // setCommentsCount further down. The variable names stand as they are, but the
                // column strings decide what is read.
                val _cursorIndexOfMainUnreadMsgId: Int = CursorUtil.b(_cursor, "message_group_comments_id")
                val _cursorIndexOfMainUnreadMsgStId: Int = CursorUtil.b(_cursor, "message_group_comments_st_id")
                val _cursorIndexOfUnreadCount: Int = CursorUtil.b(_cursor, "message_comments_count")
                val _cursorIndexOfSourceAnnouncementStId: Int = CursorUtil.b(_cursor, "message_announcement_st_id")
                val _cursorIndexOfSourceChannelStId: Int = CursorUtil.b(_cursor, "message_channel_st_id")
                val _cursorIndexOfStoryActiveTill: Int = CursorUtil.b(_cursor, "message_story_active_till")
                // This position reads message_story_user_stid. The second walk uses it twice: as
                // the value given to setStoryUserStid, and as the key for the author lookup.
                val _cursorIndexOfStoryIsSeen: Int = CursorUtil.b(_cursor, "message_story_user_stid")
                val _cursorIndexOfStoryWebId: Int = CursorUtil.b(_cursor, "message_story_id")
                val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(_cursor, "attachment_text_fallback")
                val _cursorIndexOfShowInConversation: Int = CursorUtil.b(_cursor, "message_show_in_conversation")
                val _cursorIndexOfActionFor: Int = CursorUtil.b(_cursor, "message_action_for")
                // collection section
                val _collectionChatBlockedBy: ArrayMap<String, UserBlockStatusDbJoin?> = ArrayMap<String, UserBlockStatusDbJoin?>()
                val _collectionChatMembers: LongSparseArray<ArrayList<ChatUserDbEntity>?> = LongSparseArray<ArrayList<ChatUserDbEntity>?>()
                // Unlike the other Long-keyed maps, this one starts every key with a null value
                // rather than an empty list, so its entries can still be null when the second walk
                // reads them.
                val _collectionRepliedMessage: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
                val _collectionMentions: ArrayMap<String, ArrayList<ReactionEntity>?> = ArrayMap<String, ArrayList<ReactionEntity>?>()
                val _collectionReactions: LongSparseArray<ArrayList<ReactionEntity>?> = LongSparseArray<ArrayList<ReactionEntity>?>()
                // Two separate reaction maps exist: this one is keyed by the message row id, and
                // the one above by the server id. Each message therefore ends up with two reaction
                // lists, found through two different keys.
                val _collectionReactionsRow: LongSparseArray<ArrayList<ReactionEntity>?> = LongSparseArray<ArrayList<ReactionEntity>?>()
                val _collectionStory: ArrayMap<String, StoryEntity?> = ArrayMap<String, StoryEntity?>()
                val _collectionAuthor: ArrayMap<String, ChatUserDbEntity?> = ArrayMap<String, ChatUserDbEntity?>()
                // The first walk reads only key columns. The full entities are not built until the
                // helpers have run, so every relation is loaded in one batch per map rather than
                // once per row.
                while (_cursor.moveToNext()) {
                    // A row whose user_in_chat_id is NULL contributes no key here. Later it gets a
                    // null blocked-by value without any map lookup.
                    if (!_cursor.isNull(_cursorIndexOfUserInChatId)) {
                        val _tmpKey: String = _cursor.getString(_cursorIndexOfUserInChatId)
                        // Only the key matters at this point; null is a placeholder value. Several
                        // rows with the same user_in_chat_id collapse into one ArrayMap entry,
                        // because put replaces the earlier placeholder with another null.
                        _collectionChatBlockedBy.put(_tmpKey, null)
                    }
                    // The chat id is read without a null check and follows the same
                    // check-then-store shape as the mentions map below, with an empty list as the
                    // starting value.
                    val _tmpKey_1: Long = _cursor.getLong(_cursorIndexOfChatId)
                    if (_collectionChatMembers.g(_tmpKey_1) == null) {
                        _collectionChatMembers.l(_tmpKey_1, ArrayList<ChatUserDbEntity>())
                    }
                    // The quoted server id is registered for every row without a null check,
                    // unlike the String keys. Its starting value is null, not a list.
                    val _tmpKey_2: Long = _cursor.getLong(_cursorIndexOfQuotedServerId)
                    _collectionRepliedMessage.l(_tmpKey_2, null)
                    // Mentions are keyed by the message stid. A row with a NULL stid registers
                    // nothing here, and later receives a fresh empty mentions list.
                    if (!_cursor.isNull(_cursorIndexOfStid)) {
                        val _tmpKey_3: String = _cursor.getString(_cursorIndexOfStid)
                        // The get-then-put keeps the first list created for a key. For example,
                        // two rows both with stid "a" end up with one ArrayMap entry, and both
                        // rows later read that same list object.
                        if (_collectionMentions.get(_tmpKey_3) == null) {
                            _collectionMentions.put(_tmpKey_3, ArrayList<ReactionEntity>())
                        }
                    }
                    // The server id and the row id keys below repeat the chat-id pattern. A
                    // message therefore has one slot in each of the two reaction maps.
                    val _tmpKey_4: Long = _cursor.getLong(_cursorIndexOfServerId)
                    if (_collectionReactions.g(_tmpKey_4) == null) {
                        _collectionReactions.l(_tmpKey_4, ArrayList<ReactionEntity>())
                    }
                    val _tmpKey_5: Long = _cursor.getLong(_cursorIndexOfIdRow)
                    if (_collectionReactionsRow.g(_tmpKey_5) == null) {
                        _collectionReactionsRow.l(_tmpKey_5, ArrayList<ReactionEntity>())
                    }
                    // The story map and the author map use put with a null placeholder, like the
                    // blocked-by map. Their values stay null unless a helper replaces them.
                    if (!_cursor.isNull(_cursorIndexOfStoryWebId)) {
                        val _tmpKey_6: String = _cursor.getString(_cursorIndexOfStoryWebId)
                        _collectionStory.put(_tmpKey_6, null)
                    }
                    // The author key is the message_story_user_stid column, not a user id column.
                    // It is collected only when that column is not NULL.
                    if (!_cursor.isNull(_cursorIndexOfStoryIsSeen)) {
                        val _tmpKey_7: String = _cursor.getString(_cursorIndexOfStoryIsSeen)
                        _collectionAuthor.put(_tmpKey_7, null)
                    }
                }
                // After the first loop the cursor sits past the last row. Moving it to -1 lets the
                // second moveToNext loop start again from the first row; without this step the
                // second loop would produce an empty result.
                _cursor.moveToPosition(-1)
                // batch impl section
                MainDao_Impl.fillUserBlockStatus(__db, _collectionChatBlockedBy)
                MainDao_Impl.fillChannelMembers(__db, _collectionChatMembers)
                MainDao_Impl.fillRepliedMessages(__db, _collectionRepliedMessage)
                MainDao_Impl.fillMentionsByUser(__db, _collectionMentions)
                MainDao_Impl.fillServerIdMessages(__db, _collectionReactions)
                MainDao_Impl.fillIdGroups(__db, _collectionReactionsRow)
                MainDao_Impl.fillStories(__db, _collectionStory)
                MainDao_Impl.fillAuthors(__db, _collectionAuthor)
                // model section
                val _result: ArrayList<MessageDataDbJoin> = ArrayList<MessageDataDbJoin>(_cursor.count)
                while (_cursor.moveToNext()) {
                    val _item: MessageDataDbJoin
                    val _tmpMessage: MessageDbEntity?
                    _tmpMessage = MessageDbEntity()
                    val _tmpIdRow: Long
                    // Non-null numeric columns such as this one are read with getLong or getInt
                    // directly, without an isNull check, and passed straight to the setter.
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
                    val _tmpRepliedMsgId: Long
                    _tmpRepliedMsgId = _cursor.getLong(_cursorIndexOfRepliedMsgid)
                    _tmpMessage.setRepliedMsgId(_tmpRepliedMsgId)
                    val _tmpRepliedUsrId: Long
                    _tmpRepliedUsrId = _cursor.getLong(_cursorIndexOfRepliedUsrid)
                    _tmpMessage.setRepliedUsrId(_tmpRepliedUsrId)
                    val _tmpRepliedTxt: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedTxt)) {
                        _tmpRepliedTxt = null
                    } else {
                        _tmpRepliedTxt = _cursor.getString(_cursorIndexOfRepliedTxt)
                    }
                    _tmpMessage.setRepliedTxt(_tmpRepliedTxt)
                    val _tmpRepliedAttId: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedAttid)) {
                        _tmpRepliedAttId = null
                    } else {
                        _tmpRepliedAttId = _cursor.getString(_cursorIndexOfRepliedAttid)
                    }
                    _tmpMessage.setRepliedAttId(_tmpRepliedAttId)
                    val _tmpRepliedAttUrl: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedAtturl)) {
                        _tmpRepliedAttUrl = null
                    } else {
                        _tmpRepliedAttUrl = _cursor.getString(_cursorIndexOfRepliedAtturl)
                    }
                    _tmpMessage.setRepliedAttUrl(_tmpRepliedAttUrl)
                    val _tmpRepliedAttType: String?
                    if (_cursor.isNull(_cursorIndexOfRepliedAtttype)) {
                        _tmpRepliedAttType = null
                    } else {
                        _tmpRepliedAttType = _cursor.getString(_cursorIndexOfRepliedAtttype)
                    }
                    _tmpMessage.setRepliedAttType(_tmpRepliedAttType)
                    val _tmpRemindAt: Long
                    _tmpRemindAt = _cursor.getLong(_cursorIndexOfRemindAt)
                    _tmpMessage.setRemindAt(_tmpRemindAt)
                    val _tmpIsFavourite: Boolean
                    // Stored as an integer and turned into a Boolean by comparing with zero. For
                    // example, 0 gives false, while 1 or 2 give true. The same rule applies to
                    // is_event, is_from_me, voice, pinned and show_in_conversation.
                    val _tmp: Int
                    _tmp = _cursor.getInt(_cursorIndexOfIsFavourite)
                    _tmpIsFavourite = _tmp != 0
                    _tmpMessage.setFavourite(_tmpIsFavourite)
                    // This notified flag is passed as a Long exactly as read, not converted to a
                    // Boolean the way is_favourite is, so setNotified receives the raw stored
                    // number.
                    val _tmpIsNotified: Long
                    _tmpIsNotified = _cursor.getLong(_cursorIndexOfIsNotified)
                    _tmpMessage.setNotified(_tmpIsNotified)
                    val _tmpSourceClientType: Int
                    // The source client type and the status are passed as the raw integers from
                    // their columns. Any mapping to named values happens outside this method.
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
                    // The attachment id, the reference id, the duration and the size are read as
                    // Long, while the width and the height below are read as Int. Each read must
                    // match the type its setter expects.
                    _tmpAttachmentId = _cursor.getLong(_cursorIndexOfAttachmentId)
                    _tmpMessage.setAttachmentId(_tmpAttachmentId)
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
                    val _tmpAttachmentIsVoice: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfAttachmentIsVoice)
                    _tmpAttachmentIsVoice = _tmp_3 != 0
                    _tmpMessage.setAttachmentVoice(_tmpAttachmentIsVoice)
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
                    val _tmpLinkUrl: String?
                    if (_cursor.isNull(_cursorIndexOfLinkUrl)) {
                        _tmpLinkUrl = null
                    } else {
                        _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl)
                    }
                    // The column aliased message_link is passed to setLink. Its index variable is
                    // named LinkUrl, but the column string is what decides the value.
                    _tmpMessage.setLink(_tmpLinkUrl)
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
                    // The performer, target and avatar ids are plain Long reads with no null
                    // handling. Only the nickname and text fields of an event are nullable.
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
                        _tmpEventPerformerUserNickname = _cursor.getString(_cursorIndexOfEventPerformerUserNickname)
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
                    // This is the same column used as the replied-message key in the first walk.
                    // It is stored on the entity and read again below for the lookup.
                    _tmpQuotedServerId = _cursor.getLong(_cursorIndexOfQuotedServerId)
                    _tmpMessage.setQuotedServerId(_tmpQuotedServerId)
                    val _tmpIsPinned: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _cursor.getInt(_cursorIndexOfIsPinned)
                    _tmpIsPinned = _tmp_4 != 0
                    _tmpMessage.setPinned(_tmpIsPinned)
                    val _tmpPinnedBy: Long
                    _tmpPinnedBy = _cursor.getLong(_cursorIndexOfPinnedBy)
                    _tmpMessage.setPinnedBy(_tmpPinnedBy)
                    val _tmpPinnedAt: Long
                    _tmpPinnedAt = _cursor.getLong(_cursorIndexOfPinnedAt)
                    _tmpMessage.setPinnedAt(_tmpPinnedAt)
                    val _tmpTitle: String?
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                    }
                    _tmpMessage.setAudioTitle(_tmpTitle)
                    val _tmpGenre: String?
                    if (_cursor.isNull(_cursorIndexOfGenre)) {
                        _tmpGenre = null
                    } else {
                        _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
                    }
                    _tmpMessage.setAudioGenre(_tmpGenre)
                    val _tmpAlbum: String?
                    if (_cursor.isNull(_cursorIndexOfAlbum)) {
                        _tmpAlbum = null
                    } else {
                        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum)
                    }
                    _tmpMessage.setAudioAlbum(_tmpAlbum)
                    val _tmpArtist: String?
                    if (_cursor.isNull(_cursorIndexOfArtist)) {
                        _tmpArtist = null
                    } else {
                        _tmpArtist = _cursor.getString(_cursorIndexOfArtist)
                    }
                    _tmpMessage.setAudioArtist(_tmpArtist)
                    val _tmpLatitude: Double
                    // The latitude and the longitude are read with getDouble and no isNull check,
                    // so each row supplies a value to both setters.
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude)
                    _tmpMessage.setLocationLatitude(_tmpLatitude)
                    val _tmpLongitude: Double
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude)
                    _tmpMessage.setLocationLongitude(_tmpLongitude)
                    // Unlike the plain Long columns above, the group comments id and the comments
                    // count keep NULL as a null Long instead of reading a number. The setters must
                    // therefore accept null.
                    val _tmpMainUnreadMsgId: Long?
                    if (_cursor.isNull(_cursorIndexOfMainUnreadMsgId)) {
                        _tmpMainUnreadMsgId = null
                    } else {
                        _tmpMainUnreadMsgId = _cursor.getLong(_cursorIndexOfMainUnreadMsgId)
                    }
                    _tmpMessage.setGroupCommentsId(_tmpMainUnreadMsgId)
                    val _tmpGroupCommentsStId: String?
                    if (_cursor.isNull(_cursorIndexOfMainUnreadMsgStId)) {
                        _tmpGroupCommentsStId = null
                    } else {
                        _tmpGroupCommentsStId = _cursor.getString(_cursorIndexOfMainUnreadMsgStId)
                    }
                    _tmpMessage.setGroupCommentsStId(_tmpGroupCommentsStId)
                    val _tmpCommentsCount: Long?
                    if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfUnreadCount)
                    }
                    _tmpMessage.setCommentsCount(_tmpCommentsCount)
                    val _tmpAnnouncementStId: String?
                    if (_cursor.isNull(_cursorIndexOfSourceAnnouncementStId)) {
                        _tmpAnnouncementStId = null
                    } else {
                        _tmpAnnouncementStId = _cursor.getString(_cursorIndexOfSourceAnnouncementStId)
                    }
                    _tmpMessage.setAnnouncementStId(_tmpAnnouncementStId)
                    val _tmpChannelStId: String?
                    if (_cursor.isNull(_cursorIndexOfSourceChannelStId)) {
                        _tmpChannelStId = null
                    } else {
                        _tmpChannelStId = _cursor.getString(_cursorIndexOfSourceChannelStId)
                    }
                    _tmpMessage.setChannelStId(_tmpChannelStId)
                    val _tmpActiveTillMillis: Long?
                    if (_cursor.isNull(_cursorIndexOfStoryActiveTill)) {
                        _tmpActiveTillMillis = null
                    } else {
                        _tmpActiveTillMillis = _cursor.getLong(_cursorIndexOfStoryActiveTill)
                    }
                    // The active-till time is read as nullable millis and handed to
                    // DateTimeConverter.fromMillis. A NULL column reaches the converter as null,
                    // and whatever it returns is stored on the entity.
                    _tmpMessage.setStoryActiveTill(DateTimeConverter.fromMillis(_tmpActiveTillMillis))
                    val _tmpStoryIsSeen: String?
                    if (_cursor.isNull(_cursorIndexOfStoryIsSeen)) {
                        _tmpStoryIsSeen = null
                    } else {
                        _tmpStoryIsSeen = _cursor.getString(_cursorIndexOfStoryIsSeen)
                    }
                    // The same string is later used as the author key, so the value stored on the
                    // entity and the author found for it always come from one column.
                    _tmpMessage.setStoryUserStid(_tmpStoryIsSeen)
                    val _tmpStoryWebId: String?
                    if (_cursor.isNull(_cursorIndexOfStoryWebId)) {
                        _tmpStoryWebId = null
                    } else {
                        _tmpStoryWebId = _cursor.getString(_cursorIndexOfStoryWebId)
                    }
                    _tmpMessage.setStoryId(_tmpStoryWebId)
                    val _tmpAttachmentTextFallback: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
                        _tmpAttachmentTextFallback = null
                    } else {
                        _tmpAttachmentTextFallback = _cursor.getString(_cursorIndexOfAttachmentTextFallback)
                    }
                    _tmpMessage.setAttachmentTextFallback(_tmpAttachmentTextFallback)
                    val _tmpShowInConversation: Boolean
                    val _tmp_5: Int
                    _tmp_5 = _cursor.getInt(_cursorIndexOfShowInConversation)
                    _tmpShowInConversation = _tmp_5 != 0
                    _tmpMessage.setShowInConversation(_tmpShowInConversation)
                    val _tmpActionFor: String?
                    if (_cursor.isNull(_cursorIndexOfActionFor)) {
                        _tmpActionFor = null
                    } else {
                        _tmpActionFor = _cursor.getString(_cursorIndexOfActionFor)
                    }
                    _tmpMessage.setActionFor(_tmpActionFor)
                    // This lookup uses the same NULL test as the first walk. Every non-null key
                    // reaching get was therefore registered earlier, and the result is whatever
                    // value the blocked-by map holds after the helper ran.
                    val _tmpChatBlockedBy: UserBlockStatusDbJoin?
                    val _tmpKey_8: String?
                    if (!_cursor.isNull(_cursorIndexOfUserInChatId)) {
                        // Reading the key again from the cursor, rather than storing it from the
                        // first walk, works because the cursor is back on the same row order after
                        // the rewind.
                        _tmpKey_8 = _cursor.getString(_cursorIndexOfUserInChatId)
                        _tmpChatBlockedBy = _collectionChatBlockedBy.get(_tmpKey_8)
                    } else {
                        _tmpChatBlockedBy = null
                    }
                    val _tmpChatMembers: ArrayList<ChatUserDbEntity>?
                    val _tmpKey_9: Long = _cursor.getLong(_cursorIndexOfChatId)
                    // If the chat-id map returns null for this key, a new empty list is used
                    // instead, so the members argument is never null. Rows of the same chat may
                    // receive the same list object.
                    val _tmpChatMembers_: ArrayList<ChatUserDbEntity>? = _collectionChatMembers.g(_tmpKey_9)
                    if (_tmpChatMembers_ != null) {
                        _tmpChatMembers = _tmpChatMembers_
                    } else {
                        _tmpChatMembers = ArrayList<ChatUserDbEntity>()
                    }
                    val _tmpRepliedMessage: MessageDbEntity?
                    val _tmpKey_10: Long = _cursor.getLong(_cursorIndexOfQuotedServerId)
                    // There is no fallback here: a null read from the map is passed on as is. The
                    // replied message is therefore null whenever the map holds no entity for that
                    // quoted server id.
                    _tmpRepliedMessage = _collectionRepliedMessage.g(_tmpKey_10)
                    val _tmpMentions: ArrayList<ReactionEntity>?
                    val _tmpKey_11: String?
                    if (!_cursor.isNull(_cursorIndexOfStid)) {
                        _tmpKey_11 = _cursor.getString(_cursorIndexOfStid)
                        // A NULL stid skips the map entirely. A present stid whose value came back
                        // null is also replaced below, so the mentions argument is never null.
                        _tmpMentions = _collectionMentions.get(_tmpKey_11)
                    } else {
                        _tmpMentions = null
                    }
                    val _tmpMentions_1: ArrayList<ReactionEntity>
                    if (_tmpMentions != null) {
                        _tmpMentions_1 = _tmpMentions
                    } else {
                        // The fallback list is created per row and shared with nothing. Adding to
                        // it does not affect any other message's mentions.
                        _tmpMentions_1 = ArrayList<ReactionEntity>()
                    }
                    val _tmpReactions: ArrayList<ReactionEntity>?
                    val _tmpKey_12: Long = _cursor.getLong(_cursorIndexOfServerId)
                    // The server-id reactions use the same fallback as the chat members: a null
                    // from the map becomes a fresh empty list, so this argument is never null.
                    val _tmpReactions_: ArrayList<ReactionEntity>? = _collectionReactions.g(_tmpKey_12)
                    if (_tmpReactions_ != null) {
                        _tmpReactions = _tmpReactions_
                    } else {
                        _tmpReactions = ArrayList<ReactionEntity>()
                    }
                    val _tmpReactions_1: ArrayList<ReactionEntity>?
                    val _tmpKey_13: Long = _cursor.getLong(_cursorIndexOfIdRow)
                    // The row-id reactions are looked up by the row id column, which matches the
                    // key used for this map in the first walk.
                    val _tmpReactions_1_: ArrayList<ReactionEntity>? = _collectionReactionsRow.g(_tmpKey_13)
                    if (_tmpReactions_1_ != null) {
                        _tmpReactions_1 = _tmpReactions_1_
                    } else {
                        _tmpReactions_1 = ArrayList<ReactionEntity>()
                    }
                    val _tmpStory: StoryEntity?
                    val _tmpKey_14: String?
                    if (!_cursor.isNull(_cursorIndexOfStoryWebId)) {
                        _tmpKey_14 = _cursor.getString(_cursorIndexOfStoryWebId)
                        // The story lookup and the author lookup below both leave null when the
                        // key column is NULL or when the map value is still null. Neither gets a
                        // fallback object.
                        _tmpStory = _collectionStory.get(_tmpKey_14)
                    } else {
                        _tmpStory = null
                    }
                    val _tmpAuthor: ChatUserDbEntity?
                    val _tmpKey_15: String?
                    if (!_cursor.isNull(_cursorIndexOfStoryIsSeen)) {
                        _tmpKey_15 = _cursor.getString(_cursorIndexOfStoryIsSeen)
                        _tmpAuthor = _collectionAuthor.get(_tmpKey_15)
                    } else {
                        _tmpAuthor = null
                    }
                    // The constructor takes, in order: the message, blocked-by, chat members,
                    // replied message, mentions, reactions by server id, reactions by row id,
                    // story and author. The two reaction lists share a type, so swapping them here
                    // would compile but mix up the two sources.
                    _item = MessageDataDbJoin(_tmpMessage,_tmpChatBlockedBy,_tmpChatMembers,_tmpRepliedMessage,_tmpMentions_1,_tmpReactions,_tmpReactions_1,_tmpStory,_tmpAuthor)
                    _result.add(_item)
                }
                // r() is reached only when every row has been mapped without an exception. If
                // anything throws earlier, control skips straight to the finally blocks, and only
                // h() is called on the database.
                MainDao_Impl.getDatabase(__db).r()
                // The return value is fixed here, but both finally blocks still run first: the
                // cursor is closed, and then h() is called before the caller receives the list.
                return _result
            } finally {
                // Closing the cursor here covers both a normal return and an exception thrown
                // anywhere after the query succeeded.
                _cursor.close()
            }
        } finally {
            // Runs on every exit, including a failure of the query itself, so each c() at the
            // start is always followed by h().
            MainDao_Impl.getDatabase(__db).h()
        }
    }

    /**
     * The statement is released only when this object is finalized by the garbage collector. Until
     * then it stays available for further call() runs.
     */
    fun finalize() {
        _statement.release()
    }
}
