/*
 * Runs a Room query and builds one MessageDataDbJoin per result row, pairing a MessageDbEntity
 * with its block status, chat user list, replied message, three message lists, story and story
 * author. The cursor is read twice. A first pass gathers relation keys into ArrayMap and
 * LongSparseArray collections, and the dao's __fill methods receive those collections. A second
 * pass then copies the columns into a new entity per row and looks its relations up in the same
 * collections. Calls on dao.__db bracket the work: r() runs only after a full second pass, and h()
 * runs in the outer finally.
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
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

/**
 * Keeps the dao and the prepared query for the lifetime of the object. Nothing in call() releases
 * or rebinds the query, so call() can run more than once, and each run executes the same statement
 * again and builds a fresh list.
 */
internal class MessageDataQuery(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<kotlin.collections.List<MessageDataDbJoin>> {
    /**
     * Returns a new list with exactly one MessageDataDbJoin per cursor row, in cursor order. An
     * empty result set gives an empty list, and the fill calls still run, on empty collections.
     * Any exception from the query, a fill call or a getter reaches the caller only after the
     * cursor is closed and h() has run.
     */
    override fun call(): kotlin.collections.List<MessageDataDbJoin> {
        // Paired with dao.__db.h() in the outer finally, which runs on every exit path. The
        // dao.__db.r() call further down is reached only when both cursor passes complete.
        dao.__db.c()
        try {
            // The cursor covers everything below. The inner finally closes it before the outer
            // finally runs, so it is closed both on the normal return and when any later step
            // throws.
            val localCursor: Cursor = DBUtil.query(dao.__db, query, true)
            try {
                 // Each value CursorUtil.b returns for a column name is later passed as the column
                 // index to the Cursor getters in both passes, so these lookups run once here
                 // instead of once per row. The strings are the column names the SQL result is
                 // expected to carry, and renaming a column in the query means changing the
                 // matching string here.
                 val _cursorIndexOfIdRow: Int = CursorUtil.b(localCursor, "message_id_row")
                val _cursorIndexOfMessageChatId: Int = CursorUtil.b(localCursor, "message_chat_id")
                val _cursorIndexOfMessageChatStId: Int = CursorUtil.b(localCursor, "message_chat_st_id")
                val _cursorIndexOfMessageUserId: Int = CursorUtil.b(localCursor, "message_user_id")
                val _cursorIndexOfMessageUserInChatId: Int = CursorUtil.b(localCursor, "message_user_in_chat_id")
                val _cursorIndexOfMessageServerId: Int = CursorUtil.b(localCursor, "message_server_id")
                val _cursorIndexOfMessageStid: Int = CursorUtil.b(localCursor, "message_stid")
                val _cursorIndexOfMessageClientId: Int = CursorUtil.b(localCursor, "message_client_id")
                val _cursorIndexOfMessageRepliedMsgid: Int = CursorUtil.b(localCursor, "message_replied_msgid")
                val _cursorIndexOfMessageRepliedUsrid: Int = CursorUtil.b(localCursor, "message_replied_usrid")
                val _cursorIndexOfMessageRepliedTxt: Int = CursorUtil.b(localCursor, "message_replied_txt")
                val _cursorIndexOfMessageRepliedAttid: Int = CursorUtil.b(localCursor, "message_replied_attid")
                val _cursorIndexOfMessageRepliedAtturl: Int = CursorUtil.b(localCursor, "message_replied_atturl")
                val _cursorIndexOfMessageRepliedAtttype: Int = CursorUtil.b(localCursor, "message_replied_atttype")
                val _cursorIndexOfMessageRemindAt: Int = CursorUtil.b(localCursor, "message_remind_at")
                val _cursorIndexOfMessageIsFavourite: Int = CursorUtil.b(localCursor, "message_is_favourite")
                val _cursorIndexOfMessageIsNotified: Int = CursorUtil.b(localCursor, "message_is_notified")
                val _cursorIndexOfMessageSourceClientType: Int = CursorUtil.b(localCursor, "message_source_client_type")
                val _cursorIndexOfMessageStatus: Int = CursorUtil.b(localCursor, "message_status")
                val _cursorIndexOfMessageText: Int = CursorUtil.b(localCursor, "message_text")
                val _cursorIndexOfMessageReachText: Int = CursorUtil.b(localCursor, "message_reach_text")
                val _cursorIndexOfMessageIsEvent: Int = CursorUtil.b(localCursor, "message_is_event")
                val _cursorIndexOfMessageIsFromMe: Int = CursorUtil.b(localCursor, "message_is_from_me")
                val _cursorIndexOfMessageTimeReceivedAt: Int = CursorUtil.b(localCursor, "message_time_received_at")
                val _cursorIndexOfMessageTimeCreatedAt: Int = CursorUtil.b(localCursor, "message_time_created_at")
                val _cursorIndexOfMessageAttachmentLocalFile: Int = CursorUtil.b(localCursor, "message_attachment_local_file")
                val _cursorIndexOfMessageAttachmentLocalTempFile: Int = CursorUtil.b(localCursor, "message_attachment_local_temp_file")
                val _cursorIndexOfMessageAttachmentMime: Int = CursorUtil.b(localCursor, "message_attachment_mime")
                val _cursorIndexOfMessageAttachmentType: Int = CursorUtil.b(localCursor, "message_attachment_type")
                val _cursorIndexOfMessageAttachmentId: Int = CursorUtil.b(localCursor, "message_attachment_id")
                val _cursorIndexOfMessageAttachmentUrlFull: Int = CursorUtil.b(localCursor, "message_attachment_url_full")
                val _cursorIndexOfMessageAttachmentUrlThumb: Int = CursorUtil.b(localCursor, "message_attachment_url_thumb")
                val _cursorIndexOfMessageAttachmentUrlMiniThumb: Int = CursorUtil.b(localCursor, "message_attachment_url_mini_thumb")
                val _cursorIndexOfMessageAttachmentUrlMicroThumb: Int = CursorUtil.b(localCursor, "message_attachment_url_micro_thumb")
                val _cursorIndexOfMessageAttachmentReferenceId: Int = CursorUtil.b(localCursor, "message_attachment_reference_id")
                val _cursorIndexOfMessageAttachmentDuration: Int = CursorUtil.b(localCursor, "message_attachment_duration")
                val _cursorIndexOfMessageAttachmentWidth: Int = CursorUtil.b(localCursor, "message_attachment_width")
                val _cursorIndexOfMessageAttachmentHeight: Int = CursorUtil.b(localCursor, "message_attachment_height")
                val _cursorIndexOfMessageAttachmentSize: Int = CursorUtil.b(localCursor, "message_attachment_size")
                val _cursorIndexOfMessageAttachmentVoice: Int = CursorUtil.b(localCursor, "message_attachment_voice")
                val _cursorIndexOfMessageAttachmentOutgoingQuality: Int = CursorUtil.b(localCursor, "message_attachment_outgoing_quality")
                val _cursorIndexOfMessageLinkTitle: Int = CursorUtil.b(localCursor, "message_link_title")
                val _cursorIndexOfMessageLinkDescription: Int = CursorUtil.b(localCursor, "message_link_description")
                val _cursorIndexOfMessageLinkType: Int = CursorUtil.b(localCursor, "message_link_type")
                val _cursorIndexOfMessageLink: Int = CursorUtil.b(localCursor, "message_link")
                val _cursorIndexOfMessageRandom: Int = CursorUtil.b(localCursor, "message_random")
                val _cursorIndexOfMessageAttachmentFilename: Int = CursorUtil.b(localCursor, "message_attachment_filename")
                val _cursorIndexOfMessageEventType: Int = CursorUtil.b(localCursor, "message_event_type")
                val _cursorIndexOfMessageEventPerformerUserId: Int = CursorUtil.b(localCursor, "message_event_performer_user_id")
                val _cursorIndexOfMessageEventTargetUserId: Int = CursorUtil.b(localCursor, "message_event_target_user_id")
                val _cursorIndexOfMessageEventNewChatAvatarId: Int = CursorUtil.b(localCursor, "message_event_new_chat_avatar_id")
                val _cursorIndexOfMessageEventOldUsername: Int = CursorUtil.b(localCursor, "message_event_old_username")
                val _cursorIndexOfMessageEventNewUsername: Int = CursorUtil.b(localCursor, "message_event_new_username")
                val _cursorIndexOfMessageEventNewChatName: Int = CursorUtil.b(localCursor, "message_event_new_chat_name")
                val _cursorIndexOfMessageEventNewChatDescription: Int = CursorUtil.b(localCursor, "message_event_new_chat_description")
                val _cursorIndexOfMessageEventContent: Int = CursorUtil.b(localCursor, "message_event_content")
                val _cursorIndexOfMessageEventPerformerUserNickname: Int = CursorUtil.b(localCursor, "message_event_performer_user_nickname")
                val _cursorIndexOfMessageEventTargetUserNickname: Int = CursorUtil.b(localCursor, "message_event_target_user_nickname")
                val _cursorIndexOfMessageQuotedServerId: Int = CursorUtil.b(localCursor, "message_quoted_server_id")
                val _cursorIndexOfMessagePinned: Int = CursorUtil.b(localCursor, "message_pinned")
                val _cursorIndexOfMessagePinnedBy: Int = CursorUtil.b(localCursor, "message_pinned_by")
                val _cursorIndexOfMessagePinnedAt: Int = CursorUtil.b(localCursor, "message_pinned_at")
                val _cursorIndexOfMessageAudioTitle: Int = CursorUtil.b(localCursor, "message_audio_title")
                val _cursorIndexOfMessageAudioGenre: Int = CursorUtil.b(localCursor, "message_audio_genre")
                val _cursorIndexOfMessageAudioAlbum: Int = CursorUtil.b(localCursor, "message_audio_album")
                val _cursorIndexOfMessageAudioArtist: Int = CursorUtil.b(localCursor, "message_audio_artist")
                val _cursorIndexOfMessageLocationLatitude: Int = CursorUtil.b(localCursor, "message_location_latitude")
                val _cursorIndexOfMessageLocationLongitude: Int = CursorUtil.b(localCursor, "message_location_longitude")
                val _cursorIndexOfMessageGroupCommentsId: Int = CursorUtil.b(localCursor, "message_group_comments_id")
                val _cursorIndexOfMessageGroupCommentsStId: Int = CursorUtil.b(localCursor, "message_group_comments_st_id")
                val _cursorIndexOfMessageCommentsCount: Int = CursorUtil.b(localCursor, "message_comments_count")
                val _cursorIndexOfMessageAnnouncementStId: Int = CursorUtil.b(localCursor, "message_announcement_st_id")
                val _cursorIndexOfMessageChannelStId: Int = CursorUtil.b(localCursor, "message_channel_st_id")
                val _cursorIndexOfMessageStoryActiveTill: Int = CursorUtil.b(localCursor, "message_story_active_till")
                val _cursorIndexOfMessageStoryUserStid: Int = CursorUtil.b(localCursor, "message_story_user_stid")
                val _cursorIndexOfMessageStoryId: Int = CursorUtil.b(localCursor, "message_story_id")
                val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.b(localCursor, "attachment_text_fallback")
                val _cursorIndexOfMessageShowInConversation: Int = CursorUtil.b(localCursor, "message_show_in_conversation")
                val _cursorIndexOfMessageActionFor: Int = CursorUtil.b(localCursor, "message_action_for")
                 // Eight collections hold the relations for the whole result. Four ArrayMaps are
                 // keyed by text: user-in-chat id, stid, story id and story user stid. Four
                 // LongSparseArrays are keyed by longs: chat id, quoted server id, server id and
                 // row id. Single-valued relations start with null values, list relations with one
                 // empty list per key, and each key appears once however many rows share it.
                 val _collectionUsersInChat: ArrayMap<String?, UserBlockStatusDbJoin?> = ArrayMap<String?, UserBlockStatusDbJoin?>()
                // Lists here are keyed by chat id, so every message row of the same chat later
                // receives the very same ArrayList instance rather than a copy. Changing that list
                // through one item changes it for all items of that chat.
                val _collectionChatUsers: LongSparseArray<ArrayList<ChatUserDbEntity>> =
                    LongSparseArray<ArrayList<ChatUserDbEntity>>()
                // Keyed by the quoted server id column, not by replied_msgid, so the replied
                // message each item gets depends on message_quoted_server_id alone.
                val _collectionMessagesListReply: LongSparseArray<MessageDbEntity?> =
                    LongSparseArray<MessageDbEntity?>()
                // Keyed by the nullable message_stid text. Rows whose stid is NULL add no key here
                // and get an empty list in the second pass.
                val _collectionMessagesGroup: ArrayMap<String?, ArrayList<MessageDbEntity>> =
                    ArrayMap<String?, ArrayList<MessageDbEntity>>()
                // Maps a long read from the row itself to a list shared by every row carrying that
                // same server id.
                val _collectionMessagesServerId: LongSparseArray<ArrayList<MessageDbEntity>> =
                    LongSparseArray<ArrayList<MessageDbEntity>>()
                // Keyed by message_id_row. When row ids are distinct in the result, each list here
                // belongs to exactly one item.
                val _collectionMessagesId: LongSparseArray<ArrayList<MessageDbEntity>> =
                    LongSparseArray<ArrayList<MessageDbEntity>>()
                // The story and story-author maps only receive keys from non-null columns. Rows
                // without a story id or story user stid therefore skip these lookups in the second
                // pass.
                val _collectionStories: ArrayMap<String?, StoryEntity?> = ArrayMap<String?, StoryEntity?>()
                val _collectionStoryAuthors: ArrayMap<String?, ChatUserDbEntity?> = ArrayMap<String?, ChatUserDbEntity?>()
                 // First pass: collect the relation keys so related rows can be loaded in bulk
                 while (localCursor.moveToNext()) {
                    // A SQL NULL user-in-chat id contributes no key. A repeated id just sets the
                    // same key to null again, so ten rows from one member leave a single entry for
                    // __fillBlockStatuses.
                    if (!localCursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        val _tmpKey: String = localCursor.getString(_cursorIndexOfMessageUserInChatId)
                        _collectionUsersInChat.put(_tmpKey, null)
                    }
                    // The chat id is read without a null check, so each row contributes a key.
                    // Example with chat ids 7, 7, 9: row one finds nothing through g and stores a
                    // new list through l. Row two gets that same list back from g, and row three
                    // creates a second list. That leaves two entries and two shared lists.
                    val _tmpKey_1: Long = localCursor.getLong(_cursorIndexOfMessageChatId)
                    var _tmpUserList: ArrayList<ChatUserDbEntity>? = _collectionChatUsers.g(_tmpKey_1)
                    if (_tmpUserList == null) {
                        _tmpUserList = ArrayList<ChatUserDbEntity>()
                        _collectionChatUsers.l(_tmpKey_1, _tmpUserList)
                    }
                    // Every row's quoted server id is registered with a null value, whether or not
                    // the message quotes anything. The value stays null unless
                    // __fillRepliedMessages puts a message under that key.
                    val _tmpKey_2: Long = localCursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _collectionMessagesListReply.l(_tmpKey_2, null)
                    // Same create-if-absent step as for chat ids, but guarded by isNull because
                    // the key is text. A non-null stid shared by several rows ends up with one
                    // list.
                    if (!localCursor.isNull(_cursorIndexOfMessageStid)) {
                        val _tmpKey_3: String = localCursor.getString(_cursorIndexOfMessageStid)
                        var _tmpGroupList: ArrayList<MessageDbEntity>? = _collectionMessagesGroup.get(_tmpKey_3)
                        if (_tmpGroupList == null) {
                            _tmpGroupList = ArrayList<MessageDbEntity>()
                            _collectionMessagesGroup.put(_tmpKey_3, _tmpGroupList)
                        }
                    }
                    // Read unconditionally like the chat id, so each distinct server id, including
                    // whatever value a row without one yields, gets its own list.
                    val _tmpKey_4: Long = localCursor.getLong(_cursorIndexOfMessageServerId)
                    var _tmpGroupList_1: ArrayList<MessageDbEntity>? = _collectionMessagesServerId.g(_tmpKey_4)
                    if (_tmpGroupList_1 == null) {
                        _tmpGroupList_1 = ArrayList<MessageDbEntity>()
                        _collectionMessagesServerId.l(_tmpKey_4, _tmpGroupList_1)
                    }
                    // Row id lists are created the same way. The second pass reads this column
                    // again to find them instead of keeping the keys.
                    val _tmpKey_5: Long = localCursor.getLong(_cursorIndexOfIdRow)
                    var _tmpGroupList_2: ArrayList<MessageDbEntity>? = _collectionMessagesId.g(_tmpKey_5)
                    if (_tmpGroupList_2 == null) {
                        _tmpGroupList_2 = ArrayList<MessageDbEntity>()
                        _collectionMessagesId.l(_tmpKey_5, _tmpGroupList_2)
                    }
                    // Story ids and story user stids are registered with null values only when
                    // present, mirroring the user-in-chat step. The second pass reads them back as
                    // StoryEntity and ChatUserDbEntity.
                    if (!localCursor.isNull(_cursorIndexOfMessageStoryId)) {
                        val _tmpKey_6: String = localCursor.getString(_cursorIndexOfMessageStoryId)
                        _collectionStories.put(_tmpKey_6, null)
                    }
                    if (!localCursor.isNull(_cursorIndexOfMessageStoryUserStid)) {
                        val _tmpKey_7: String = localCursor.getString(_cursorIndexOfMessageStoryUserStid)
                        _collectionStoryAuthors.put(_tmpKey_7, null)
                    }
                }
                // After the first loop the cursor sits past the last row. Moving to -1 places it
                // before the first row, so the second loop's first moveToNext lands on row zero.
                // Without this rewind the second loop would not run, and the method would return
                // an empty list even for a non-empty result.
                localCursor.moveToPosition(-1)
                // The fill calls must come after the key pass and before the row pass, because
                // they receive the same collection instances the second pass reads from. A value
                // still null after them gives that item a null relation, and a list left empty
                // gives an empty list. They run even when the cursor had no rows.
                dao.__fillBlockStatuses(_collectionUsersInChat)
                dao.__fillChatUsers(_collectionChatUsers)
                dao.__fillRepliedMessages(_collectionMessagesListReply)
                dao.__fillMessagesByStid(_collectionMessagesGroup)
                dao.__fillMessagesByServerId(_collectionMessagesServerId)
                dao.__fillMessagesById(_collectionMessagesId)
                dao.__fillStories(_collectionStories)
                dao.__fillStoryAuthors(_collectionStoryAuthors)
                // Sized to the row count because the loop below adds exactly one item per row.
                val _result: ArrayList<MessageDataDbJoin> = ArrayList<MessageDataDbJoin>(localCursor.count)
                // Second pass: runs over the same rows in the same order as the key pass, so each
                // row's keys are already present in the collections.
                while (localCursor.moveToNext()) {
                    val _item: MessageDataDbJoin
                    val _tmpMessage: MessageDbEntity
                    // A fresh entity per row. Every column from the index list is copied into it
                    // through its setter. The relation lookups afterwards read their keys from the
                    // cursor again, never from this entity.
                    _tmpMessage = MessageDbEntity()
                    val _tmpRowId: Long
                    // Integer columns such as the row id are read with getLong and no isNull
                    // check, so unlike the text columns they never become null here.
                    _tmpRowId = localCursor.getLong(_cursorIndexOfIdRow)
                    _tmpMessage.setIdRow(_tmpRowId)
                    val _tmpChatId: Long
                    _tmpChatId = localCursor.getLong(_cursorIndexOfMessageChatId)
                    _tmpMessage.setChatId(_tmpChatId)
                    // Nullable text columns are checked with isNull first, so a SQL NULL reaches
                    // the setter as Kotlin null instead of going through getString. This
                    // check-then-read pattern repeats for every nullable column below.
                    val _tmpChatStId: String?
                    if (localCursor.isNull(_cursorIndexOfMessageChatStId)) {
                        _tmpChatStId = null
                    } else {
                        _tmpChatStId = localCursor.getString(_cursorIndexOfMessageChatStId)
                    }
                    _tmpMessage.setChatStId(_tmpChatStId)
                    // User id is copied as a plain long. The relations below use user_in_chat_id
                    // as their key, not this column.
                    val _tmpUserId: Long
                    _tmpUserId = localCursor.getLong(_cursorIndexOfMessageUserId)
                    _tmpMessage.setUserId(_tmpUserId)
                    val _tmpUserInChat: String?
                    if (localCursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        _tmpUserInChat = null
                    } else {
                        _tmpUserInChat = localCursor.getString(_cursorIndexOfMessageUserInChatId)
                    }
                    _tmpMessage.setUserInChatId(_tmpUserInChat)
                    val _tmpServerId: Long
                    _tmpServerId = localCursor.getLong(_cursorIndexOfMessageServerId)
                    _tmpMessage.setServerId(_tmpServerId)
                    val _tmpStid: String?
                    if (localCursor.isNull(_cursorIndexOfMessageStid)) {
                        _tmpStid = null
                    } else {
                        _tmpStid = localCursor.getString(_cursorIndexOfMessageStid)
                    }
                    _tmpMessage.setStid(_tmpStid)
                    // Client id, replied message id and replied user id are copied as plain longs
                    // without null checks.
                    val _tmpClientId: Long
                    _tmpClientId = localCursor.getLong(_cursorIndexOfMessageClientId)
                    _tmpMessage.setClientId(_tmpClientId)
                    // Only copied into the entity. The replied-message relation further down is
                    // looked up through quoted_server_id, not through this value.
                    val _tmpRepliedMsgid: Long
                    _tmpRepliedMsgid = localCursor.getLong(_cursorIndexOfMessageRepliedMsgid)
                    _tmpMessage.setRepliedMsgId(_tmpRepliedMsgid)
                    val _tmpRepliedUsrid: Long
                    _tmpRepliedUsrid = localCursor.getLong(_cursorIndexOfMessageRepliedUsrid)
                    _tmpMessage.setRepliedUsrId(_tmpRepliedUsrid)
                    // The replied text and the replied attachment id, url and type are all
                    // nullable text and may each be null on their own.
                    val _tmpRepliedTxt: String?
                    if (localCursor.isNull(_cursorIndexOfMessageRepliedTxt)) {
                        _tmpRepliedTxt = null
                    } else {
                        _tmpRepliedTxt = localCursor.getString(_cursorIndexOfMessageRepliedTxt)
                    }
                    _tmpMessage.setRepliedTxt(_tmpRepliedTxt)
                     var _tmpRepliedAttid: String?
                    if (localCursor.isNull(_cursorIndexOfMessageRepliedAttid)) {
                        _tmpRepliedAttid = null
                    } else {
                        _tmpRepliedAttid = localCursor.getString(_cursorIndexOfMessageRepliedAttid)
                    }
                    _tmpMessage.setRepliedAttId(_tmpRepliedAttid)
                    val _tmpRepliedAtturl: String?
                    if (localCursor.isNull(_cursorIndexOfMessageRepliedAtturl)) {
                        _tmpRepliedAtturl = null
                    } else {
                        _tmpRepliedAtturl = localCursor.getString(_cursorIndexOfMessageRepliedAtturl)
                    }
                    _tmpMessage.setRepliedAttUrl(_tmpRepliedAtturl)
                    val _tmpRepliedAtttype: String?
                    if (localCursor.isNull(_cursorIndexOfMessageRepliedAtttype)) {
                        _tmpRepliedAtttype = null
                    } else {
                        _tmpRepliedAtttype = localCursor.getString(_cursorIndexOfMessageRepliedAtttype)
                    }
                    _tmpMessage.setRepliedAttType(_tmpRepliedAtttype)
                    // Remind time is copied as a raw long with no conversion. Only
                    // story_active_till, further down, goes through DateTimeConverter.
                    val _tmpRemindAt: Long
                    _tmpRemindAt = localCursor.getLong(_cursorIndexOfMessageRemindAt)
                    _tmpMessage.setRemindAt(_tmpRemindAt)
                    // Integer flags become Boolean by comparing with zero: 1, 2 or -1 all give
                    // true, and only 0 gives false. The same test is applied to is_event,
                    // is_from_me, attachment_voice, pinned and show_in_conversation.
                    val _tmp: Int
                    _tmp = localCursor.getInt(_cursorIndexOfMessageIsFavourite)
                    val _tmpIsFavourite: Boolean
                    _tmpIsFavourite = _tmp != 0
                    _tmpMessage.setFavourite(_tmpIsFavourite)
                    // message_is_notified is not turned into a Boolean. The raw long value goes to
                    // setNotified unchanged.
                    val _tmpIsNotified: Long
                    _tmpIsNotified = localCursor.getLong(_cursorIndexOfMessageIsNotified)
                    _tmpMessage.setNotified(_tmpIsNotified)
                    // Source client type and status stay plain ints, with no mapping to other
                    // types here.
                    val _tmpSourceClientType: Int
                    _tmpSourceClientType = localCursor.getInt(_cursorIndexOfMessageSourceClientType)
                    _tmpMessage.setSourceClientType(_tmpSourceClientType)
                    val _tmpStatus: Int
                    _tmpStatus = localCursor.getInt(_cursorIndexOfMessageStatus)
                    _tmpMessage.setStatus(_tmpStatus)
                    // Text and reach text are independent nullable columns, so either, both or
                    // neither may be null.
                    val _tmpText: String?
                    if (localCursor.isNull(_cursorIndexOfMessageText)) {
                        _tmpText = null
                    } else {
                        _tmpText = localCursor.getString(_cursorIndexOfMessageText)
                    }
                    _tmpMessage.setText(_tmpText)
                    val _tmpReachText: String?
                    if (localCursor.isNull(_cursorIndexOfMessageReachText)) {
                        _tmpReachText = null
                    } else {
                        _tmpReachText = localCursor.getString(_cursorIndexOfMessageReachText)
                    }
                    _tmpMessage.setReachText(_tmpReachText)
                    val _tmp_1: Int
                    _tmp_1 = localCursor.getInt(_cursorIndexOfMessageIsEvent)
                    val _tmpIsEvent: Boolean
                    _tmpIsEvent = _tmp_1 != 0
                    _tmpMessage.setEvent(_tmpIsEvent)
                    val _tmp_2: Int
                    _tmp_2 = localCursor.getInt(_cursorIndexOfMessageIsFromMe)
                    val _tmpIsFromMe: Boolean
                    _tmpIsFromMe = _tmp_2 != 0
                    _tmpMessage.setFromMe(_tmpIsFromMe)
                    // Both timestamps are copied as raw long values, without conversion or null
                    // handling.
                    val _tmpReceivedAt: Long
                    _tmpReceivedAt = localCursor.getLong(_cursorIndexOfMessageTimeReceivedAt)
                    _tmpMessage.setTimeReceivedAt(_tmpReceivedAt)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = localCursor.getLong(_cursorIndexOfMessageTimeCreatedAt)
                    _tmpMessage.setTimeCreatedAt(_tmpCreatedAt)
                    // The local file and local temp file paths are nullable text read through the
                    // isNull pattern.
                    val _tmpLocalFile: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentLocalFile)) {
                        _tmpLocalFile = null
                    } else {
                        _tmpLocalFile = localCursor.getString(_cursorIndexOfMessageAttachmentLocalFile)
                    }
                    _tmpMessage.setAttachmentLocalFile(_tmpLocalFile)
                    val _tmpLocalTempFile: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentLocalTempFile)) {
                        _tmpLocalTempFile = null
                    } else {
                        _tmpLocalTempFile = localCursor.getString(_cursorIndexOfMessageAttachmentLocalTempFile)
                    }
                    _tmpMessage.setAttachmentLocalTempFile(_tmpLocalTempFile)
                    val _tmpMime: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentMime)) {
                        _tmpMime = null
                    } else {
                        _tmpMime = localCursor.getString(_cursorIndexOfMessageAttachmentMime)
                    }
                    _tmpMessage.setAttachmentMime(_tmpMime)
                    val _tmpType: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentType)) {
                        _tmpType = null
                    } else {
                        _tmpType = localCursor.getString(_cursorIndexOfMessageAttachmentType)
                    }
                    _tmpMessage.setAttachmentType(_tmpType)
                    // The attachment id, reference id, duration, width, height and size are
                    // numeric columns read without isNull. They are therefore set even for
                    // messages that carry no attachment.
                    val _tmpId: Long
                    _tmpId = localCursor.getLong(_cursorIndexOfMessageAttachmentId)
                    _tmpMessage.setAttachmentId(_tmpId)
                    val _tmpUrlFull: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentUrlFull)) {
                        _tmpUrlFull = null
                    } else {
                        _tmpUrlFull = localCursor.getString(_cursorIndexOfMessageAttachmentUrlFull)
                    }
                    _tmpMessage.setAttachmentUrlFull(_tmpUrlFull)
                    val _tmpUrlThumb: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentUrlThumb)) {
                        _tmpUrlThumb = null
                    } else {
                        _tmpUrlThumb = localCursor.getString(_cursorIndexOfMessageAttachmentUrlThumb)
                    }
                    _tmpMessage.setAttachmentUrlThumb(_tmpUrlThumb)
                    val _tmpUrlMiniThumb: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentUrlMiniThumb)) {
                        _tmpUrlMiniThumb = null
                    } else {
                        _tmpUrlMiniThumb = localCursor.getString(_cursorIndexOfMessageAttachmentUrlMiniThumb)
                    }
                    _tmpMessage.setAttachmentUrlMiniThumb(_tmpUrlMiniThumb)
                    val _tmpUrlMicroThumb: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentUrlMicroThumb)) {
                        _tmpUrlMicroThumb = null
                    } else {
                        _tmpUrlMicroThumb = localCursor.getString(_cursorIndexOfMessageAttachmentUrlMicroThumb)
                    }
                    _tmpMessage.setAttachmentUrlMicroThumb(_tmpUrlMicroThumb)
                    val _tmpReferenceId: Long
                    _tmpReferenceId = localCursor.getLong(_cursorIndexOfMessageAttachmentReferenceId)
                    _tmpMessage.setAttachmentReferenceId(_tmpReferenceId)
                    val _tmpDuration: Long
                    _tmpDuration = localCursor.getLong(_cursorIndexOfMessageAttachmentDuration)
                    _tmpMessage.setAttachmentDuration(_tmpDuration)
                    val _tmpWidth: Int
                    _tmpWidth = localCursor.getInt(_cursorIndexOfMessageAttachmentWidth)
                    _tmpMessage.setAttachmentWidth(_tmpWidth)
                    val _tmpHeight: Int
                    _tmpHeight = localCursor.getInt(_cursorIndexOfMessageAttachmentHeight)
                    _tmpMessage.setAttachmentHeight(_tmpHeight)
                    val _tmpSize: Long
                    _tmpSize = localCursor.getLong(_cursorIndexOfMessageAttachmentSize)
                    _tmpMessage.setAttachmentSize(_tmpSize)
                    val _tmp_3: Int
                    _tmp_3 = localCursor.getInt(_cursorIndexOfMessageAttachmentVoice)
                    val _tmpVoice: Boolean
                    _tmpVoice = _tmp_3 != 0
                    _tmpMessage.setAttachmentVoice(_tmpVoice)
                    val _tmpOutgoingQuality: Int
                    _tmpOutgoingQuality = localCursor.getInt(_cursorIndexOfMessageAttachmentOutgoingQuality)
                    _tmpMessage.setAttachmentOutgoingQuality(_tmpOutgoingQuality)
                    // The link title, description, type and url are four separate nullable
                    // columns, so a link may arrive with only some of them filled.
                    val _tmpLinkTitle: String?
                    if (localCursor.isNull(_cursorIndexOfMessageLinkTitle)) {
                        _tmpLinkTitle = null
                    } else {
                        _tmpLinkTitle = localCursor.getString(_cursorIndexOfMessageLinkTitle)
                    }
                    _tmpMessage.setLinkTitle(_tmpLinkTitle)
                    val _tmpLinkDescription: String?
                    if (localCursor.isNull(_cursorIndexOfMessageLinkDescription)) {
                        _tmpLinkDescription = null
                    } else {
                        _tmpLinkDescription = localCursor.getString(_cursorIndexOfMessageLinkDescription)
                    }
                    _tmpMessage.setLinkDescription(_tmpLinkDescription)
                    val _tmpLinkType: String?
                    if (localCursor.isNull(_cursorIndexOfMessageLinkType)) {
                        _tmpLinkType = null
                    } else {
                        _tmpLinkType = localCursor.getString(_cursorIndexOfMessageLinkType)
                    }
                    _tmpMessage.setLinkType(_tmpLinkType)
                    val _tmpLink: String?
                    if (localCursor.isNull(_cursorIndexOfMessageLink)) {
                        _tmpLink = null
                    } else {
                        _tmpLink = localCursor.getString(_cursorIndexOfMessageLink)
                    }
                    _tmpMessage.setLink(_tmpLink)
                    val _tmpRandom: String?
                    if (localCursor.isNull(_cursorIndexOfMessageRandom)) {
                        _tmpRandom = null
                    } else {
                        _tmpRandom = localCursor.getString(_cursorIndexOfMessageRandom)
                    }
                    _tmpMessage.setRandom(_tmpRandom)
                    val _tmpAttachmentFilename: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAttachmentFilename)) {
                        _tmpAttachmentFilename = null
                    } else {
                        _tmpAttachmentFilename = localCursor.getString(_cursorIndexOfMessageAttachmentFilename)
                    }
                    _tmpMessage.setAttachmentFilename(_tmpAttachmentFilename)
                    // The event type is nullable text, while the performer, target and new avatar
                    // ids that follow are plain longs set on every row.
                    val _tmpEventType: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventType)) {
                        _tmpEventType = null
                    } else {
                        _tmpEventType = localCursor.getString(_cursorIndexOfMessageEventType)
                    }
                    _tmpMessage.setEventType(_tmpEventType)
                    val _tmpEventPerformerUserId: Long
                    _tmpEventPerformerUserId = localCursor.getLong(_cursorIndexOfMessageEventPerformerUserId)
                    _tmpMessage.setEventPerformerUserId(_tmpEventPerformerUserId)
                    val _tmpEventTargetUserId: Long
                    _tmpEventTargetUserId = localCursor.getLong(_cursorIndexOfMessageEventTargetUserId)
                    _tmpMessage.setEventTargetUserId(_tmpEventTargetUserId)
                    val _tmpEventNewChatAvatarId: Long
                    _tmpEventNewChatAvatarId = localCursor.getLong(_cursorIndexOfMessageEventNewChatAvatarId)
                    _tmpMessage.setEventNewChatAvatarId(_tmpEventNewChatAvatarId)
                    val _tmpEventOldUsername: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventOldUsername)) {
                        _tmpEventOldUsername = null
                    } else {
                        _tmpEventOldUsername = localCursor.getString(_cursorIndexOfMessageEventOldUsername)
                    }
                    _tmpMessage.setEventOldUsername(_tmpEventOldUsername)
                    val _tmpEventNewUsername: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventNewUsername)) {
                        _tmpEventNewUsername = null
                    } else {
                        _tmpEventNewUsername = localCursor.getString(_cursorIndexOfMessageEventNewUsername)
                    }
                    _tmpMessage.setEventNewUsername(_tmpEventNewUsername)
                    val _tmpEventNewChatName: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventNewChatName)) {
                        _tmpEventNewChatName = null
                    } else {
                        _tmpEventNewChatName = localCursor.getString(_cursorIndexOfMessageEventNewChatName)
                    }
                    _tmpMessage.setEventNewChatName(_tmpEventNewChatName)
                    val _tmpEventNewChatDescription: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventNewChatDescription)) {
                        _tmpEventNewChatDescription = null
                    } else {
                        _tmpEventNewChatDescription = localCursor.getString(_cursorIndexOfMessageEventNewChatDescription)
                    }
                    _tmpMessage.setEventNewChatDescription(_tmpEventNewChatDescription)
                    val _tmpEventContent: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventContent)) {
                        _tmpEventContent = null
                    } else {
                        _tmpEventContent = localCursor.getString(_cursorIndexOfMessageEventContent)
                    }
                    _tmpMessage.setEventContent(_tmpEventContent)
                     val _tmpEventPerformerUserNickname: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventPerformerUserNickname)) {
                        _tmpEventPerformerUserNickname = null
                    } else {
                        _tmpEventPerformerUserNickname = localCursor.getString(_cursorIndexOfMessageEventPerformerUserNickname)
                    }
                    _tmpMessage.setEventPerformerUserNickname(_tmpEventPerformerUserNickname)
                    val _tmpEventTargetUserNickname: String?
                    if (localCursor.isNull(_cursorIndexOfMessageEventTargetUserNickname)) {
                        _tmpEventTargetUserNickname = null
                    } else {
                        _tmpEventTargetUserNickname = localCursor.getString(_cursorIndexOfMessageEventTargetUserNickname)
                    }
                    _tmpMessage.setEventTargetUserNickname(_tmpEventTargetUserNickname)
                    // The same quoted_server_id column that keys the replied-message lookup is
                    // also stored on the entity.
                    val _tmpQuotedServerId: Long
                    _tmpQuotedServerId = localCursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _tmpMessage.setQuotedServerId(_tmpQuotedServerId)
                    val _tmp_4: Int
                    _tmp_4 = localCursor.getInt(_cursorIndexOfMessagePinned)
                    val _tmpPinned: Boolean
                    _tmpPinned = _tmp_4 != 0
                    _tmpMessage.setPinned(_tmpPinned)
                    // Pinned-by and pinned-at are copied as plain longs whether or not the pinned
                    // flag is true.
                    val _tmpPinnedBy: Long
                    _tmpPinnedBy = localCursor.getLong(_cursorIndexOfMessagePinnedBy)
                    _tmpMessage.setPinnedBy(_tmpPinnedBy)
                    val _tmpPinnedAt: Long
                    _tmpPinnedAt = localCursor.getLong(_cursorIndexOfMessagePinnedAt)
                    _tmpMessage.setPinnedAt(_tmpPinnedAt)
                    // The four audio metadata fields are separate nullable text columns.
                    val _tmpAudioTitle: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAudioTitle)) {
                        _tmpAudioTitle = null
                    } else {
                        _tmpAudioTitle = localCursor.getString(_cursorIndexOfMessageAudioTitle)
                    }
                    _tmpMessage.setAudioTitle(_tmpAudioTitle)
                    val _tmpAudioGenre: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAudioGenre)) {
                        _tmpAudioGenre = null
                    } else {
                        _tmpAudioGenre = localCursor.getString(_cursorIndexOfMessageAudioGenre)
                    }
                    _tmpMessage.setAudioGenre(_tmpAudioGenre)
                    val _tmpAudioAlbum: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAudioAlbum)) {
                        _tmpAudioAlbum = null
                    } else {
                        _tmpAudioAlbum = localCursor.getString(_cursorIndexOfMessageAudioAlbum)
                    }
                    _tmpMessage.setAudioAlbum(_tmpAudioAlbum)
                    val _tmpAudioArtist: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAudioArtist)) {
                        _tmpAudioArtist = null
                    } else {
                        _tmpAudioArtist = localCursor.getString(_cursorIndexOfMessageAudioArtist)
                    }
                    _tmpMessage.setAudioArtist(_tmpAudioArtist)
                    // Latitude and longitude are read as doubles without a null check, so every
                    // message gets both coordinates set whether or not it carries a location.
                    val _tmpLocationLatitude: Double
                    _tmpLocationLatitude = localCursor.getDouble(_cursorIndexOfMessageLocationLatitude)
                    _tmpMessage.setLocationLatitude(_tmpLocationLatitude)
                    val _tmpLocationLongitude: Double
                    _tmpLocationLongitude = localCursor.getDouble(_cursorIndexOfMessageLocationLongitude)
                    _tmpMessage.setLocationLongitude(_tmpLocationLongitude)
                    // Unlike the plain long columns, group comments id and comments count are
                    // nullable Longs. The isNull check keeps a SQL NULL apart from a stored 0, so
                    // NULL gives null and 0 gives 0.
                    val _tmpGroupCommentsId: Long?
                    if (localCursor.isNull(_cursorIndexOfMessageGroupCommentsId)) {
                        _tmpGroupCommentsId = null
                    } else {
                        _tmpGroupCommentsId = localCursor.getLong(_cursorIndexOfMessageGroupCommentsId)
                    }
                    _tmpMessage.setGroupCommentsId(_tmpGroupCommentsId)
                    val _tmpGroupCommentsStId: String?
                    if (localCursor.isNull(_cursorIndexOfMessageGroupCommentsStId)) {
                        _tmpGroupCommentsStId = null
                    } else {
                        _tmpGroupCommentsStId = localCursor.getString(_cursorIndexOfMessageGroupCommentsStId)
                    }
                    _tmpMessage.setGroupCommentsStId(_tmpGroupCommentsStId)
                    val _tmpCommentsCount: Long?
                    if (localCursor.isNull(_cursorIndexOfMessageCommentsCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = localCursor.getLong(_cursorIndexOfMessageCommentsCount)
                    }
                    _tmpMessage.setCommentsCount(_tmpCommentsCount)
                    // Announcement and channel stids are nullable text copied as they are.
                    val _tmpAnnouncementStId: String?
                    if (localCursor.isNull(_cursorIndexOfMessageAnnouncementStId)) {
                        _tmpAnnouncementStId = null
                    } else {
                        _tmpAnnouncementStId = localCursor.getString(_cursorIndexOfMessageAnnouncementStId)
                    }
                    _tmpMessage.setAnnouncementStId(_tmpAnnouncementStId)
                    val _tmpChannelStId: String?
                    if (localCursor.isNull(_cursorIndexOfMessageChannelStId)) {
                        _tmpChannelStId = null
                    } else {
                        _tmpChannelStId = localCursor.getString(_cursorIndexOfMessageChannelStId)
                    }
                    _tmpMessage.setChannelStId(_tmpChannelStId)
                    // The expiry is read as nullable millis and handed to
                    // DateTimeConverter.fromMillis. Both NULL and non-null values go through the
                    // converter, and setStoryActiveTill receives whatever it returns.
                    val _tmpStoryActiveTill: Long?
                    if (localCursor.isNull(_cursorIndexOfMessageStoryActiveTill)) {
                        _tmpStoryActiveTill = null
                    } else {
                        _tmpStoryActiveTill = localCursor.getLong(_cursorIndexOfMessageStoryActiveTill)
                    }
                    val _tmpStoryActiveTill_1 = DateTimeConverter.fromMillis(_tmpStoryActiveTill)
                    _tmpMessage.setStoryActiveTill(_tmpStoryActiveTill_1)
                    val _tmpStoryUserStid: String?
                    if (localCursor.isNull(_cursorIndexOfMessageStoryUserStid)) {
                        _tmpStoryUserStid = null
                    } else {
                        _tmpStoryUserStid = localCursor.getString(_cursorIndexOfMessageStoryUserStid)
                    }
                    _tmpMessage.setStoryUserStid(_tmpStoryUserStid)
                    // The story id and story user stid are copied here and read again further down
                    // as lookup keys for the story and story-author relations.
                    val _tmpStoryId: String?
                    if (localCursor.isNull(_cursorIndexOfMessageStoryId)) {
                        _tmpStoryId = null
                    } else {
                        _tmpStoryId = localCursor.getString(_cursorIndexOfMessageStoryId)
                    }
                    _tmpMessage.setStoryId(_tmpStoryId)
                    // The attachment_text_fallback column has no message_ prefix, unlike its
                    // neighbours, and its name string must stay exactly as listed in the index
                    // lookups.
                    val _tmpTextFallback: String?
                    if (localCursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
                        _tmpTextFallback = null
                    } else {
                        _tmpTextFallback = localCursor.getString(_cursorIndexOfAttachmentTextFallback)
                    }
                    _tmpMessage.setAttachmentTextFallback(_tmpTextFallback)
                    val _tmp_5: Int
                    _tmp_5 = localCursor.getInt(_cursorIndexOfMessageShowInConversation)
                    val _tmpShowInConversation: Boolean
                    _tmpShowInConversation = _tmp_5 != 0
                    _tmpMessage.setShowInConversation(_tmpShowInConversation)
                    // Last entity column; after this the row's relations are resolved.
                    val _tmpActionFor: String?
                    if (localCursor.isNull(_cursorIndexOfMessageActionFor)) {
                        _tmpActionFor = null
                    } else {
                        _tmpActionFor = localCursor.getString(_cursorIndexOfMessageActionFor)
                    }
                    _tmpMessage.setActionFor(_tmpActionFor)
                    // Relation values are looked up by reading the key columns from the cursor
                    // again rather than from _tmpMessage. A NULL user-in-chat id gives null
                    // without touching the map. Otherwise the map returns what is stored under
                    // that id, which is null unless __fillBlockStatuses replaced it.
                    val _tmpUserInChat_1: UserBlockStatusDbJoin?
                    val _tmpKey_8: String?
                    if (localCursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        _tmpKey_8 = null
                    } else {
                        _tmpKey_8 = localCursor.getString(_cursorIndexOfMessageUserInChatId)
                    }
                    if (_tmpKey_8 != null) {
                        _tmpUserInChat_1 = _collectionUsersInChat.get(_tmpKey_8)
                    } else {
                        _tmpUserInChat_1 = null
                    }
                    // A chat id found in the map yields the list shared since the first pass. The
                    // else branch creates a new empty list only if the key is missing from the
                    // map.
                    val _tmpChatId_1: Long
                    _tmpChatId_1 = localCursor.getLong(_cursorIndexOfMessageChatId)
                    val _tmpChatUsers: ArrayList<ChatUserDbEntity>?
                    _tmpChatUsers = _collectionChatUsers.g(_tmpChatId_1)
                    var _tmpChatUsers_1: ArrayList<ChatUserDbEntity>
                    if (_tmpChatUsers != null) {
                        _tmpChatUsers_1 = _tmpChatUsers
                    } else {
                        _tmpChatUsers_1 = ArrayList<ChatUserDbEntity>()
                    }
                    // Looked up by quoted server id, which the first pass registered for every
                    // row. The result is whatever __fillRepliedMessages left under that id,
                    // possibly null.
                    val _tmpRepliedMessage: MessageDbEntity?
                    val _tmpKey_9: Long
                    _tmpKey_9 = localCursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _tmpRepliedMessage = _collectionMessagesListReply.g(_tmpKey_9)
                    // There are three cases. A NULL stid gives null here and an empty list at the
                    // next step. A non-null stid missing from the map gives a new empty list. A
                    // present stid gives the list shared by every row with that stid; for example,
                    // rows 1 and 3 with the same stid receive one and the same list.
                    val _tmpGroup: ArrayList<MessageDbEntity>?
                    if (localCursor.isNull(_cursorIndexOfMessageStid)) {
                        _tmpGroup = null
                    } else {
                        val _tmpKey_10: String? = localCursor.getString(_cursorIndexOfMessageStid)
                        val _tmpGroupList_3: ArrayList<MessageDbEntity>? =
                            _collectionMessagesGroup.get(_tmpKey_10)
                        if (_tmpGroupList_3 != null) {
                            _tmpGroup = _tmpGroupList_3
                        } else {
                            _tmpGroup = ArrayList<MessageDbEntity>()
                        }
                    }
                    // Only the NULL-stid branch reaches this fallback, since both other branches
                    // assign a non-null list. The constructor therefore always gets a non-null
                    // group list.
                    val _tmpGroup_1: ArrayList<MessageDbEntity> = _tmpGroup ?: ArrayList<MessageDbEntity>()
                     // Same shared-or-new lookup as for chat users, keyed by the row's server id.
                     // Rows with equal server ids share one list.
                     val _tmpKey_11: Long
                    _tmpKey_11 = localCursor.getLong(_cursorIndexOfMessageServerId)
                    val _tmpMessagesServerId: ArrayList<MessageDbEntity>?
                    _tmpMessagesServerId = _collectionMessagesServerId.g(_tmpKey_11)
                    var _tmpMessagesServerId_1: ArrayList<MessageDbEntity>
                    if (_tmpMessagesServerId != null) {
                        _tmpMessagesServerId_1 = _tmpMessagesServerId
                    } else {
                        _tmpMessagesServerId_1 = ArrayList<MessageDbEntity>()
                    }
                    // Keyed by the row id. Any fallback list created here is new and belongs to
                    // this item alone.
                    val _tmpMessagesId: ArrayList<MessageDbEntity>?
                    val _tmpKey_12: Long
                    _tmpKey_12 = localCursor.getLong(_cursorIndexOfIdRow)
                    _tmpMessagesId = _collectionMessagesId.g(_tmpKey_12)
                    var _tmpMessagesId_1: ArrayList<MessageDbEntity>
                    if (_tmpMessagesId != null) {
                        _tmpMessagesId_1 = _tmpMessagesId
                    } else {
                        _tmpMessagesId_1 = ArrayList<MessageDbEntity>()
                    }
                    // Story and story-author lookups follow the user-in-chat rule. A NULL key
                    // column gives null directly, and a present key gives the value held under it
                    // after the fill calls, possibly still null.
                    val _tmpStoryReply: StoryEntity?
                    val _tmpKey_13: String?
                    if (localCursor.isNull(_cursorIndexOfMessageStoryId)) {
                        _tmpKey_13 = null
                    } else {
                        _tmpKey_13 = localCursor.getString(_cursorIndexOfMessageStoryId)
                    }
                    if (_tmpKey_13 != null) {
                        _tmpStoryReply = _collectionStories.get(_tmpKey_13)
                    } else {
                        _tmpStoryReply = null
                    }
                    val _tmpStoryUser: ChatUserDbEntity?
                    val _tmpKey_14: String?
                    if (localCursor.isNull(_cursorIndexOfMessageStoryUserStid)) {
                        _tmpKey_14 = null
                    } else {
                        _tmpKey_14 = localCursor.getString(_cursorIndexOfMessageStoryUserStid)
                    }
                    if (_tmpKey_14 != null) {
                        _tmpStoryUser = _collectionStoryAuthors.get(_tmpKey_14)
                    } else {
                        _tmpStoryUser = null
                    }
                    // Arguments are positional, so their order must match MessageDataDbJoin's
                    // parameter order: message, block status, chat users, replied message, stid
                    // group, server id list, row id list, story and story author.
                    _item = MessageDataDbJoin(
                        _tmpMessage,
                        _tmpUserInChat_1,
                        _tmpChatUsers_1,
                        _tmpRepliedMessage,
                        _tmpGroup_1,
                        _tmpMessagesServerId_1,
                        _tmpMessagesId_1,
                        _tmpStoryReply,
                        _tmpStoryUser
                    )
                    // One item per row, appended in cursor order, so the list order is the order
                    // the SQL returns.
                    _result.add(_item)
                }
                // Reached only when the second loop finishes for every row. An exception before
                // this point skips it, and only h() in the outer finally runs.
                dao.__db.r()
                // Returning from inside both try blocks still runs the inner finally and then the
                // outer one before the list reaches the caller.
                return _result
            } finally {
                // Runs before the outer finally, so the cursor is closed before dao.__db.h() on
                // every path.
                localCursor.close()
            }
        } finally {
            // Runs on every exit from call(), whether r() was reached or an exception is
            // propagating.
            dao.__db.h()
        }
    }

    /**
     * Calls release on the query only when the garbage collector finalizes this object, so release
     * is tied to this object's collection rather than to any single call().
     */
    fun finalize() {
        query.release()
    }
}
