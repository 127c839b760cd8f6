/*
 * Loads a list of chat messages from the bound Room query and attaches each message's related
 * rows: block status, chat messages, quoted message, mentions, outgoing and incoming linked
 * messages, story and story author. The whole read runs inside one database transaction, so the
 * main query and every relationship lookup see the same data. The cursor is walked twice. The
 * first pass only collects relation keys into maps, and the DAO's fetch helpers then fill those
 * maps in bulk. The second pass builds one MessageDbEntity per row and pairs it with the related
 * values looked up from the filled maps.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import java.util.concurrent.Callable

/**
 * Callable that returns the joined message list, so a caller can run the read on its own thread.
 * Each instance holds one prepared statement, and that statement is released when call() ends.
 */
class MessageDataQueryCallable(
    private val dao: MainDao_Impl,
    private val _statement: RoomSQLiteQuery,
) : Callable<MutableList<MessageDataDbJoin>?> {
    /**
     * Runs the query and returns one MessageDataDbJoin per cursor row, in cursor order. A failure
     * in the query, in a column lookup or in a fetch helper propagates to the caller. In that case
     * the transaction is never marked successful and the cursor is still closed.
     */
    @Throws(Exception::class)
    override fun call(): MutableList<MessageDataDbJoin>? {
        // The transaction is opened before the query so the main rows and the bulk relationship
        // fetches read one consistent state. Without it, a write between the two passes could
        // attach relations that no longer match the rows.
        this.dao.__db.beginTransaction()
        try {
            // The cursor is opened inside the outer try, so the transaction is always ended even
            // if opening the cursor throws.
            val _cursor: Cursor = DBUtil.query(this.dao.__db, this._statement, true)
            try {
                // Every column index is resolved once, before any row is read, and
                // getColumnIndexOrThrow fails immediately if a name is missing. Renaming a column
                // in the entity or the query without updating the matching name here makes every
                // call throw before any row is returned.
                val _cursorIndexOfMessageIdRow: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id_row")
                val _cursorIndexOfMessageChatId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_id")
                val _cursorIndexOfMessageChatStId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_st_id")
                val _cursorIndexOfMessageUserId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_id")
                // The user-in-chat id is read in both passes as the key for the block status
                // relation, as well as being copied into the entity.
                val _cursorIndexOfMessageUserInChatId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_in_chat_id")
                // The server id does double duty: it is stored on the entity and it is the key for
                // the outgoing linked messages relation.
                val _cursorIndexOfMessageServerId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_server_id")
                // The stid column is both an entity field and the key for mentions; rows where it
                // is null get no mentions lookup.
                val _cursorIndexOfMessageStid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_stid")
                val _cursorIndexOfMessageClientId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_client_id")
                // The replied-to columns are plain copies stored on the message itself. They are
                // separate from the quoted relation, which is looked up by quoted server id
                // instead.
                val _cursorIndexOfMessageRepliedMsgId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_msgid")
                val _cursorIndexOfMessageRepliedUserId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_usrid")
                val _cursorIndexOfMessageRepliedText: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_txt")
                val _cursorIndexOfMessageRepliedAttId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_attid")
                val _cursorIndexOfMessageRepliedAttUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atturl")
                val _cursorIndexOfMessageRepliedAttType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atttype")
                val _cursorIndexOfMessageRemindAt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_remind_at")
                val _cursorIndexOfMessageIsFavourite: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_favourite")
                val _cursorIndexOfMessageIsNotified: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_notified")
                val _cursorIndexOfMessageSourceClientType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_source_client_type")
                val _cursorIndexOfMessageStatus: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status")
                val _cursorIndexOfMessageText: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text")
                val _cursorIndexOfMessageReachText: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_reach_text")
                val _cursorIndexOfMessageIsEvent: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_event")
                val _cursorIndexOfMessageIsFromMe: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_from_me")
                val _cursorIndexOfMessageTimeReceivedAt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_received_at")
                val _cursorIndexOfMessageTimeCreatedAt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_created_at")
                // The attachment columns mix nullable strings with numeric sizes and flags. The
                // numeric ones are read without a null check.
                val _cursorIndexOfMessageAttachmentLocalFile: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_file")
                val _cursorIndexOfMessageAttachmentLocalTempFile: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_temp_file")
                val _cursorIndexOfMessageAttachmentMime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_mime")
                val _cursorIndexOfMessageAttachmentType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_type")
                val _cursorIndexOfMessageAttachmentId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_id")
                val _cursorIndexOfMessageAttachmentUrlFull: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_full")
                val _cursorIndexOfMessageAttachmentUrlThumb: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_thumb")
                val _cursorIndexOfMessageAttachmentUrlMiniThumb: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_mini_thumb")
                val _cursorIndexOfMessageAttachmentUrlMicroThumb: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_micro_thumb")
                val _cursorIndexOfMessageAttachmentReferenceId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_reference_id")
                val _cursorIndexOfMessageAttachmentDuration: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_duration")
                val _cursorIndexOfMessageAttachmentWidth: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_width")
                val _cursorIndexOfMessageAttachmentHeight: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_height")
                val _cursorIndexOfMessageAttachmentSize: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_size")
                val _cursorIndexOfMessageAttachmentVoice: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_voice")
                val _cursorIndexOfMessageAttachmentOutgoingQuality: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_outgoing_quality")
                val _cursorIndexOfMessageLinkTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_title")
                val _cursorIndexOfMessageLinkDescription: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_description")
                val _cursorIndexOfMessageLinkType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_type")
                val _cursorIndexOfMessageLink: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link")
                val _cursorIndexOfMessageRandom: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_random")
                val _cursorIndexOfMessageAttachmentFilename: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_filename")
                // The event columns describe system events in a chat; like the others they are
                // only copied onto the entity, not used as keys.
                val _cursorIndexOfMessageEventType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_type")
                val _cursorIndexOfMessageEventPerformerUserId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_id")
                val _cursorIndexOfMessageEventTargetUserId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_id")
                val _cursorIndexOfMessageEventNewChatAvatarId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_avatar_id")
                val _cursorIndexOfMessageEventOldUsername: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_old_username")
                val _cursorIndexOfMessageEventNewUsername: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_username")
                val _cursorIndexOfMessageEventNewChatName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_name")
                val _cursorIndexOfMessageEventNewChatDescription: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_description")
                val _cursorIndexOfMessageEventContent: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_content")
                val _cursorIndexOfMessageEventPerformerNickname: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_nickname")
                val _cursorIndexOfMessageEventTargetNickname: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_nickname")
                // Quoted server id feeds the single-valued quoted message relation, which maps
                // each key to at most one MessageDbEntity.
                val _cursorIndexOfMessageQuotedServerId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_quoted_server_id")
                val _cursorIndexOfMessagePinned: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned")
                val _cursorIndexOfMessagePinnedBy: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_by")
                val _cursorIndexOfMessagePinnedAt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_at")
                val _cursorIndexOfMessageAudioTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_title")
                val _cursorIndexOfMessageAudioGenre: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_genre")
                val _cursorIndexOfMessageAudioAlbum: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_album")
                val _cursorIndexOfMessageAudioArtist: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_artist")
                val _cursorIndexOfMessageLocationLatitude: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_latitude")
                val _cursorIndexOfMessageLocationLongitude: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_longitude")
                val _cursorIndexOfMessageGroupCommentsId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_id")
                val _cursorIndexOfMessageGroupCommentsStId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_st_id")
                val _cursorIndexOfMessageCommentsCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_comments_count")
                val _cursorIndexOfMessageAnnouncementStId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_announcement_st_id")
                val _cursorIndexOfMessageChannelStId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_channel_st_id")
                // The three story columns supply both entity fields and the keys for the story and
                // story author relations.
                val _cursorIndexOfMessageStoryActiveTill: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_active_till")
                val _cursorIndexOfMessageStoryUserStId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_user_stid")
                val _cursorIndexOfMessageStoryId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_id")
                // This column name carries no message_ prefix, so the query must expose it under
                // exactly this name.
                val _cursorIndexOfAttachmentTextFallback: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_text_fallback")
                val _cursorIndexOfMessageShowInConversation: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_show_in_conversation")
                val _cursorIndexOfMessageActionFor: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_for")
                // Key maps for the relations. The single-valued ones (block status, quoted,
                // stories, story authors) map a key to one entity or null. The list-valued ones
                // map a key to a shared ArrayList. String keys use ArrayMap and long keys use
                // LongSparseArray, which avoids boxing long keys.
                val _collectionUserBlockStatus: ArrayMap<String?, UserBlockStatusDbJoin?> = ArrayMap<String?, UserBlockStatusDbJoin?>()
                // Chat relation keyed by the message's chat id; each distinct chat id gets one
                // list, filled by the fetch helper.
                val _collectionChats: LongSparseArray<ArrayList<MessageDbEntity?>?> = LongSparseArray<ArrayList<MessageDbEntity?>?>()
                val _collectionQuoted: LongSparseArray<MessageDbEntity?> = LongSparseArray<MessageDbEntity?>()
                val _collectionMentions: ArrayMap<String?, ArrayList<MessageDbEntity?>?> = ArrayMap<String?, ArrayList<MessageDbEntity?>?>()
                // Outgoing linked messages are keyed by the message's server id, while incoming
                // ones are keyed by the local row id.
                val _collectionOutgoingDeliveryReceipts: LongSparseArray<ArrayList<MessageDbEntity?>?> = LongSparseArray<ArrayList<MessageDbEntity?>?>()
                val _collectionIncomingDeliveryReceipts: LongSparseArray<ArrayList<MessageDbEntity?>?> = LongSparseArray<ArrayList<MessageDbEntity?>?>()
                val _collectionStories: ArrayMap<String?, StoryEntity?> = ArrayMap<String?, StoryEntity?>()
                val _collectionStoryAuthors: ArrayMap<String?, ChatUserDbEntity?> = ArrayMap<String?, ChatUserDbEntity?>()
                // First pass: collect the keys of all related rows so they can be fetched in bulk
                while (_cursor.moveToNext()) {
                    // A null user-in-chat id contributes no key, so such rows later get a null
                    // block status instead of a lookup.
                    if (!_cursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        val _tmpKey: String = _cursor.getString(_cursorIndexOfMessageUserInChatId)
                        // Null is a placeholder meaning "key wanted, value not yet fetched";
                        // putting the same key twice just overwrites it with null again, so
                        // duplicates collapse to one entry.
                        _collectionUserBlockStatus.put(_tmpKey, null)
                    }
                    // Chat id is read as a Long with no null check, so every row contributes a
                    // chat key.
                    val _tmpKey_1: Long = _cursor.getLong(_cursorIndexOfMessageChatId)
                    // A list is created only for the first row with a given chat id. For rows with
                    // chat ids 7, 7 and 9 the map ends with two lists, and both rows of chat 7
                    // later receive the very same list instance.
                    if (_collectionChats.get(_tmpKey_1) == null) {
                        _collectionChats.put(_tmpKey_1, ArrayList<MessageDbEntity?>())
                    }
                    // Quoted server id is read with no null check, so every row adds a key to the
                    // quoted map, even rows that quote nothing.
                    val _tmpKey_2: Long = _cursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _collectionQuoted.put(_tmpKey_2, null)
                    if (!_cursor.isNull(_cursorIndexOfMessageStid)) {
                        val _tmpKey_3: String = _cursor.getString(_cursorIndexOfMessageStid)
                        // Same create-once rule as for chats: rows that share a stid share one
                        // mentions list.
                        if (_collectionMentions.get(_tmpKey_3) == null) {
                            _collectionMentions.put(_tmpKey_3, ArrayList<MessageDbEntity?>())
                        }
                    }
                    // Server id is read with no null check, so every row adds an outgoing key.
                    val _tmpKey_4: Long = _cursor.getLong(_cursorIndexOfMessageServerId)
                    if (_collectionOutgoingDeliveryReceipts.get(_tmpKey_4) == null) {
                        _collectionOutgoingDeliveryReceipts.put(_tmpKey_4, ArrayList<MessageDbEntity?>())
                    }
                    // Row ids are normally distinct per row, so in that case each incoming list
                    // belongs to a single message.
                    val _tmpKey_5: Long = _cursor.getLong(_cursorIndexOfMessageIdRow)
                    if (_collectionIncomingDeliveryReceipts.get(_tmpKey_5) == null) {
                        _collectionIncomingDeliveryReceipts.put(_tmpKey_5, ArrayList<MessageDbEntity?>())
                    }
                    // Story keys are added only for rows with a non-null story id, so rows without
                    // a story never trigger a story fetch for them.
                    if (!_cursor.isNull(_cursorIndexOfMessageStoryId)) {
                        val _tmpKey_6: String = _cursor.getString(_cursorIndexOfMessageStoryId)
                        _collectionStories.put(_tmpKey_6, null)
                    }
                    if (!_cursor.isNull(_cursorIndexOfMessageStoryUserStId)) {
                        val _tmpKey_7: String = _cursor.getString(_cursorIndexOfMessageStoryUserStId)
                        _collectionStoryAuthors.put(_tmpKey_7, null)
                    }
                }
                // Rewinds to before the first row so the second while loop, which starts with
                // moveToNext, sees the first row again. Without this the cursor would stay past
                // the end and the result would come back empty.
                _cursor.moveToPosition(-1)
                // The relationship fetches run after key collection and before any entity is
                // built, because the second pass only reads these maps. Each helper receives one
                // map and is expected to replace the placeholders or fill the lists in place. Any
                // value it leaves null is handled by the fallbacks in the second pass.
                this.dao.__fetchRelationshipUserBlockStatusAscomXtreamsrcdatabaseEntityUserBlockStatusDbJoin(_collectionUserBlockStatus)
                this.dao.__fetchRelationshipMessageAscomXtreamsrcdatabaseEntityMessageDbEntity(_collectionChats)
                this.dao.__fetchRelationshipMessageAscomXtreamsrcdatabaseEntityMessageDbEntity_1(_collectionQuoted)
                this.dao.__fetchRelationshipMessageAscomXtreamsrcdatabaseEntityMessageDbEntity_2(_collectionMentions)
                this.dao.__fetchRelationshipMessageAscomXtreamsrcdatabaseEntityMessageDbEntity_3(_collectionOutgoingDeliveryReceipts)
                // The incoming linked messages are fetched by row id keys, unlike the outgoing
                // fetch above, which uses server id keys.
                this.dao.__fetchRelationshipMessageAscomXtreamsrcdatabaseEntityMessageDbEntity_4(_collectionIncomingDeliveryReceipts)
                this.dao.__fetchRelationshipStoryAscomXtreamsrcdatabaseEntityStoryEntity(_collectionStories)
                this.dao.__fetchRelationshipStoryUserAscomXtreamsrcdatabaseEntityChatUserDbEntity(_collectionStoryAuthors)
                // The list is pre-sized to the row count, since exactly one item is added per row.
                val _result: MutableList<MessageDataDbJoin> = ArrayList<MessageDataDbJoin>(_cursor.count)
                while (_cursor.moveToNext()) {
                    val _item: MessageDataDbJoin
                    // A fresh entity per row; nothing from an earlier row is carried over except
                    // the shared relation lists.
                    val _tmpMessage: MessageDbEntity = MessageDbEntity()
                    val _tmpId: Long = _cursor.getLong(_cursorIndexOfMessageIdRow)
                    _tmpMessage.id = _tmpId
                    val _tmpChatId: Long = _cursor.getLong(_cursorIndexOfMessageChatId)
                    _tmpMessage.chatId = _tmpChatId
                    // Nullable text columns follow one pattern: isNull first, then getString only
                    // when a value exists. This keeps a SQL NULL as a Kotlin null rather than
                    // reading it as text.
                    val _tmpChatStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageChatStId)) {
                        _tmpChatStId = null
                    } else {
                        _tmpChatStId = _cursor.getString(_cursorIndexOfMessageChatStId)
                    }
                    _tmpMessage.chatStId = _tmpChatStId
                    // Numeric columns such as user id are read straight with getLong and no isNull
                    // check, so the entity field is never null here.
                    val _tmpUserId: Long = _cursor.getLong(_cursorIndexOfMessageUserId)
                    _tmpMessage.userId = _tmpUserId
                    val _tmpUserInChatId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        _tmpUserInChatId = null
                    } else {
                        _tmpUserInChatId = _cursor.getString(_cursorIndexOfMessageUserInChatId)
                    }
                    _tmpMessage.userInChatId = _tmpUserInChatId
                    val _tmpServerId: Long = _cursor.getLong(_cursorIndexOfMessageServerId)
                    _tmpMessage.serverId = _tmpServerId
                    val _tmpStid: String?
                    if (_cursor.isNull(_cursorIndexOfMessageStid)) {
                        _tmpStid = null
                    } else {
                        _tmpStid = _cursor.getString(_cursorIndexOfMessageStid)
                    }
                    _tmpMessage.stid = _tmpStid
                    // Client id is copied without a null check, like the other non-null long
                    // columns.
                    val _tmpClientId: Long = _cursor.getLong(_cursorIndexOfMessageClientId)
                    _tmpMessage.clientId = _tmpClientId
                    // The replied-to ids and text are copied onto the entity as stored values and
                    // do not trigger any lookup.
                    val _tmpRepliedMsgId: Long = _cursor.getLong(_cursorIndexOfMessageRepliedMsgId)
                    _tmpMessage.repliedMsgId = _tmpRepliedMsgId
                    val _tmpRepliedUserId: Long = _cursor.getLong(_cursorIndexOfMessageRepliedUserId)
                    _tmpMessage.repliedUserId = _tmpRepliedUserId
                    val _tmpRepliedText: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedText)) {
                        _tmpRepliedText = null
                    } else {
                        _tmpRepliedText = _cursor.getString(_cursorIndexOfMessageRepliedText)
                    }
                    _tmpMessage.repliedText = _tmpRepliedText
                    val _tmpRepliedAttId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedAttId)) {
                        _tmpRepliedAttId = null
                    } else {
                        _tmpRepliedAttId = _cursor.getString(_cursorIndexOfMessageRepliedAttId)
                    }
                    _tmpMessage.repliedAttId = _tmpRepliedAttId
                    val _tmpRepliedAttUrl: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedAttUrl)) {
                        _tmpRepliedAttUrl = null
                    } else {
                        _tmpRepliedAttUrl = _cursor.getString(_cursorIndexOfMessageRepliedAttUrl)
                    }
                    _tmpMessage.repliedAttUrl = _tmpRepliedAttUrl
                    val _tmpRepliedAttType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRepliedAttType)) {
                        _tmpRepliedAttType = null
                    } else {
                        _tmpRepliedAttType = _cursor.getString(_cursorIndexOfMessageRepliedAttType)
                    }
                    _tmpMessage.repliedAttType = _tmpRepliedAttType
                    // Remind time is a plain Long copy; no date conversion is applied to it,
                    // unlike storyActiveTill below.
                    val _tmpRemindAt: Long = _cursor.getLong(_cursorIndexOfMessageRemindAt)
                    _tmpMessage.remindAt = _tmpRemindAt
                    // Booleans are stored as integers and any non-zero value counts as true. For
                    // example, 1 gives true, 0 gives false and 2 also gives true.
                    val _tmpIsFavourite: Boolean = _cursor.getInt(_cursorIndexOfMessageIsFavourite) != 0
                    _tmpMessage.isFavourite = _tmpIsFavourite
                    // The notified column is read as a Long and stored unchanged, not converted to
                    // a Boolean like the flags around it.
                    val _tmpIsNotified: Long = _cursor.getLong(_cursorIndexOfMessageIsNotified)
                    _tmpMessage.isNotified = _tmpIsNotified
                    // Source client type and status are copied as raw Int values; no mapping to
                    // another type happens here.
                    val _tmpSourceClientType: Int = _cursor.getInt(_cursorIndexOfMessageSourceClientType)
                    _tmpMessage.sourceClientType = _tmpSourceClientType
                    val _tmpStatus: Int = _cursor.getInt(_cursorIndexOfMessageStatus)
                    _tmpMessage.status = _tmpStatus
                    val _tmpText: String?
                    if (_cursor.isNull(_cursorIndexOfMessageText)) {
                        _tmpText = null
                    } else {
                        _tmpText = _cursor.getString(_cursorIndexOfMessageText)
                    }
                    _tmpMessage.text = _tmpText
                    val _tmpReachText: String?
                    if (_cursor.isNull(_cursorIndexOfMessageReachText)) {
                        _tmpReachText = null
                    } else {
                        _tmpReachText = _cursor.getString(_cursorIndexOfMessageReachText)
                    }
                    _tmpMessage.reachText = _tmpReachText
                    // The event flag and the sent-by-me flag use the same non-zero-is-true rule as
                    // isFavourite.
                    val _tmpIsEvent: Boolean = _cursor.getInt(_cursorIndexOfMessageIsEvent) != 0
                    _tmpMessage.isEvent = _tmpIsEvent
                    val _tmpIsFromMe: Boolean = _cursor.getInt(_cursorIndexOfMessageIsFromMe) != 0
                    _tmpMessage.isFromMe = _tmpIsFromMe
                    // Both timestamps are copied as raw Long values with no unit conversion.
                    val _tmpTimeReceivedAt: Long = _cursor.getLong(_cursorIndexOfMessageTimeReceivedAt)
                    _tmpMessage.timeReceivedAt = _tmpTimeReceivedAt
                    val _tmpTimeCreatedAt: Long = _cursor.getLong(_cursorIndexOfMessageTimeCreatedAt)
                    _tmpMessage.timeCreatedAt = _tmpTimeCreatedAt
                    // Local file paths are nullable and copied as text, so a message without a
                    // downloaded attachment keeps null here.
                    val _tmpAttachmentLocalFile: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentLocalFile)) {
                        _tmpAttachmentLocalFile = null
                    } else {
                        _tmpAttachmentLocalFile = _cursor.getString(_cursorIndexOfMessageAttachmentLocalFile)
                    }
                    _tmpMessage.attachmentLocalFile = _tmpAttachmentLocalFile
                    val _tmpAttachmentLocalTempFile: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentLocalTempFile)) {
                        _tmpAttachmentLocalTempFile = null
                    } else {
                        _tmpAttachmentLocalTempFile = _cursor.getString(_cursorIndexOfMessageAttachmentLocalTempFile)
                    }
                    _tmpMessage.attachmentLocalTempFile = _tmpAttachmentLocalTempFile
                    val _tmpAttachmentMime: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentMime)) {
                        _tmpAttachmentMime = null
                    } else {
                        _tmpAttachmentMime = _cursor.getString(_cursorIndexOfMessageAttachmentMime)
                    }
                    _tmpMessage.attachmentMime = _tmpAttachmentMime
                    val _tmpAttachmentType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentType)) {
                        _tmpAttachmentType = null
                    } else {
                        _tmpAttachmentType = _cursor.getString(_cursorIndexOfMessageAttachmentType)
                    }
                    _tmpMessage.attachmentType = _tmpAttachmentType
                    // Attachment id is a non-null Long read without an isNull check, unlike the
                    // nullable attachment strings around it.
                    val _tmpAttachmentId: Long = _cursor.getLong(_cursorIndexOfMessageAttachmentId)
                    _tmpMessage.attachmentId = _tmpAttachmentId
                    val _tmpAttachmentUrlFull: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlFull)) {
                        _tmpAttachmentUrlFull = null
                    } else {
                        _tmpAttachmentUrlFull = _cursor.getString(_cursorIndexOfMessageAttachmentUrlFull)
                    }
                    _tmpMessage.attachmentUrlFull = _tmpAttachmentUrlFull
                    // Each of the four attachment URL sizes is read independently, so any subset
                    // of them may be null.
                    val _tmpAttachmentUrlThumb: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlThumb)) {
                        _tmpAttachmentUrlThumb = null
                    } else {
                        _tmpAttachmentUrlThumb = _cursor.getString(_cursorIndexOfMessageAttachmentUrlThumb)
                    }
                    _tmpMessage.attachmentUrlThumb = _tmpAttachmentUrlThumb
                    val _tmpAttachmentUrlMiniThumb: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlMiniThumb)) {
                        _tmpAttachmentUrlMiniThumb = null
                    } else {
                        _tmpAttachmentUrlMiniThumb = _cursor.getString(_cursorIndexOfMessageAttachmentUrlMiniThumb)
                    }
                    _tmpMessage.attachmentUrlMiniThumb = _tmpAttachmentUrlMiniThumb
                    val _tmpAttachmentUrlMicroThumb: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentUrlMicroThumb)) {
                        _tmpAttachmentUrlMicroThumb = null
                    } else {
                        _tmpAttachmentUrlMicroThumb = _cursor.getString(_cursorIndexOfMessageAttachmentUrlMicroThumb)
                    }
                    _tmpMessage.attachmentUrlMicroThumb = _tmpAttachmentUrlMicroThumb
                    // Reference id, duration, width, height and size are all read as numbers
                    // without null checks.
                    val _tmpAttachmentReferenceId: Long = _cursor.getLong(_cursorIndexOfMessageAttachmentReferenceId)
                    _tmpMessage.attachmentReferenceId = _tmpAttachmentReferenceId
                    val _tmpAttachmentDuration: Long = _cursor.getLong(_cursorIndexOfMessageAttachmentDuration)
                    _tmpMessage.attachmentDuration = _tmpAttachmentDuration
                    val _tmpAttachmentWidth: Int = _cursor.getInt(_cursorIndexOfMessageAttachmentWidth)
                    _tmpMessage.attachmentWidth = _tmpAttachmentWidth
                    val _tmpAttachmentHeight: Int = _cursor.getInt(_cursorIndexOfMessageAttachmentHeight)
                    _tmpMessage.attachmentHeight = _tmpAttachmentHeight
                    val _tmpAttachmentSize: Long = _cursor.getLong(_cursorIndexOfMessageAttachmentSize)
                    _tmpMessage.attachmentSize = _tmpAttachmentSize
                    // The voice flag follows the integer-to-Boolean rule; outgoing quality stays a
                    // raw Int.
                    val _tmpAttachmentVoice: Boolean = _cursor.getInt(_cursorIndexOfMessageAttachmentVoice) != 0
                    _tmpMessage.attachmentVoice = _tmpAttachmentVoice
                    val _tmpAttachmentOutgoingQuality: Int = _cursor.getInt(_cursorIndexOfMessageAttachmentOutgoingQuality)
                    _tmpMessage.attachmentOutgoingQuality = _tmpAttachmentOutgoingQuality
                    // Link preview fields are each nullable on their own, so a link may have, for
                    // example, a title but no description.
                    val _tmpLinkTitle: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLinkTitle)) {
                        _tmpLinkTitle = null
                    } else {
                        _tmpLinkTitle = _cursor.getString(_cursorIndexOfMessageLinkTitle)
                    }
                    _tmpMessage.linkTitle = _tmpLinkTitle
                    val _tmpLinkDescription: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLinkDescription)) {
                        _tmpLinkDescription = null
                    } else {
                        _tmpLinkDescription = _cursor.getString(_cursorIndexOfMessageLinkDescription)
                    }
                    _tmpMessage.linkDescription = _tmpLinkDescription
                    val _tmpLinkType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLinkType)) {
                        _tmpLinkType = null
                    } else {
                        _tmpLinkType = _cursor.getString(_cursorIndexOfMessageLinkType)
                    }
                    _tmpMessage.linkType = _tmpLinkType
                    val _tmpLink: String?
                    if (_cursor.isNull(_cursorIndexOfMessageLink)) {
                        _tmpLink = null
                    } else {
                        _tmpLink = _cursor.getString(_cursorIndexOfMessageLink)
                    }
                    _tmpMessage.link = _tmpLink
                    // The random column is kept as nullable text and stored as read.
                    val _tmpRandom: String?
                    if (_cursor.isNull(_cursorIndexOfMessageRandom)) {
                        _tmpRandom = null
                    } else {
                        _tmpRandom = _cursor.getString(_cursorIndexOfMessageRandom)
                    }
                    _tmpMessage.random = _tmpRandom
                    val _tmpAttachmentFilename: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAttachmentFilename)) {
                        _tmpAttachmentFilename = null
                    } else {
                        _tmpAttachmentFilename = _cursor.getString(_cursorIndexOfMessageAttachmentFilename)
                    }
                    _tmpMessage.attachmentFilename = _tmpAttachmentFilename
                    // Event type is text, and the performer, target and avatar ids that follow are
                    // plain Long copies.
                    val _tmpEventType: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventType)) {
                        _tmpEventType = null
                    } else {
                        _tmpEventType = _cursor.getString(_cursorIndexOfMessageEventType)
                    }
                    _tmpMessage.eventType = _tmpEventType
                    val _tmpEventPerformerUserId: Long = _cursor.getLong(_cursorIndexOfMessageEventPerformerUserId)
                    _tmpMessage.eventPerformerUserId = _tmpEventPerformerUserId
                    val _tmpEventTargetUserId: Long = _cursor.getLong(_cursorIndexOfMessageEventTargetUserId)
                    _tmpMessage.eventTargetUserId = _tmpEventTargetUserId
                    val _tmpEventNewChatAvatarId: Long = _cursor.getLong(_cursorIndexOfMessageEventNewChatAvatarId)
                    _tmpMessage.eventNewChatAvatarId = _tmpEventNewChatAvatarId
                    // Old and new usernames, new chat name, description and content are nullable
                    // strings copied as stored.
                    val _tmpEventOldUsername: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventOldUsername)) {
                        _tmpEventOldUsername = null
                    } else {
                        _tmpEventOldUsername = _cursor.getString(_cursorIndexOfMessageEventOldUsername)
                    }
                    _tmpMessage.eventOldUsername = _tmpEventOldUsername
                    val _tmpEventNewUsername: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventNewUsername)) {
                        _tmpEventNewUsername = null
                    } else {
                        _tmpEventNewUsername = _cursor.getString(_cursorIndexOfMessageEventNewUsername)
                    }
                    _tmpMessage.eventNewUsername = _tmpEventNewUsername
                    val _tmpEventNewChatName: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventNewChatName)) {
                        _tmpEventNewChatName = null
                    } else {
                        _tmpEventNewChatName = _cursor.getString(_cursorIndexOfMessageEventNewChatName)
                    }
                    _tmpMessage.eventNewChatName = _tmpEventNewChatName
                    val _tmpEventNewChatDescription: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventNewChatDescription)) {
                        _tmpEventNewChatDescription = null
                    } else {
                        _tmpEventNewChatDescription = _cursor.getString(_cursorIndexOfMessageEventNewChatDescription)
                    }
                    _tmpMessage.eventNewChatDescription = _tmpEventNewChatDescription
                    val _tmpEventContent: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventContent)) {
                        _tmpEventContent = null
                    } else {
                        _tmpEventContent = _cursor.getString(_cursorIndexOfMessageEventContent)
                    }
                    _tmpMessage.eventContent = _tmpEventContent
                    val _tmpEventPerformerNickname: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventPerformerNickname)) {
                        _tmpEventPerformerNickname = null
                    } else {
                        _tmpEventPerformerNickname = _cursor.getString(_cursorIndexOfMessageEventPerformerNickname)
                    }
                    _tmpMessage.eventPerformerNickname = _tmpEventPerformerNickname
                    val _tmpEventTargetNickname: String?
                    if (_cursor.isNull(_cursorIndexOfMessageEventTargetNickname)) {
                        _tmpEventTargetNickname = null
                    } else {
                        _tmpEventTargetNickname = _cursor.getString(_cursorIndexOfMessageEventTargetNickname)
                    }
                    _tmpMessage.eventTargetNickname = _tmpEventTargetNickname
                    // The quoted server id is stored on the entity as well as being used below as
                    // the key for the quoted relation.
                    val _tmpQuotedServerId: Long = _cursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _tmpMessage.quotedServerId = _tmpQuotedServerId
                    // Pinned uses the non-zero-is-true rule; pinnedBy and pinnedAt are raw Long
                    // copies.
                    val _tmpPinned: Boolean = _cursor.getInt(_cursorIndexOfMessagePinned) != 0
                    _tmpMessage.pinned = _tmpPinned
                    val _tmpPinnedBy: Long = _cursor.getLong(_cursorIndexOfMessagePinnedBy)
                    _tmpMessage.pinnedBy = _tmpPinnedBy
                    val _tmpPinnedAt: Long = _cursor.getLong(_cursorIndexOfMessagePinnedAt)
                    _tmpMessage.pinnedAt = _tmpPinnedAt
                    // The audio metadata fields are each nullable and copied one by one.
                    val _tmpAudioTitle: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioTitle)) {
                        _tmpAudioTitle = null
                    } else {
                        _tmpAudioTitle = _cursor.getString(_cursorIndexOfMessageAudioTitle)
                    }
                    _tmpMessage.audioTitle = _tmpAudioTitle
                    val _tmpAudioGenre: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioGenre)) {
                        _tmpAudioGenre = null
                    } else {
                        _tmpAudioGenre = _cursor.getString(_cursorIndexOfMessageAudioGenre)
                    }
                    _tmpMessage.audioGenre = _tmpAudioGenre
                    val _tmpAudioAlbum: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioAlbum)) {
                        _tmpAudioAlbum = null
                    } else {
                        _tmpAudioAlbum = _cursor.getString(_cursorIndexOfMessageAudioAlbum)
                    }
                    _tmpMessage.audioAlbum = _tmpAudioAlbum
                    val _tmpAudioArtist: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAudioArtist)) {
                        _tmpAudioArtist = null
                    } else {
                        _tmpAudioArtist = _cursor.getString(_cursorIndexOfMessageAudioArtist)
                    }
                    _tmpMessage.audioArtist = _tmpAudioArtist
                    // Coordinates are read with getDouble and no null check, so every row gets a
                    // numeric latitude and longitude.
                    val _tmpLocationLatitude: Double = _cursor.getDouble(_cursorIndexOfMessageLocationLatitude)
                    _tmpMessage.locationLatitude = _tmpLocationLatitude
                    val _tmpLocationLongitude: Double = _cursor.getDouble(_cursorIndexOfMessageLocationLongitude)
                    _tmpMessage.locationLongitude = _tmpLocationLongitude
                    // Unlike the other numeric columns, group comments id and comments count are
                    // nullable Long. The isNull check keeps an absent value as null instead of a
                    // number.
                    val _tmpGroupCommentsId: Long?
                    if (_cursor.isNull(_cursorIndexOfMessageGroupCommentsId)) {
                        _tmpGroupCommentsId = null
                    } else {
                        _tmpGroupCommentsId = _cursor.getLong(_cursorIndexOfMessageGroupCommentsId)
                    }
                    _tmpMessage.groupCommentsId = _tmpGroupCommentsId
                    val _tmpGroupCommentsStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageGroupCommentsStId)) {
                        _tmpGroupCommentsStId = null
                    } else {
                        _tmpGroupCommentsStId = _cursor.getString(_cursorIndexOfMessageGroupCommentsStId)
                    }
                    _tmpMessage.groupCommentsStId = _tmpGroupCommentsStId
                    val _tmpCommentsCount: Long?
                    if (_cursor.isNull(_cursorIndexOfMessageCommentsCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = _cursor.getLong(_cursorIndexOfMessageCommentsCount)
                    }
                    _tmpMessage.commentsCount = _tmpCommentsCount
                    // The announcement and channel identifiers are nullable strings.
                    val _tmpAnnouncementStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageAnnouncementStId)) {
                        _tmpAnnouncementStId = null
                    } else {
                        _tmpAnnouncementStId = _cursor.getString(_cursorIndexOfMessageAnnouncementStId)
                    }
                    _tmpMessage.announcementStId = _tmpAnnouncementStId
                    val _tmpChannelStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageChannelStId)) {
                        _tmpChannelStId = null
                    } else {
                        _tmpChannelStId = _cursor.getString(_cursorIndexOfMessageChannelStId)
                    }
                    _tmpMessage.channelStId = _tmpChannelStId
                    // The story expiry column is read into a nullable Long first, so a NULL column
                    // reaches the converter as null rather than as a number.
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfMessageStoryActiveTill)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfMessageStoryActiveTill)
                    }
                    // Conversion from epoch milliseconds to the entity's date-time type goes
                    // through the DAO's shared converter. The converter decides the result for a
                    // null input.
                    _tmpMessage.storyActiveTill = this.dao.__dateTimeConverter.fromMillis(_tmp)
                    // Story user stid and story id are stored on the entity and also serve as keys
                    // for the story author and story lookups below.
                    val _tmpStoryUserStId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageStoryUserStId)) {
                        _tmpStoryUserStId = null
                    } else {
                        _tmpStoryUserStId = _cursor.getString(_cursorIndexOfMessageStoryUserStId)
                    }
                    _tmpMessage.storyUserStId = _tmpStoryUserStId
                    val _tmpStoryId: String?
                    if (_cursor.isNull(_cursorIndexOfMessageStoryId)) {
                        _tmpStoryId = null
                    } else {
                        _tmpStoryId = _cursor.getString(_cursorIndexOfMessageStoryId)
                    }
                    _tmpMessage.storyId = _tmpStoryId
                    // The fallback text has its own column name without the message_ prefix.
                    val _tmpAttachmentTextFallback: String?
                    if (_cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
                        _tmpAttachmentTextFallback = null
                    } else {
                        _tmpAttachmentTextFallback = _cursor.getString(_cursorIndexOfAttachmentTextFallback)
                    }
                    _tmpMessage.attachmentTextFallback = _tmpAttachmentTextFallback
                    // The show-in-conversation flag uses the same integer-to-Boolean rule as the
                    // other flags.
                    val _tmpShowInConversation: Boolean = _cursor.getInt(_cursorIndexOfMessageShowInConversation) != 0
                    _tmpMessage.showInConversation = _tmpShowInConversation
                    val _tmpActionFor: String?
                    if (_cursor.isNull(_cursorIndexOfMessageActionFor)) {
                        _tmpActionFor = null
                    } else {
                        _tmpActionFor = _cursor.getString(_cursorIndexOfMessageActionFor)
                    }
                    _tmpMessage.actionFor = _tmpActionFor
                    // Block status is looked up only when the row has a user-in-chat id. A missing
                    // id gives null, and a key that the fetch left at its placeholder also yields
                    // null.
                    var _tmpUserBlockStatusByUserInChatId: UserBlockStatusDbJoin?
                    if (!_cursor.isNull(_cursorIndexOfMessageUserInChatId)) {
                        val _tmpKey: String = _cursor.getString(_cursorIndexOfMessageUserInChatId)
                        _tmpUserBlockStatusByUserInChatId = _collectionUserBlockStatus.get(_tmpKey)
                    } else {
                        _tmpUserBlockStatusByUserInChatId = null
                    }
                    // The chat list comes from the shared map, so rows of the same chat get the
                    // same list instance. The empty-list fallback guarantees a non-null list even
                    // if the map lacks the key.
                    var _tmpChatsCollection: ArrayList<MessageDbEntity?>? = null
                    val _tmpKey_1: Long = _cursor.getLong(_cursorIndexOfMessageChatId)
                    _tmpChatsCollection = _collectionChats.get(_tmpKey_1)
                    if (_tmpChatsCollection == null) {
                        _tmpChatsCollection = ArrayList<MessageDbEntity?>()
                    }
                    // The quoted message is single-valued and may remain null: the quoted map
                    // returns null for a key whose placeholder was never replaced.
                    var _tmpRepliedMessage: MessageDbEntity? = null
                    val _tmpKey_2: Long = _cursor.getLong(_cursorIndexOfMessageQuotedServerId)
                    _tmpRepliedMessage = _collectionQuoted.get(_tmpKey_2)
                    // Rows with a null stid skip the lookup, and the fallback below then gives
                    // them an empty mentions list rather than null.
                    var _tmpMentionsMessageCollection: ArrayList<MessageDbEntity?>? = null
                    if (!_cursor.isNull(_cursorIndexOfMessageStid)) {
                        val _tmpKey_3: String = _cursor.getString(_cursorIndexOfMessageStid)
                        _tmpMentionsMessageCollection = _collectionMentions.get(_tmpKey_3)
                    }
                    // After this fallback the mentions list is never null, so callers receive
                    // either the shared fetched list or a new empty one.
                    if (_tmpMentionsMessageCollection == null) {
                        _tmpMentionsMessageCollection = ArrayList<MessageDbEntity?>()
                    }
                    // Outgoing linked messages are found by server id and fall back to a new empty
                    // list when nothing was mapped.
                    var _tmpOutgoingLinkedMessageCollection: ArrayList<MessageDbEntity?>? = null
                    val _tmpKey_4: Long = _cursor.getLong(_cursorIndexOfMessageServerId)
                    _tmpOutgoingLinkedMessageCollection = _collectionOutgoingDeliveryReceipts.get(_tmpKey_4)
                    if (_tmpOutgoingLinkedMessageCollection == null) {
                        _tmpOutgoingLinkedMessageCollection = ArrayList<MessageDbEntity?>()
                    }
                    // Incoming linked messages are found by local row id and fall back the same
                    // way.
                    var _tmpIncomingLinkedMessageCollection: ArrayList<MessageDbEntity?>? = null
                    val _tmpKey_5: Long = _cursor.getLong(_cursorIndexOfMessageIdRow)
                    _tmpIncomingLinkedMessageCollection = _collectionIncomingDeliveryReceipts.get(_tmpKey_5)
                    if (_tmpIncomingLinkedMessageCollection == null) {
                        _tmpIncomingLinkedMessageCollection = ArrayList<MessageDbEntity?>()
                    }
                    // The story stays null when the row has no story id or the fetch found no
                    // story for it.
                    var _tmpStory: StoryEntity? = null
                    if (!_cursor.isNull(_cursorIndexOfMessageStoryId)) {
                        val _tmpKey_6: String = _cursor.getString(_cursorIndexOfMessageStoryId)
                        _tmpStory = _collectionStories.get(_tmpKey_6)
                    }
                    // The story author is looked up independently of the story, so a row can end
                    // up with one of the two without the other.
                    var _tmpStoryUser: ChatUserDbEntity? = null
                    if (!_cursor.isNull(_cursorIndexOfMessageStoryUserStId)) {
                        val _tmpKey_7: String = _cursor.getString(_cursorIndexOfMessageStoryUserStId)
                        _tmpStoryUser = _collectionStoryAuthors.get(_tmpKey_7)
                    }
                    // The constructor arguments are positional, so their order must match
                    // MessageDataDbJoin's parameter order. In particular the four list relations
                    // share one type, so swapping two of them would still compile but attach the
                    // wrong lists.
                    _item = MessageDataDbJoin(_tmpMessage,_tmpUserBlockStatusByUserInChatId, _tmpChatsCollection, _tmpRepliedMessage, _tmpMentionsMessageCollection, _tmpOutgoingLinkedMessageCollection, _tmpIncomingLinkedMessageCollection, _tmpStory, _tmpStoryUser)
                    // Items are appended in cursor order, so the query's ORDER BY alone decides
                    // the order of the returned list.
                    _result.add(_item)
                }
                // The transaction is marked successful only after every row has been built. An
                // exception anywhere earlier skips this, and endTransaction then ends it without
                // success.
                this.dao.__db.setTransactionSuccessful()
                // Returning here still runs both finally blocks: first the cursor is closed and
                // the statement released, then the transaction is ended.
                return _result
            } finally {
                // The cursor is closed whether the build succeeds or throws, and before the
                // transaction ends, so no open cursor outlives the transaction.
                _cursor.close()
                // Releasing the statement in the same finally means this callable's query cannot
                // be run again after call() returns.
                this._statement.release()
            }
        } finally {
            // The outer finally always ends the transaction, whether call() returns normally or
            // throws. It only counts as successful if setTransactionSuccessful was reached.
            this.dao.__db.endTransaction()
        }
    }

}
