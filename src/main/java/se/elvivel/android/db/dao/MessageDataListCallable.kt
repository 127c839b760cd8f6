/*
 * Loads a list of messages, each with its related rows, in two passes over one cursor. The first
 * pass collects each row's relation keys into eight maps that hold null or empty-list
 * placeholders. The cursor is then rewound, and eight MainDao_Impl fetch helpers are handed those
 * maps. The second pass builds a MessageDbEntity from every column and pairs it with whatever the
 * maps hold for that row's keys. The database calls c(), r() and h() bracket the whole read, and
 * the query is released as soon as the cursor closes.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import java.util.concurrent.Callable

/**
 * The RoomSQLiteQuery given here is released at the end of call() whatever the outcome, not in
 * finalize as in the integer callables.
 */
internal class MessageDataListCallable(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<List<MessageDataDbJoin>> {

    /**
     * Returns one MessageDataDbJoin per cursor row, in cursor order. An empty cursor still runs
     * both passes and all eight fetch calls on empty maps, then returns an empty list.
     */
    override fun call(): List<MessageDataDbJoin> {
        // c() comes before the cursor is opened. Its counterpart h() is in the outer finally, and
        // r() is reached only once the whole list is built.
        MainDao_Impl.getDatabase(this.dao).c()

        try {
            // The third argument is true here, where both integer callables pass false. The same
            // cursor is walked twice below.
            val cursor = DBUtil.c(MainDao_Impl.getDatabase(this.dao), this.query, true)

            try {
                // Every column position is obtained once, with its name, before any row is read.
                // Both passes then address columns only through these 79 positions.
                val messageIdRowIndex = CursorUtil.b(cursor, "message_id_row")
                val messageChatIdIndex = CursorUtil.b(cursor, "message_chat_id")
                val messageChatStIdIndex = CursorUtil.b(cursor, "message_chat_st_id")
                val messageUserIdIndex = CursorUtil.b(cursor, "message_user_id")
                val messageUserInChatIdIndex = CursorUtil.b(cursor, "message_user_in_chat_id")
                val messageServerIdIndex = CursorUtil.b(cursor, "message_server_id")
                val messageStidIndex = CursorUtil.b(cursor, "message_stid")
                val messageClientIdIndex = CursorUtil.b(cursor, "message_client_id")
                val messageRepliedMsgidIndex = CursorUtil.b(cursor, "message_replied_msgid")
                val messageRepliedUsridIndex = CursorUtil.b(cursor, "message_replied_usrid")
                val messageRepliedTxtIndex = CursorUtil.b(cursor, "message_replied_txt")
                val messageRepliedAttidIndex = CursorUtil.b(cursor, "message_replied_attid")
                val messageRepliedAtturlIndex = CursorUtil.b(cursor, "message_replied_atturl")
                val messageRepliedAtttypeIndex = CursorUtil.b(cursor, "message_replied_atttype")
                val messageRemindAtIndex = CursorUtil.b(cursor, "message_remind_at")
                val messageIsFavouriteIndex = CursorUtil.b(cursor, "message_is_favourite")
                val messageIsNotifiedIndex = CursorUtil.b(cursor, "message_is_notified")
                val messageSourceClientTypeIndex = CursorUtil.b(cursor, "message_source_client_type")
                val messageStatusIndex = CursorUtil.b(cursor, "message_status")
                val messageTextIndex = CursorUtil.b(cursor, "message_text")
                val messageReachTextIndex = CursorUtil.b(cursor, "message_reach_text")
                val messageIsEventIndex = CursorUtil.b(cursor, "message_is_event")
                val messageIsFromMeIndex = CursorUtil.b(cursor, "message_is_from_me")
                val messageTimeReceivedAtIndex = CursorUtil.b(cursor, "message_time_received_at")
                val messageTimeCreatedAtIndex = CursorUtil.b(cursor, "message_time_created_at")
                val messageAttachmentLocalFileIndex = CursorUtil.b(cursor, "message_attachment_local_file")
                val messageAttachmentLocalTempFileIndex = CursorUtil.b(cursor, "message_attachment_local_temp_file")
                val messageAttachmentMimeIndex = CursorUtil.b(cursor, "message_attachment_mime")
                val messageAttachmentTypeIndex = CursorUtil.b(cursor, "message_attachment_type")
                val messageAttachmentIdIndex = CursorUtil.b(cursor, "message_attachment_id")
                val messageAttachmentUrlFullIndex = CursorUtil.b(cursor, "message_attachment_url_full")
                val messageAttachmentUrlThumbIndex = CursorUtil.b(cursor, "message_attachment_url_thumb")
                val messageAttachmentUrlMiniThumbIndex = CursorUtil.b(cursor, "message_attachment_url_mini_thumb")
                val messageAttachmentUrlMicroThumbIndex = CursorUtil.b(cursor, "message_attachment_url_micro_thumb")
                val messageAttachmentReferenceIdIndex = CursorUtil.b(cursor, "message_attachment_reference_id")
                val messageAttachmentDurationIndex = CursorUtil.b(cursor, "message_attachment_duration")
                val messageAttachmentWidthIndex = CursorUtil.b(cursor, "message_attachment_width")
                val messageAttachmentHeightIndex = CursorUtil.b(cursor, "message_attachment_height")
                val messageAttachmentSizeIndex = CursorUtil.b(cursor, "message_attachment_size")
                val messageAttachmentVoiceIndex = CursorUtil.b(cursor, "message_attachment_voice")
                val messageAttachmentOutgoingQualityIndex = CursorUtil.b(cursor, "message_attachment_outgoing_quality")
                val messageLinkTitleIndex = CursorUtil.b(cursor, "message_link_title")
                val messageLinkDescriptionIndex = CursorUtil.b(cursor, "message_link_description")
                val messageLinkTypeIndex = CursorUtil.b(cursor, "message_link_type")
                val messageLinkIndex = CursorUtil.b(cursor, "message_link")
                val messageRandomIndex = CursorUtil.b(cursor, "message_random")
                val messageAttachmentFilenameIndex = CursorUtil.b(cursor, "message_attachment_filename")
                val messageEventTypeIndex = CursorUtil.b(cursor, "message_event_type")
                val messageEventPerformerUserIdIndex = CursorUtil.b(cursor, "message_event_performer_user_id")
                val messageEventTargetUserIdIndex = CursorUtil.b(cursor, "message_event_target_user_id")
                val messageEventNewChatAvatarIdIndex = CursorUtil.b(cursor, "message_event_new_chat_avatar_id")
                val messageEventOldUsernameIndex = CursorUtil.b(cursor, "message_event_old_username")
                val messageEventNewUsernameIndex = CursorUtil.b(cursor, "message_event_new_username")
                val messageEventNewChatNameIndex = CursorUtil.b(cursor, "message_event_new_chat_name")
                val messageEventNewChatDescriptionIndex = CursorUtil.b(cursor, "message_event_new_chat_description")
                val messageEventContentIndex = CursorUtil.b(cursor, "message_event_content")
                val messageEventPerformerUserNicknameIndex = CursorUtil.b(cursor, "message_event_performer_user_nickname")
                val messageEventTargetUserNicknameIndex = CursorUtil.b(cursor, "message_event_target_user_nickname")
                val messageQuotedServerIdIndex = CursorUtil.b(cursor, "message_quoted_server_id")
                val messagePinnedIndex = CursorUtil.b(cursor, "message_pinned")
                val messagePinnedByIndex = CursorUtil.b(cursor, "message_pinned_by")
                val messagePinnedAtIndex = CursorUtil.b(cursor, "message_pinned_at")
                val messageAudioTitleIndex = CursorUtil.b(cursor, "message_audio_title")
                val messageAudioGenreIndex = CursorUtil.b(cursor, "message_audio_genre")
                val messageAudioAlbumIndex = CursorUtil.b(cursor, "message_audio_album")
                val messageAudioArtistIndex = CursorUtil.b(cursor, "message_audio_artist")
                val messageLocationLatitudeIndex = CursorUtil.b(cursor, "message_location_latitude")
                val messageLocationLongitudeIndex = CursorUtil.b(cursor, "message_location_longitude")
                val messageGroupCommentsIdIndex = CursorUtil.b(cursor, "message_group_comments_id")
                val messageGroupCommentsStIdIndex = CursorUtil.b(cursor, "message_group_comments_st_id")
                val messageCommentsCountIndex = CursorUtil.b(cursor, "message_comments_count")
                val messageAnnouncementStIdIndex = CursorUtil.b(cursor, "message_announcement_st_id")
                val messageChannelStIdIndex = CursorUtil.b(cursor, "message_channel_st_id")
                val messageStoryActiveTillIndex = CursorUtil.b(cursor, "message_story_active_till")
                val messageStoryUserStidIndex = CursorUtil.b(cursor, "message_story_user_stid")
                val messageStoryIdIndex = CursorUtil.b(cursor, "message_story_id")
                // attachment_text_fallback is the one column in this list without the message_
                // prefix, so a rename must keep that exact name.
                val attachmentTextFallbackIndex = CursorUtil.b(cursor, "attachment_text_fallback")
                val messageShowInConversationIndex = CursorUtil.b(cursor, "message_show_in_conversation")
                val messageActionForIndex = CursorUtil.b(cursor, "message_action_for")

                // Keys are the non-null user_in_chat_id values of the rows, and every value starts
                // as null before fetchUserBlockStatuses is called.
                val userBlockStatusMap = ArrayMap<String, UserBlockStatusDbJoin?>()
                // Holds one list per chat id, later passed as the join's chat-id relations. In the
                // second pass, a chat id with nothing stored gets a fresh empty list.
                val chatIdRelationMap = LongSparseArray<ArrayList<MessageDbEntity>>()
                // Keyed by each row's quoted server id, with a null message stored per key.
                val quotedMessageMap = LongSparseArray<MessageDbEntity?>()
                // Keyed by non-null stids. The value type is nullable, and a null lookup in the
                // second pass also turns into an empty list.
                val stidRelationMap = ArrayMap<String, ArrayList<MessageDbEntity>?>()
                // The server-id and row-id relation maps follow the same one-list-per-key pattern
                // as the chat-id map.
                val serverIdRelationMap = LongSparseArray<ArrayList<MessageDbEntity>>()
                val idRowRelationMap = LongSparseArray<ArrayList<MessageDbEntity>>()
                // The story and story-user maps are keyed by string ids and start with null
                // values, like the block-status map.
                val storyMap = ArrayMap<String, StoryEntity?>()
                val storyUserMap = ArrayMap<String, ChatUserDbEntity?>()

                // Collect the keys of all related rows first so the relations can be loaded in bulk
                while (cursor.moveToNext()) {
                    // A NULL user_in_chat_id adds no key, so the map never receives a null key.
                    val messageUserInChatId = if (cursor.isNull(messageUserInChatIdIndex)) null else cursor.getString(messageUserInChatIdIndex)
                    if (messageUserInChatId != null) {
                        // A repeated id stores null again over null, so each id appears once
                        // however many rows share it.
                        userBlockStatusMap.put(messageUserInChatId, null)
                    }

                    // The chat id is read with getLong and no null check, unlike the string keys
                    // around it.
                    val messageChatId = cursor.getLong(messageChatIdIndex)
                    // The null check keeps the list already stored for a repeated chat id instead
                    // of replacing it, so rows sharing a chat id share one list.
                    if (chatIdRelationMap.g(messageChatId) == null) {
                        chatIdRelationMap.l(messageChatId, ArrayList())
                    }

                    // Stored for every row with no null check or guard. A repeated quoted id
                    // writes null over null, leaving one key per distinct value.
                    quotedMessageMap.l(cursor.getLong(messageQuotedServerIdIndex), null)

                    val messageStid = if (cursor.isNull(messageStidIndex)) null else cursor.getString(messageStidIndex)
                    // A NULL stid is skipped, and a stid that already has a list keeps it.
                    if (messageStid != null && stidRelationMap[messageStid] == null) {
                        stidRelationMap[messageStid] = ArrayList()
                    }

                    // The server id and row id are read with getLong and seeded exactly as the
                    // chat id is.
                    val messageServerId = cursor.getLong(messageServerIdIndex)
                    if (serverIdRelationMap.g(messageServerId) == null) {
                        serverIdRelationMap.l(messageServerId, ArrayList())
                    }

                    val messageIdRow = cursor.getLong(messageIdRowIndex)
                    if (idRowRelationMap.g(messageIdRow) == null) {
                        idRowRelationMap.l(messageIdRow, ArrayList())
                    }

                    // The story id and story-user stid are optional: only non-NULL values become
                    // keys.
                    val messageStoryId = if (cursor.isNull(messageStoryIdIndex)) null else cursor.getString(messageStoryIdIndex)
                    if (messageStoryId != null) {
                        storyMap.put(messageStoryId, null)
                    }

                    val messageStoryUserStid = if (cursor.isNull(messageStoryUserStidIndex)) null else cursor.getString(messageStoryUserStidIndex)
                    if (messageStoryUserStid != null) {
                        storyUserMap.put(messageStoryUserStid, null)
                    }
                }

                // Rewinds to before the first row, so the second loop's first moveToNext lands on
                // row one. Without this the cursor stays past the last row, and the build loop
                // would add nothing.
                cursor.moveToPosition(-1)

                // Each fetch gets one of the maps seeded above and runs after the key pass and
                // before the build pass. The build pass reads the maps exactly as these calls
                // leave them, so a key still holding its placeholder yields null or an empty list.
                MainDao_Impl.fetchUserBlockStatuses(this.dao, userBlockStatusMap)
                MainDao_Impl.fetchChatIdRelations(this.dao, chatIdRelationMap)
                MainDao_Impl.fetchQuotedMessages(this.dao, quotedMessageMap)
                MainDao_Impl.fetchStidRelations(this.dao, stidRelationMap)
                MainDao_Impl.fetchServerIdRelations(this.dao, serverIdRelationMap)
                MainDao_Impl.fetchIdRowRelations(this.dao, idRowRelationMap)
                MainDao_Impl.fetchStories(this.dao, storyMap)
                MainDao_Impl.fetchStoryUsers(this.dao, storyUserMap)

                // The capacity is the row count, which is exactly the number of joins the loop
                // below adds.
                val result = ArrayList<MessageDataDbJoin>(cursor.count)
                while (cursor.moveToNext()) {
                    // A new entity is made for every row and filled column by column, in the order
                    // the positions were taken.
                    val message = MessageDbEntity()
                    // Most numeric columns are read with getLong, getInt or getDouble and no null
                    // check. The string columns map NULL to null.
                    message.setIdRow(cursor.getLong(messageIdRowIndex))
                    message.setChatId(cursor.getLong(messageChatIdIndex))
                    message.setChatStId(if (cursor.isNull(messageChatStIdIndex)) null else cursor.getString(messageChatStIdIndex))
                    message.setUserId(cursor.getLong(messageUserIdIndex))
                    message.setUserInChatId(if (cursor.isNull(messageUserInChatIdIndex)) null else cursor.getString(messageUserInChatIdIndex))
                    message.setServerId(cursor.getLong(messageServerIdIndex))
                    // The stid is set on the entity here and read again below to look up the stid
                    // relations.
                    message.setStid(if (cursor.isNull(messageStidIndex)) null else cursor.getString(messageStidIndex))
                    message.setClientId(cursor.getLong(messageClientIdIndex))
                    // Reply ids are non-null Longs, while the reply text and attachment details
                    // are nullable Strings.
                    message.setRepliedMessageId(cursor.getLong(messageRepliedMsgidIndex))
                    message.setRepliedUserId(cursor.getLong(messageRepliedUsridIndex))
                    message.setRepliedText(if (cursor.isNull(messageRepliedTxtIndex)) null else cursor.getString(messageRepliedTxtIndex))
                    message.setRepliedAttachmentId(if (cursor.isNull(messageRepliedAttidIndex)) null else cursor.getString(messageRepliedAttidIndex))
                    message.setRepliedAttachmentUrl(if (cursor.isNull(messageRepliedAtturlIndex)) null else cursor.getString(messageRepliedAtturlIndex))
                    message.setRepliedAttachmentType(if (cursor.isNull(messageRepliedAtttypeIndex)) null else cursor.getString(messageRepliedAtttypeIndex))
                    message.setRemindAt(cursor.getLong(messageRemindAtIndex))
                    // Boolean columns are stored as integers, and any non-zero value is true: 1
                    // gives true, 0 gives false.
                    message.setIsFavourite(cursor.getInt(messageIsFavouriteIndex) != 0)
                    // isNotified is kept as a Long, not turned into a Boolean like the flags on
                    // either side of it.
                    message.setIsNotified(cursor.getLong(messageIsNotifiedIndex))
                    message.setSourceClientType(cursor.getInt(messageSourceClientTypeIndex))
                    message.setStatus(cursor.getInt(messageStatusIndex))
                    message.setText(if (cursor.isNull(messageTextIndex)) null else cursor.getString(messageTextIndex))
                    message.setReachText(if (cursor.isNull(messageReachTextIndex)) null else cursor.getString(messageReachTextIndex))
                    message.setIsEvent(cursor.getInt(messageIsEventIndex) != 0)
                    message.setIsFromMe(cursor.getInt(messageIsFromMeIndex) != 0)
                    // The received and created times are raw Longs. Only storyActiveTill goes
                    // through DateTimeConverter.
                    message.setTimeReceivedAt(cursor.getLong(messageTimeReceivedAtIndex))
                    message.setTimeCreatedAt(cursor.getLong(messageTimeCreatedAtIndex))
                    message.setAttachmentLocalFile(if (cursor.isNull(messageAttachmentLocalFileIndex)) null else cursor.getString(messageAttachmentLocalFileIndex))
                    message.setAttachmentLocalTempFile(if (cursor.isNull(messageAttachmentLocalTempFileIndex)) null else cursor.getString(messageAttachmentLocalTempFileIndex))
                    message.setAttachmentMime(if (cursor.isNull(messageAttachmentMimeIndex)) null else cursor.getString(messageAttachmentMimeIndex))
                    message.setAttachmentType(if (cursor.isNull(messageAttachmentTypeIndex)) null else cursor.getString(messageAttachmentTypeIndex))
                    message.setAttachmentId(cursor.getLong(messageAttachmentIdIndex))
                    message.setAttachmentUrlFull(if (cursor.isNull(messageAttachmentUrlFullIndex)) null else cursor.getString(messageAttachmentUrlFullIndex))
                    message.setAttachmentUrlThumb(if (cursor.isNull(messageAttachmentUrlThumbIndex)) null else cursor.getString(messageAttachmentUrlThumbIndex))
                    message.setAttachmentUrlMiniThumb(if (cursor.isNull(messageAttachmentUrlMiniThumbIndex)) null else cursor.getString(messageAttachmentUrlMiniThumbIndex))
                    message.setAttachmentUrlMicroThumb(if (cursor.isNull(messageAttachmentUrlMicroThumbIndex)) null else cursor.getString(messageAttachmentUrlMicroThumbIndex))
                    message.setAttachmentReferenceId(cursor.getLong(messageAttachmentReferenceIdIndex))
                    message.setAttachmentDuration(cursor.getLong(messageAttachmentDurationIndex))
                    message.setAttachmentWidth(cursor.getInt(messageAttachmentWidthIndex))
                    message.setAttachmentHeight(cursor.getInt(messageAttachmentHeightIndex))
                    message.setAttachmentSize(cursor.getLong(messageAttachmentSizeIndex))
                    message.setAttachmentVoice(cursor.getInt(messageAttachmentVoiceIndex) != 0)
                    message.setAttachmentOutgoingQuality(cursor.getInt(messageAttachmentOutgoingQualityIndex))
                    message.setLinkTitle(if (cursor.isNull(messageLinkTitleIndex)) null else cursor.getString(messageLinkTitleIndex))
                    message.setLinkDescription(if (cursor.isNull(messageLinkDescriptionIndex)) null else cursor.getString(messageLinkDescriptionIndex))
                    message.setLinkType(if (cursor.isNull(messageLinkTypeIndex)) null else cursor.getString(messageLinkTypeIndex))
                    message.setLink(if (cursor.isNull(messageLinkIndex)) null else cursor.getString(messageLinkIndex))
                    message.setRandom(if (cursor.isNull(messageRandomIndex)) null else cursor.getString(messageRandomIndex))
                    message.setAttachmentFilename(if (cursor.isNull(messageAttachmentFilenameIndex)) null else cursor.getString(messageAttachmentFilenameIndex))
                    message.setEventType(if (cursor.isNull(messageEventTypeIndex)) null else cursor.getString(messageEventTypeIndex))
                    message.setEventPerformerUserId(cursor.getLong(messageEventPerformerUserIdIndex))
                    message.setEventTargetUserId(cursor.getLong(messageEventTargetUserIdIndex))
                    message.setEventNewChatAvatarId(cursor.getLong(messageEventNewChatAvatarIdIndex))
                    message.setEventOldUsername(if (cursor.isNull(messageEventOldUsernameIndex)) null else cursor.getString(messageEventOldUsernameIndex))
                    message.setEventNewUsername(if (cursor.isNull(messageEventNewUsernameIndex)) null else cursor.getString(messageEventNewUsernameIndex))
                    message.setEventNewChatName(if (cursor.isNull(messageEventNewChatNameIndex)) null else cursor.getString(messageEventNewChatNameIndex))
                    message.setEventNewChatDescription(if (cursor.isNull(messageEventNewChatDescriptionIndex)) null else cursor.getString(messageEventNewChatDescriptionIndex))
                    message.setEventContent(if (cursor.isNull(messageEventContentIndex)) null else cursor.getString(messageEventContentIndex))
                    message.setEventPerformerUserNickname(if (cursor.isNull(messageEventPerformerUserNicknameIndex)) null else cursor.getString(messageEventPerformerUserNicknameIndex))
                    message.setEventTargetUserNickname(if (cursor.isNull(messageEventTargetUserNicknameIndex)) null else cursor.getString(messageEventTargetUserNicknameIndex))
                    // quotedServerId is set from the same column that keyed quotedMessageMap, so
                    // the entity and its quoted message line up.
                    message.setQuotedServerId(cursor.getLong(messageQuotedServerIdIndex))
                    message.setPinned(cursor.getInt(messagePinnedIndex) != 0)
                    message.setPinnedBy(cursor.getLong(messagePinnedByIndex))
                    message.setPinnedAt(cursor.getLong(messagePinnedAtIndex))
                    message.setAudioTitle(if (cursor.isNull(messageAudioTitleIndex)) null else cursor.getString(messageAudioTitleIndex))
                    message.setAudioGenre(if (cursor.isNull(messageAudioGenreIndex)) null else cursor.getString(messageAudioGenreIndex))
                    message.setAudioAlbum(if (cursor.isNull(messageAudioAlbumIndex)) null else cursor.getString(messageAudioAlbumIndex))
                    message.setAudioArtist(if (cursor.isNull(messageAudioArtistIndex)) null else cursor.getString(messageAudioArtistIndex))
                    // The coordinates are read as Double with no null check.
                    message.setLocationLatitude(cursor.getDouble(messageLocationLatitudeIndex))
                    message.setLocationLongitude(cursor.getDouble(messageLocationLongitudeIndex))
                    // The group comments id and comments count keep NULL as a null Long, so a
                    // missing count stays distinct from 0.
                    message.setGroupCommentsId(if (cursor.isNull(messageGroupCommentsIdIndex)) null else cursor.getLong(messageGroupCommentsIdIndex))
                    message.setGroupCommentsStId(if (cursor.isNull(messageGroupCommentsStIdIndex)) null else cursor.getString(messageGroupCommentsStIdIndex))
                    message.setCommentsCount(if (cursor.isNull(messageCommentsCountIndex)) null else cursor.getLong(messageCommentsCountIndex))
                    message.setAnnouncementStId(if (cursor.isNull(messageAnnouncementStIdIndex)) null else cursor.getString(messageAnnouncementStIdIndex))
                    message.setChannelStId(if (cursor.isNull(messageChannelStIdIndex)) null else cursor.getString(messageChannelStIdIndex))
                    // The nullable millis value, null when the column is NULL, goes through
                    // DateTimeConverter.fromMillis before it is set.
                    message.setStoryActiveTill(DateTimeConverter.fromMillis(if (cursor.isNull(messageStoryActiveTillIndex)) null else cursor.getLong(messageStoryActiveTillIndex)))
                    message.setStoryUserStid(if (cursor.isNull(messageStoryUserStidIndex)) null else cursor.getString(messageStoryUserStidIndex))
                    message.setStoryId(if (cursor.isNull(messageStoryIdIndex)) null else cursor.getString(messageStoryIdIndex))
                    message.setAttachmentTextFallback(if (cursor.isNull(attachmentTextFallbackIndex)) null else cursor.getString(attachmentTextFallbackIndex))
                    // showInConversation follows the same non-zero-is-true rule as the other
                    // flags.
                    message.setShowInConversation(cursor.getInt(messageShowInConversationIndex) != 0)
                    message.setActionFor(if (cursor.isNull(messageActionForIndex)) null else cursor.getString(messageActionForIndex))

                    // A NULL user_in_chat_id skips the lookup. A key whose value is still null
                    // after the fetch also yields null.
                    val userBlockStatus: UserBlockStatusDbJoin? = if (cursor.isNull(messageUserInChatIdIndex)) null else userBlockStatusMap[cursor.getString(messageUserInChatIdIndex)]
                    // Falls back to a new empty list when nothing is stored, so the join always
                    // gets a non-null list. For example, rows with chat ids 5, 5 and 7 seed two
                    // lists, and the first two rows receive the same list instance.
                    val chatIdRelations: ArrayList<MessageDbEntity> = chatIdRelationMap.g(cursor.getLong(messageChatIdIndex)) ?: ArrayList()
                    // Looked up with the same getLong value that served as its key in the first
                    // pass, and the result may be null.
                    val quotedMessage: MessageDbEntity? = quotedMessageMap.g(cursor.getLong(messageQuotedServerIdIndex))
                    // Two cases lead to an empty list here: a NULL stid, or a stid whose stored
                    // value is null.
                    val stidRelations: ArrayList<MessageDbEntity> = (if (cursor.isNull(messageStidIndex)) null else stidRelationMap[cursor.getString(messageStidIndex)]) ?: ArrayList()
                    val serverIdRelations: ArrayList<MessageDbEntity> = serverIdRelationMap.g(cursor.getLong(messageServerIdIndex)) ?: ArrayList()
                    val idRowRelations: ArrayList<MessageDbEntity> = idRowRelationMap.g(cursor.getLong(messageIdRowIndex)) ?: ArrayList()
                    // The story and story user follow the block-status rule: null for a NULL key
                    // or for a placeholder left unfilled.
                    val story: StoryEntity? = if (cursor.isNull(messageStoryIdIndex)) null else storyMap[cursor.getString(messageStoryIdIndex)]
                    val storyUser: ChatUserDbEntity? = if (cursor.isNull(messageStoryUserStidIndex)) null else storyUserMap[cursor.getString(messageStoryUserStidIndex)]

                    // The argument order is message, block status, chat-id relations, quoted
                    // message, stid, server-id and row-id relations, story, story user.
                    result.add(MessageDataDbJoin(message, userBlockStatus, chatIdRelations, quotedMessage, stidRelations, serverIdRelations, idRowRelations, story, storyUser))
                }

                // r() is reached only after every row is built. An exception in either pass skips
                // it, but the finally blocks still close the cursor and call h().
                MainDao_Impl.getDatabase(this.dao).r()
                return result
            } finally {
                // The cursor is closed and the query released both on success and on any exception
                // inside the inner try.
                cursor.close()
                this.query.release()
            }

        } finally {
            // h() runs last on every path, after the cursor is closed, whether or not r() was
            // reached.
            MainDao_Impl.getDatabase(this.dao).h()
        }
    }
}
