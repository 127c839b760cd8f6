/*
 * Loads a set of message rows and attaches to each one its chat, a user list, a Dlr list, a quoted
 * message, a reaction list and a mention list, all inside one database transaction. The cursor is
 * read twice. The first pass only gathers lookup keys into six maps. The dao's fetchRelationship
 * methods then receive those maps, and the second pass builds one MessageDbEntity per row and
 * pairs it with whatever each map holds for that row's keys. The query object lives as long as the
 * instance and is released only when the instance is finalized.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil

import java.util.concurrent.Callable

import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.UserDbEntity
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.MentionDbEntity

/**
 * Wraps one prepared query so it can be run through the Callable interface. dao supplies the
 * database, the six relation loaders and the date converter. query is the statement whose result
 * must carry every column name looked up in call().
 */
internal class MessageChatJoinQuery3(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<List<MessageChatJoin>> {
    /**
     * Returns one MessageChatJoin per cursor row, in cursor order. With zero rows both loops run
     * no iterations, the fetch methods receive empty maps, and an empty list is returned. Any
     * exception from a column lookup, a fetch or a row read propagates only after the cursor is
     * closed and the transaction is ended without being marked successful.
     */
    override fun call(): List<MessageChatJoin> {
        // The transaction covers the main query and all six relation fetches, so the message rows
        // and the related rows matched to them are read within a single transaction. It has to
        // open before the query runs, and the outer finally below closes it.
        dao.db.beginTransaction()
        try {
            // The true argument is the helper's maybe-copy flag, so the cursor handed back may be
            // an in-memory copy rather than the live one. Either way it must support rewinding,
            // because the rows are read twice.
            val result = query
                .let { DBUtil.query(dao.db, it, true) }
                .let { cursor ->
                    try {
                        // Every index is resolved once by column name, before any row is read, so
                        // the select list may list its columns in any order. A missing column
                        // makes getColumnIndexOrThrow throw, which aborts call() before either
                        // pass starts.
                        val messageIdRowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id_row")
                        val messageChatIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_id")
                        // Only the numeric message_chat_id serves as a relation key below. This
                        // string column is only copied onto the entity.
                        val messageChatStIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_st_id")
                        val messageUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_id")
                        val messageUserInChatIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_user_in_chat_id")
                        // message_server_id is used twice: it is copied into serverId, and it is
                        // also the key under which mentions are collected and later looked up.
                        val messageServerIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_server_id")
                        // message_stid is the only relation key that is checked for NULL. Rows
                        // where it is null get no entry in the reactions map and receive a fresh
                        // empty reaction list instead.
                        val messageStidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_stid")
                        val messageClientIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_client_id")
                        val messageRepliedMsgIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_msgid")
                        val messageRepliedUsrIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_usrid")
                        val messageRepliedTxtIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_txt")
                        val messageRepliedAttIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_attid")
                        val messageRepliedAttUrlIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_atturl")
                        val messageRepliedAttTypeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_atttype")
                        val messageRemindAtIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_remind_at")
                        val messageIsFavouriteIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_is_favourite")
                        val messageIsNotifiedIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_is_notified")
                        val messageSourceClientTypeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_source_client_type")
                        val messageStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_status")
                        val messageTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_text")
                        val messageReachTextIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_reach_text")
                        val messageIsEventIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_event")
                        val messageIsFromMeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_is_from_me")
                        val messageTimeReceivedAtIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_time_received_at")
                        val messageTimeCreatedAtIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_time_created_at")
                        val messageAttachmentLocalFileIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_local_file")
                        val messageAttachmentLocalTempFileIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_local_temp_file")
                        val messageAttachmentMimeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_mime")
                        val messageAttachmentTypeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_type")
                        val messageAttachmentIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_id")
                        val messageAttachmentUrlFullIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_full")
                        val messageAttachmentUrlThumbIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_thumb")
                        val messageAttachmentUrlMiniThumbIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_mini_thumb")
                        val messageAttachmentUrlMicroThumbIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_micro_thumb")
                        val messageAttachmentReferenceIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_reference_id")
                        val messageAttachmentDurationIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_duration")
                        val messageAttachmentWidthIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_width")
                        val messageAttachmentHeightIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_height")
                        val messageAttachmentSizeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_size")
                        val messageAttachmentVoiceIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_voice")
                        val messageAttachmentOutgoingQualityIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_outgoing_quality")
                        val messageLinkTitleIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_link_title")
                        val messageLinkDescriptionIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_link_description")
                        val messageLinkTypeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_link_type")
                        val messageLinkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_link")
                        val messageRandomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_random")
                        val messageAttachmentFilenameIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_filename")
                        val messageEventTypeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_type")
                        val messageEventPerformerUserIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_performer_user_id")
                        val messageEventTargetUserIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_target_user_id")
                        val messageEventNewChatAvatarIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_avatar_id")
                        val messageEventOldUsernameIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_old_username")
                        val messageEventNewUsernameIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_username")
                        val messageEventNewChatNameIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_name")
                        val messageEventNewChatDescriptionIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_description")
                        val messageEventContentIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_content")
                        val messageEventPerformerUserNicknameIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_performer_user_nickname")
                        val messageEventTargetUserNicknameIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_event_target_user_nickname")
                        // This column keys the quoted-message map. Unlike message_stid, both
                        // passes read it with getLong and no null check.
                        val messageQuotedServerIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_quoted_server_id")
                        val messagePinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned")
                        val messagePinnedByIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned_by")
                        val messagePinnedAtIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned_at")
                        val messageAudioTitleIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_title")
                        val messageAudioGenreIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_genre")
                        val messageAudioAlbumIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_album")
                        val messageAudioArtistIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_artist")
                        val messageLocationLatitudeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_location_latitude")
                        val messageLocationLongitudeIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_location_longitude")
                        val messageGroupCommentsIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_group_comments_id")
                        val messageGroupCommentsStIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_group_comments_st_id")
                        val messageCommentsCountIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_comments_count")
                        val messageAnnouncementStIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_announcement_st_id")
                        val messageChannelStIdIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_channel_st_id")
                        val messageStoryActiveTillIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_story_active_till")
                        val messageStoryUserStidIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_story_user_stid")
                        val messageStoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_id")
                        // This column is looked up without the message_ prefix the other columns
                        // share, so the query must expose it under exactly this name or the lookup
                        // throws.
                        val attachmentTextFallbackIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "attachment_text_fallback")
                        val messageShowInConversationIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_show_in_conversation")
                        // This is the last index lookup. From here on the cursor is only moved and
                        // read, and no column name is resolved again.
                        val messageActionForIndex =
                            CursorUtil.getColumnIndexOrThrow(cursor, "message_action_for")
                        // Holds the chat for each chat id. The first pass stores each key with a
                        // null value, and whatever the chat fetch leaves under a key is what the
                        // second pass passes to MessageChatJoin, null included.
                        val _collectionChat: androidx.collection.LongSparseArray<ChatDbEntity?> =
                            androidx.collection.LongSparseArray()
                        // User lists are keyed by chat id, not by user id. Rows that share a chat
                        // id are given the very same list object whenever the map holds one for
                        // that id, so a change to one item's list shows through every other item
                        // of that chat.
                        val _collectionUser: LongSparseArray<ArrayList<UserDbEntity>> =
                            LongSparseArray<ArrayList<UserDbEntity>>()
                        // Dlr lists follow the same scheme as the user lists: one list per chat
                        // id, created empty in the first pass and shared by every row of that chat
                        // that finds it in the map.
                        val _collectionDlr: LongSparseArray<ArrayList<DlrDbEntity>> =
                            LongSparseArray<ArrayList<DlrDbEntity>>()
                        // Holds the quoted message for each quoted server id. Like the chat map it
                        // starts with null placeholders, so a key the fetch does not fill gives
                        // the row a null quoted message.
                        val _collectionQuotedMessages: LongSparseArray<MessageDbEntity?> =
                            LongSparseArray<MessageDbEntity?>()
                        // Reactions are keyed by the string stid, so this map is an ArrayMap
                        // rather than one of the Long-keyed sparse arrays used for the other
                        // relations.
                        val _collectionReactions: ArrayMap<String, ArrayList<ReactionEntity>> =
                            ArrayMap<String, ArrayList<ReactionEntity>>()
                        // Mention lists are keyed by message server id. Two rows with the same
                        // server id share one list whenever the map holds it.
                        val _collectionMentions: LongSparseArray<ArrayList<MentionDbEntity>> =
                            LongSparseArray<ArrayList<MentionDbEntity>>()
                        // First pass: collect the keys of all related rows
                        while (cursor.moveToNext()) {
                            // Putting a null placeholder for a chat id that is already present is
                            // harmless, because the sparse array keeps one entry per key. Five
                            // messages from one chat register that chat once.
                            val __key = cursor.getLong(messageChatIdIndex)
                            _collectionChat.put(__key, null)
                            // The chat id is read again for each map rather than reused. Each read
                            // returns the same value for the current row, so the chat, user and
                            // Dlr maps end the first pass with identical key sets.
                            val tmpKey = cursor.getLong(messageChatIdIndex)
                            // The null check keeps the first list created for a chat id, so a
                            // repeated chat id neither replaces nor empties it. Only the first row
                            // of each chat allocates a list.
                            if (_collectionUser.get(tmpKey) == null) {
                                _collectionUser.put(tmpKey, ArrayList<UserDbEntity>())
                            }
                            val tmpKey_1 =
                                cursor.getLong(messageChatIdIndex)
                            if (_collectionDlr.get(tmpKey_1) == null) {
                                _collectionDlr.put(tmpKey_1, ArrayList<DlrDbEntity>())
                            }
                            // No null or zero check guards this key, so every row contributes one
                            // quoted key, whatever its quoted column holds.
                            val __key_1 = cursor.getLong(messageQuotedServerIdIndex)
                            _collectionQuotedMessages.put(__key_1, null)
                            // Skipping a null stid keeps a null key out of the ArrayMap. The
                            // second pass repeats the same isNull test, so both passes agree on
                            // which rows have a reactions entry.
                            if (!cursor.isNull(messageStidIndex)) {
                                val tmpKey_2 =
                                    cursor.getString(messageStidIndex)
                                // Indexing the ArrayMap with brackets calls its get and set, so
                                // this is the same first-wins check used for the Long-keyed maps.
                                if (_collectionReactions[tmpKey_2] == null) {
                                    _collectionReactions[tmpKey_2] = ArrayList<ReactionEntity>()
                                }
                            }
                            // Mentions are keyed by the server id, read without a null check, just
                            // as the quoted key above is.
                            val tmpKey_3 = cursor.getLong(messageServerIdIndex)
                            if (_collectionMentions.get(tmpKey_3) == null) {
                                _collectionMentions.put(tmpKey_3, ArrayList<MentionDbEntity>())
                            }
                        }
                        // Rewind so the rows can be read again once the relations are loaded
                        cursor.moveToPosition(-1)
                        // The six fetches must run after the first pass, once every key is in
                        // place, and before the second pass, which only reads the maps back. Each
                        // fetch receives the very map object that the second pass later queries.
                        dao.fetchRelationshipChats(_collectionChat)
                        // This fetch receives the chat-id-keyed map of empty user lists. The
                        // second pass takes whatever list each chat id maps to afterwards.
                        dao.fetchRelationshipUsers(_collectionUser)
                        // This fetch receives the chat-id-keyed map of empty Dlr lists. The second
                        // pass reads back each chat's entry the same way as for users.
                        dao.fetchRelationshipDlrs(_collectionDlr)
                        // This fetch receives the quoted-message map with null values under every
                        // quoted server id seen in the first pass.
                        dao.fetchRelationshipQuotedMessages(
                            _collectionQuotedMessages
                        )
                        // Only non-null stids are placed in this map, so this fetch never receives
                        // a null key from this method.
                        dao.fetchRelationshipReactions(
                            _collectionReactions
                        )
                        // This fetch receives the server-id-keyed map of empty mention lists.
                        dao.fetchRelationshipMentions(
                            _collectionMentions
                        )
                        // The list is presized to the row count, which is its exact final size
                        // because the loop below adds one item per row with no filtering. For 40
                        // rows the list is allocated with capacity 40 and never grows.
                        val _result =
                            ArrayList<MessageChatJoin>(cursor.count)
                        // This second pass starts from the rewound position. Each iteration turns
                        // one row into a fresh MessageDbEntity plus its six relation values and
                        // appends the result, so output order equals cursor order.
                        while (cursor.moveToNext()) {
                            val _item: MessageChatJoin
                            var _tmpIdRow: MessageDbEntity
                            // A new entity is created for each row, so rows never share a
                            // MessageDbEntity even when they share relation lists.
                            _tmpIdRow = MessageDbEntity()
                            val _tmpId: Long
                            // Non-null Long columns are read directly with getLong. Only
                            // groupCommentsId, commentsCount and storyActiveTill further down are
                            // checked for SQL NULL and kept as nullable Long.
                            _tmpId = cursor.getLong(messageIdRowIndex)
                            _tmpIdRow.id = _tmpId
                            val _tmpChatId: Long
                            _tmpChatId = cursor.getLong(messageChatIdIndex)
                            _tmpIdRow.chatId = _tmpChatId
                            val _tmpChatStId: String?
                            if (cursor.isNull(messageChatStIdIndex)) {
                                _tmpChatStId = null
                            } else {
                                _tmpChatStId = cursor.getString(messageChatStIdIndex)
                            }
                            _tmpIdRow.chatStId = _tmpChatStId
                            val _tmpUserId: Long
                            _tmpUserId = cursor.getLong(messageUserIdIndex)
                            _tmpIdRow.userId = _tmpUserId
                            val _tmpUserInChatId: String?
                            if (cursor.isNull(messageUserInChatIdIndex)) {
                                _tmpUserInChatId = null
                            } else {
                                _tmpUserInChatId = cursor.getString(messageUserInChatIdIndex)
                            }
                            _tmpIdRow.userInChatId = _tmpUserInChatId
                            val _tmpServerId: Long
                            _tmpServerId = cursor.getLong(messageServerIdIndex)
                            _tmpIdRow.serverId = _tmpServerId
                            val _tmpStid: String?
                            if (cursor.isNull(messageStidIndex)) {
                                _tmpStid = null
                            } else {
                                _tmpStid = cursor.getString(messageStidIndex)
                            }
                            _tmpIdRow.stid = _tmpStid
                            val _tmpClientId: Long
                            _tmpClientId = cursor.getLong(messageClientIdIndex)
                            _tmpIdRow.clientId = _tmpClientId
                            val _tmpRepliedMsgId: Long
                            // Reply fields are copied flat from the row. The replied message is
                            // not loaded as a relation, unlike the quoted message further down.
                            _tmpRepliedMsgId = cursor.getLong(messageRepliedMsgIdIndex)
                            _tmpIdRow.repliedMsgId = _tmpRepliedMsgId
                            val _tmpRepliedUserId: Long
                            _tmpRepliedUserId = cursor.getLong(messageRepliedUsrIdIndex)
                            _tmpIdRow.repliedUserId = _tmpRepliedUserId
                            val _tmpRepliedText: String?
                            if (cursor.isNull(messageRepliedTxtIndex)) {
                                _tmpRepliedText = null
                            } else {
                                _tmpRepliedText = cursor.getString(messageRepliedTxtIndex)
                            }
                            _tmpIdRow.repliedText = _tmpRepliedText
                            val _tmpRepliedAttachmentId: String?
                            if (cursor.isNull(messageRepliedAttIdIndex)) {
                                _tmpRepliedAttachmentId = null
                            } else {
                                _tmpRepliedAttachmentId = cursor.getString(messageRepliedAttIdIndex)
                            }
                            _tmpIdRow.repliedAttachmentId = _tmpRepliedAttachmentId
                            val _tmpRepliedAttachmentUrl: String?
                            if (cursor.isNull(messageRepliedAttUrlIndex)) {
                                _tmpRepliedAttachmentUrl = null
                            } else {
                                _tmpRepliedAttachmentUrl = cursor.getString(messageRepliedAttUrlIndex)
                            }
                            _tmpIdRow.repliedAttachmentUrl = _tmpRepliedAttachmentUrl
                            val _tmpRepliedAttachmentType: String?
                            if (cursor.isNull(messageRepliedAttTypeIndex)) {
                                _tmpRepliedAttachmentType = null
                            } else {
                                _tmpRepliedAttachmentType =
                                    cursor.getString(messageRepliedAttTypeIndex)
                            }
                            _tmpIdRow.repliedAttachmentType = _tmpRepliedAttachmentType
                            val _tmpRemindAt: Long
                            // remindAt is a non-null Long copied unchanged, with no converter
                            // applied.
                            _tmpRemindAt = cursor.getLong(messageRemindAtIndex)
                            _tmpIdRow.remindAt = _tmpRemindAt
                            val _tmpIsFavourite: Boolean
                            val _tmp: Int
                            // Booleans are stored as integers, and any non-zero value counts as
                            // true. A stored 1 or 2 gives true, and only 0 gives false.
                            _tmp = cursor.getInt(messageIsFavouriteIndex)
                            _tmpIsFavourite = _tmp != 0
                            _tmpIdRow.isFavourite = _tmpIsFavourite
                            val _tmpIsNotified: Long
                            // isNotified is read as a Long and not turned into a Boolean like
                            // isFavourite, so its full numeric value is kept.
                            _tmpIsNotified = cursor.getLong(messageIsNotifiedIndex)
                            _tmpIdRow.isNotified = _tmpIsNotified
                            val _tmpSourceClientType: Int
                            // sourceClientType and status are copied as raw Ints. No mapping to
                            // any other type happens here.
                            _tmpSourceClientType = cursor.getInt(messageSourceClientTypeIndex)
                            _tmpIdRow.sourceClientType = _tmpSourceClientType
                            val _tmpStatus: Int
                            _tmpStatus = cursor.getInt(messageStatusIndex)
                            _tmpIdRow.status = _tmpStatus
                            val _tmpText: String?
                            if (cursor.isNull(messageTextIndex)) {
                                _tmpText = null
                            } else {
                                _tmpText = cursor.getString(messageTextIndex)
                            }
                            _tmpIdRow.text = _tmpText
                            val _tmpReachText: String?
                            if (cursor.isNull(messageReachTextIndex)) {
                                _tmpReachText = null
                            } else {
                                _tmpReachText = cursor.getString(messageReachTextIndex)
                            }
                            _tmpIdRow.reachText = _tmpReachText
                            val _tmpIsEvent: Boolean
                            val _tmp_1: Int
                            // isEvent uses the same non-zero test as isFavourite.
                            _tmp_1 = cursor.getInt(messageIsEventIndex)
                            _tmpIsEvent = _tmp_1 != 0
                            _tmpIdRow.isEvent = _tmpIsEvent
                            val _tmpIsFromMe: Boolean
                            val _tmp_2: Int
                            // isFromMe uses the same non-zero test, so any non-zero stored value
                            // marks the message as from me.
                            _tmp_2 = cursor.getInt(messageIsFromMeIndex)
                            _tmpIsFromMe = _tmp_2 != 0
                            _tmpIdRow.isFromMe = _tmpIsFromMe
                            val _tmpTimeReceivedAt: Long
                            // Both timestamps are copied as plain Longs. Unlike storyActiveTill,
                            // they do not pass through dateTimeConverter.
                            _tmpTimeReceivedAt = cursor.getLong(messageTimeReceivedAtIndex)
                            _tmpIdRow.timeReceivedAt = _tmpTimeReceivedAt
                            val _tmpTimeCreatedAt: Long
                            _tmpTimeCreatedAt = cursor.getLong(messageTimeCreatedAtIndex)
                            _tmpIdRow.timeCreatedAt = _tmpTimeCreatedAt
                            val _tmpAttachmentLocalFile: String?
                            if (cursor.isNull(messageAttachmentLocalFileIndex)) {
                                _tmpAttachmentLocalFile = null
                            } else {
                                _tmpAttachmentLocalFile =
                                    cursor.getString(messageAttachmentLocalFileIndex)
                            }
                            // The attachment string fields below are all nullable and each is
                            // copied independently, so a row may carry some attachment fields and
                            // lack others.
                            _tmpIdRow.attachmentLocalFile = _tmpAttachmentLocalFile
                            val _tmpAttachmentLocalTempFile: String?
                            if (cursor.isNull(messageAttachmentLocalTempFileIndex)) {
                                _tmpAttachmentLocalTempFile = null
                            } else {
                                _tmpAttachmentLocalTempFile = cursor.getString(
                                    messageAttachmentLocalTempFileIndex
                                )
                            }
                            _tmpIdRow.attachmentLocalTempFile = _tmpAttachmentLocalTempFile
                            val _tmpAttachmentMime: String?
                            if (cursor.isNull(messageAttachmentMimeIndex)) {
                                _tmpAttachmentMime = null
                            } else {
                                _tmpAttachmentMime = cursor.getString(messageAttachmentMimeIndex)
                            }
                            _tmpIdRow.attachmentMime = _tmpAttachmentMime
                            val _tmpAttachmentType: String?
                            if (cursor.isNull(messageAttachmentTypeIndex)) {
                                _tmpAttachmentType = null
                            } else {
                                _tmpAttachmentType = cursor.getString(messageAttachmentTypeIndex)
                            }
                            _tmpIdRow.attachmentType = _tmpAttachmentType
                            // attachmentId and attachmentReferenceId are non-null Longs read
                            // without an isNull check.
                            val _tmpAttachmentId: Long
                            _tmpAttachmentId = cursor.getLong(messageAttachmentIdIndex)
                            _tmpIdRow.attachmentId = _tmpAttachmentId
                            val _tmpAttachmentUrlFull: String?
                            if (cursor.isNull(messageAttachmentUrlFullIndex)) {
                                _tmpAttachmentUrlFull = null
                            } else {
                                _tmpAttachmentUrlFull =
                                    cursor.getString(messageAttachmentUrlFullIndex)
                            }
                            _tmpIdRow.attachmentUrlFull = _tmpAttachmentUrlFull
                            val _tmpAttachmentUrlThumb: String?
                            if (cursor.isNull(messageAttachmentUrlThumbIndex)) {
                                _tmpAttachmentUrlThumb = null
                            } else {
                                _tmpAttachmentUrlThumb =
                                    cursor.getString(messageAttachmentUrlThumbIndex)
                            }
                            _tmpIdRow.attachmentUrlThumb = _tmpAttachmentUrlThumb
                            val _tmpAttachmentUrlMiniThumb: String?
                            if (cursor.isNull(messageAttachmentUrlMiniThumbIndex)) {
                                _tmpAttachmentUrlMiniThumb = null
                            } else {
                                _tmpAttachmentUrlMiniThumb =
                                    cursor.getString(messageAttachmentUrlMiniThumbIndex)
                            }
                            _tmpIdRow.attachmentUrlMiniThumb = _tmpAttachmentUrlMiniThumb
                            val _tmpAttachmentUrlMicroThumb: String?
                            if (cursor.isNull(messageAttachmentUrlMicroThumbIndex)) {
                                _tmpAttachmentUrlMicroThumb = null
                            } else {
                                _tmpAttachmentUrlMicroThumb =
                                    cursor.getString(messageAttachmentUrlMicroThumbIndex)
                            }
                            _tmpIdRow.attachmentUrlMicroThumb = _tmpAttachmentUrlMicroThumb
                            val _tmpAttachmentReferenceId: Long
                            _tmpAttachmentReferenceId =
                                cursor.getLong(messageAttachmentReferenceIdIndex)
                            _tmpIdRow.attachmentReferenceId = _tmpAttachmentReferenceId
                            val _tmpAttachmentDuration: Long
                            _tmpAttachmentDuration =
                                cursor.getLong(messageAttachmentDurationIndex)
                            _tmpIdRow.attachmentDuration = _tmpAttachmentDuration
                            val _tmpAttachmentWidth: Int
                            // Width and height are read as Ints with getInt and no null check.
                            _tmpAttachmentWidth = cursor.getInt(messageAttachmentWidthIndex)
                            _tmpIdRow.attachmentWidth = _tmpAttachmentWidth
                            val _tmpAttachmentHeight: Int
                            _tmpAttachmentHeight = cursor.getInt(messageAttachmentHeightIndex)
                            _tmpIdRow.attachmentHeight = _tmpAttachmentHeight
                            val _tmpAttachmentSize: Long
                            _tmpAttachmentSize = cursor.getLong(messageAttachmentSizeIndex)
                            _tmpIdRow.attachmentSize = _tmpAttachmentSize
                            val _tmpAttachmentVoice: Boolean
                            val _tmp_3: Int
                            // attachmentVoice uses the same non-zero rule as the other flags.
                            _tmp_3 = cursor.getInt(messageAttachmentVoiceIndex)
                            _tmpAttachmentVoice = _tmp_3 != 0
                            _tmpIdRow.attachmentVoice = _tmpAttachmentVoice
                            val _tmpAttachmentOutgoingQuality: Int
                            // Outgoing quality is copied as a raw Int without interpretation.
                            _tmpAttachmentOutgoingQuality =
                                cursor.getInt(messageAttachmentOutgoingQualityIndex)
                            _tmpIdRow.attachmentOutgoingQuality = _tmpAttachmentOutgoingQuality
                            val _tmpLinkTitle: String?
                            if (cursor.isNull(messageLinkTitleIndex)) {
                                _tmpLinkTitle = null
                            } else {
                                _tmpLinkTitle = cursor.getString(messageLinkTitleIndex)
                            }
                            _tmpIdRow.linkTitle = _tmpLinkTitle
                            val _tmpLinkDescription: String?
                            if (cursor.isNull(messageLinkDescriptionIndex)) {
                                _tmpLinkDescription = null
                            } else {
                                _tmpLinkDescription = cursor.getString(messageLinkDescriptionIndex)
                            }
                            _tmpIdRow.linkDescription = _tmpLinkDescription
                            val _tmpLinkType: String?
                            if (cursor.isNull(messageLinkTypeIndex)) {
                                _tmpLinkType = null
                            } else {
                                _tmpLinkType = cursor.getString(messageLinkTypeIndex)
                            }
                            _tmpIdRow.linkType = _tmpLinkType
                            val _tmpLink: String?
                            if (cursor.isNull(messageLinkIndex)) {
                                _tmpLink = null
                            } else {
                                _tmpLink = cursor.getString(messageLinkIndex)
                            }
                            _tmpIdRow.link = _tmpLink
                            val _tmpRandom: String?
                            if (cursor.isNull(messageRandomIndex)) {
                                _tmpRandom = null
                            } else {
                                _tmpRandom = cursor.getString(messageRandomIndex)
                            }
                            // random is copied as an opaque nullable string.
                            _tmpIdRow.random = _tmpRandom
                            val _tmpAttachmentFilename: String?
                            if (cursor.isNull(messageAttachmentFilenameIndex)) {
                                _tmpAttachmentFilename = null
                            } else {
                                _tmpAttachmentFilename =
                                    cursor.getString(messageAttachmentFilenameIndex)
                            }
                            _tmpIdRow.attachmentFilename = _tmpAttachmentFilename
                            val _tmpEventType: String?
                            if (cursor.isNull(messageEventTypeIndex)) {
                                _tmpEventType = null
                            } else {
                                _tmpEventType = cursor.getString(messageEventTypeIndex)
                            }
                            _tmpIdRow.eventType = _tmpEventType
                            // The event user ids and the avatar id are non-null Longs read
                            // directly.
                            val _tmpEventPerformerUserId: Long
                            _tmpEventPerformerUserId =
                                cursor.getLong(messageEventPerformerUserIdIndex)
                            _tmpIdRow.eventPerformerUserId = _tmpEventPerformerUserId
                            val _tmpEventTargetUserId: Long
                            _tmpEventTargetUserId =
                                cursor.getLong(messageEventTargetUserIdIndex)
                            _tmpIdRow.eventTargetUserId = _tmpEventTargetUserId
                            val _tmpEventNewChatAvatarId: Long
                            _tmpEventNewChatAvatarId =
                                cursor.getLong(messageEventNewChatAvatarIdIndex)
                            _tmpIdRow.eventNewChatAvatarId = _tmpEventNewChatAvatarId
                            val _tmpEventOldUsername: String?
                            if (cursor.isNull(messageEventOldUsernameIndex)) {
                                _tmpEventOldUsername = null
                            } else {
                                _tmpEventOldUsername = cursor.getString(messageEventOldUsernameIndex)
                            }
                            _tmpIdRow.eventOldUsername = _tmpEventOldUsername
                            val _tmpEventNewUsername: String?
                            if (cursor.isNull(messageEventNewUsernameIndex)) {
                                _tmpEventNewUsername = null
                            } else {
                                _tmpEventNewUsername = cursor.getString(messageEventNewUsernameIndex)
                            }
                            _tmpIdRow.eventNewUsername = _tmpEventNewUsername
                            val _tmpEventNewChatName: String?
                            if (cursor.isNull(messageEventNewChatNameIndex)) {
                                _tmpEventNewChatName = null
                            } else {
                                _tmpEventNewChatName = cursor.getString(messageEventNewChatNameIndex)
                            }
                            _tmpIdRow.eventNewChatName = _tmpEventNewChatName
                            val _tmpEventNewChatDescription: String?
                            if (cursor.isNull(messageEventNewChatDescriptionIndex)) {
                                _tmpEventNewChatDescription = null
                            } else {
                                _tmpEventNewChatDescription =
                                    cursor.getString(messageEventNewChatDescriptionIndex)
                            }
                            _tmpIdRow.eventNewChatDescription = _tmpEventNewChatDescription
                            val _tmpEventContent: String?
                            if (cursor.isNull(messageEventContentIndex)) {
                                _tmpEventContent = null
                            } else {
                                _tmpEventContent = cursor.getString(messageEventContentIndex)
                            }
                            _tmpIdRow.eventContent = _tmpEventContent
                            val _tmpEventPerformerUserNickname: String?
                            if (cursor.isNull(messageEventPerformerUserNicknameIndex)) {
                                _tmpEventPerformerUserNickname = null
                            } else {
                                _tmpEventPerformerUserNickname =
                                    cursor.getString(messageEventPerformerUserNicknameIndex)
                            }
                            _tmpIdRow.eventPerformerUserNickname = _tmpEventPerformerUserNickname
                            val _tmpEventTargetUserNickname: String?
                            if (cursor.isNull(messageEventTargetUserNicknameIndex)) {
                                _tmpEventTargetUserNickname = null
                            } else {
                                _tmpEventTargetUserNickname =
                                    cursor.getString(messageEventTargetUserNicknameIndex)
                            }
                            _tmpIdRow.eventTargetUserNickname = _tmpEventTargetUserNickname
                            val _tmpQuotedServerId: Long
                            // The first pass used this same column as the quoted-message key. Here
                            // its value is also stored on the entity itself.
                            _tmpQuotedServerId = cursor.getLong(messageQuotedServerIdIndex)
                            _tmpIdRow.quotedServerId = _tmpQuotedServerId
                            val _tmpPinned: Boolean
                            val _tmp_4: Int
                            // pinned follows the non-zero rule, while pinnedBy and pinnedAt below
                            // are copied as raw Longs.
                            _tmp_4 = cursor.getInt(messagePinnedIndex)
                            _tmpPinned = _tmp_4 != 0
                            _tmpIdRow.pinned = _tmpPinned
                            val _tmpPinnedBy: Long
                            _tmpPinnedBy = cursor.getLong(messagePinnedByIndex)
                            _tmpIdRow.pinnedBy = _tmpPinnedBy
                            val _tmpPinnedAt: Long
                            _tmpPinnedAt = cursor.getLong(messagePinnedAtIndex)
                            _tmpIdRow.pinnedAt = _tmpPinnedAt
                            val _tmpAudioTitle: String?
                            if (cursor.isNull(messageAudioTitleIndex)) {
                                _tmpAudioTitle = null
                            } else {
                                _tmpAudioTitle = cursor.getString(messageAudioTitleIndex)
                            }
                            _tmpIdRow.audioTitle = _tmpAudioTitle
                            val _tmpAudioGenre: String?
                            if (cursor.isNull(messageAudioGenreIndex)) {
                                _tmpAudioGenre = null
                            } else {
                                _tmpAudioGenre = cursor.getString(messageAudioGenreIndex)
                            }
                            _tmpIdRow.audioGenre = _tmpAudioGenre
                            val _tmpAudioAlbum: String?
                            if (cursor.isNull(messageAudioAlbumIndex)) {
                                _tmpAudioAlbum = null
                            } else {
                                _tmpAudioAlbum = cursor.getString(messageAudioAlbumIndex)
                            }
                            _tmpIdRow.audioAlbum = _tmpAudioAlbum
                            val _tmpAudioArtist: String?
                            if (cursor.isNull(messageAudioArtistIndex)) {
                                _tmpAudioArtist = null
                            } else {
                                _tmpAudioArtist = cursor.getString(messageAudioArtistIndex)
                            }
                            _tmpIdRow.audioArtist = _tmpAudioArtist
                            val _tmpLatitude: Double
                            // Coordinates are read with getDouble and no isNull check, so the
                            // entity always receives a Double for both and never null.
                            _tmpLatitude = cursor.getDouble(messageLocationLatitudeIndex)
                            _tmpIdRow.latitude = _tmpLatitude
                            val _tmpLongitude: Double
                            _tmpLongitude = cursor.getDouble(messageLocationLongitudeIndex)
                            _tmpIdRow.longitude = _tmpLongitude
                            // This is one of the three nullable Long columns. An SQL NULL stays
                            // null here instead of being read as a number.
                            val _tmpGroupCommentsId: Long?
                            if (cursor.isNull(messageGroupCommentsIdIndex)) {
                                _tmpGroupCommentsId = null
                            } else {
                                _tmpGroupCommentsId = cursor.getLong(messageGroupCommentsIdIndex)
                            }
                            _tmpIdRow.groupCommentsId = _tmpGroupCommentsId
                            val _tmpGroupCommentsStId: String?
                            if (cursor.isNull(messageGroupCommentsStIdIndex)) {
                                _tmpGroupCommentsStId = null
                            } else {
                                _tmpGroupCommentsStId = cursor.getString(messageGroupCommentsStIdIndex)
                            }
                            _tmpIdRow.groupCommentsStId = _tmpGroupCommentsStId
                            val _tmpCommentsCount: Long?
                            if (cursor.isNull(messageCommentsCountIndex)) {
                                _tmpCommentsCount = null
                            } else {
                                _tmpCommentsCount = cursor.getLong(messageCommentsCountIndex)
                            }
                            _tmpIdRow.commentsCount = _tmpCommentsCount
                            val _tmpAnnouncementStId: String?
                            if (cursor.isNull(messageAnnouncementStIdIndex)) {
                                _tmpAnnouncementStId = null
                            } else {
                                _tmpAnnouncementStId = cursor.getString(messageAnnouncementStIdIndex)
                            }
                            _tmpIdRow.announcementStId = _tmpAnnouncementStId
                            val _tmpChannelStId: String?
                            if (cursor.isNull(messageChannelStIdIndex)) {
                                _tmpChannelStId = null
                            } else {
                                _tmpChannelStId = cursor.getString(messageChannelStIdIndex)
                            }
                            _tmpIdRow.channelStId = _tmpChannelStId
                            val _tmpStoryActiveTill: Long?
                            if (cursor.isNull(messageStoryActiveTillIndex)) {
                                _tmpStoryActiveTill = null
                            } else {
                                _tmpStoryActiveTill = cursor.getLong(messageStoryActiveTillIndex)
                            }
                            // storyActiveTill is the only field here that passes through a
                            // converter. The nullable value read above, null included, is handed
                            // to dao.dateTimeConverter.fromMillis, and the converter's result is
                            // what the entity stores.
                            _tmpIdRow.storyActiveTill = dao.dateTimeConverter.fromMillis(
                                _tmpStoryActiveTill
                            )
                            val _tmpStoryUserStid: String?
                            if (cursor.isNull(messageStoryUserStidIndex)) {
                                _tmpStoryUserStid = null
                            } else {
                                _tmpStoryUserStid = cursor.getString(messageStoryUserStidIndex)
                            }
                            _tmpIdRow.storyUserStid = _tmpStoryUserStid
                            val _tmpStoryId: String?
                            if (cursor.isNull(messageStoryIdIndex)) {
                                _tmpStoryId = null
                            } else {
                                _tmpStoryId = cursor.getString(messageStoryIdIndex)
                            }
                            _tmpIdRow.storyId = _tmpStoryId
                            val _tmpAttachmentTextFallback: String?
                            if (cursor.isNull(attachmentTextFallbackIndex)) {
                                _tmpAttachmentTextFallback = null
                            } else {
                                _tmpAttachmentTextFallback =
                                    cursor.getString(attachmentTextFallbackIndex)
                            }
                            _tmpIdRow.attachmentTextFallback = _tmpAttachmentTextFallback
                            val _tmpShowInConversation: Boolean
                            val _tmp_5: Int
                            // showInConversation uses the same non-zero test as the other flags.
                            _tmp_5 = cursor.getInt(messageShowInConversationIndex)
                            _tmpShowInConversation = _tmp_5 != 0
                            _tmpIdRow.showInConversation = _tmpShowInConversation
                            val _tmpActionFor: String?
                            if (cursor.isNull(messageActionForIndex)) {
                                _tmpActionFor = null
                            } else {
                                // actionFor is the last column copied. After it only the relation
                                // values are gathered.
                                _tmpActionFor = cursor.getString(messageActionForIndex)
                            }
                            _tmpIdRow.actionFor = _tmpActionFor
                            val _tmpChatsCollectionItem: ChatDbEntity?
                            val _tmpKey2: Long
                            // The relation lookups re-read the same key columns the first pass
                            // used, so each row looks up exactly the keys it registered. A chat id
                            // whose entry the chat fetch left null gives a null chat.
                            _tmpKey2 = cursor.getLong(messageChatIdIndex)
                            _tmpChatsCollectionItem = _collectionChat.get(_tmpKey2)
                            val _tmpUsersCollectionItem: ArrayList<UserDbEntity>
                            val _tmpKey_1: Long
                            _tmpKey_1 = cursor.getLong(messageChatIdIndex)
                            // This normally returns the list the first pass created for this chat
                            // id. The empty fallback applies only when the key is missing from the
                            // map after the fetch, and that fallback list belongs to this row
                            // alone.
                            _tmpUsersCollectionItem = _collectionUser.get(_tmpKey_1)
                                ?: ArrayList<UserDbEntity>()
                            val _tmpDlrsCollectionItem: ArrayList<DlrDbEntity>
                            val _tmpKey_2: Long
                            _tmpKey_2 = cursor.getLong(messageChatIdIndex)
                            // This is the same lookup as for users. Rows of one chat receive one
                            // shared Dlr list whenever the map still holds it.
                            _tmpDlrsCollectionItem = _collectionDlr.get(_tmpKey_2)
                                ?: ArrayList<DlrDbEntity>()
                            val _tmpQuotedMessagesCollectionItem: MessageDbEntity?
                            val _tmpKey_3: Long
                            _tmpKey_3 = cursor.getLong(messageQuotedServerIdIndex)
                            // There is no fallback here, so the join receives null when the map
                            // holds null for the key or lacks it.
                            _tmpQuotedMessagesCollectionItem =
                                _collectionQuotedMessages.get(_tmpKey_3)
                            val _tmpReactionsCollectionItem: ArrayList<ReactionEntity>
                            // This test must match the isNull test of the first pass. A row with a
                            // null stid always gets its own new empty list rather than a shared
                            // one.
                            if (!cursor.isNull(messageStidIndex)) {
                                val _tmpKey_4: String?
                                _tmpKey_4 = cursor.getString(messageStidIndex)
                                _tmpReactionsCollectionItem =
                                    _collectionReactions[_tmpKey_4] ?: ArrayList<ReactionEntity>()
                            } else {
                                _tmpReactionsCollectionItem = ArrayList<ReactionEntity>()
                            }
                            val _tmpMentionsCollectionItem: ArrayList<MentionDbEntity>
                            val _tmpKey_5: Long
                            _tmpKey_5 = cursor.getLong(messageServerIdIndex)
                            // The fallback empty list is used only when the server id is missing
                            // from the mentions map after the fetch.
                            _tmpMentionsCollectionItem = _collectionMentions.get(_tmpKey_5)
                                ?: ArrayList<MentionDbEntity>()
                            // Arguments are passed by position in the order message, chat, users,
                            // Dlrs, quoted message, reactions, mentions. Reordering them here
                            // changes which value lands in which constructor parameter.
                            _item = MessageChatJoin(
                                _tmpIdRow,
                                _tmpChatsCollectionItem,
                                _tmpUsersCollectionItem,
                                _tmpDlrsCollectionItem,
                                _tmpQuotedMessagesCollectionItem,
                                _tmpReactionsCollectionItem,
                                _tmpMentionsCollectionItem
                            )
                            // Exactly one item is appended per row, which keeps the presized
                            // capacity exact.
                            _result.add(_item)
                        }
                        // The transaction is marked successful only after every row has been
                        // mapped. If anything before this throws, endTransaction runs without the
                        // mark and the transaction is not committed.
                        dao.db.setTransactionSuccessful()
                        // The list is the value of the let block, and it becomes result once the
                        // inner finally has closed the cursor.
                        _result
                    } finally {
                        // The cursor is closed whether mapping succeeded or threw. This runs
                        // before endTransaction because the inner finally completes first.
                        cursor.close()
                    }
                }
            // The list is returned from inside the outer try, so endTransaction still runs before
            // the caller receives it.
            return result
        } finally {
            // This always ends the transaction opened at the start, including when the query, a
            // fetch or a row read throws, so the database is not left with this transaction open.
            dao.db.endTransaction()
        }
    }

    /**
     * Release is tied to finalization, which the runtime runs at no fixed time. The query
     * therefore stays held until this object is collected, and it can serve repeated call()
     * invocations until then.
     */
    protected fun finalize() {
        // RoomSQLiteQuery.release returns the statement to Room's shared pool, so this query
        // object must not be used again afterwards.
        query.release()
    }
}
