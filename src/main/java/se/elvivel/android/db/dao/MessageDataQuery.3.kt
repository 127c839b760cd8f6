/*
 * Loads messages together with their related rows and turns each result row into a
 * MessageDataDbJoin. MessageDataQuery.call opens a transaction on the DAO's database and runs the
 * given query. It reads the cursor twice. The first pass only gathers the keys of related data
 * into maps, and the DAO's relationship fetch helpers then receive those maps. The second pass
 * builds each message entity and attaches whatever the maps hold for its keys. The cursor and the
 * query are released, and the transaction is ended, whether the read succeeds or throws.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.MessageDlrDbEntity
import se.elvivel.android.db.entity.ReactionDbEntity
import se.elvivel.android.db.entity.StatusDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.ChannelMemberDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

/**
 * A single-use Callable that pairs a prepared Room query with the generated DAO whose database and
 * relationship helpers it uses. The query is released at the end of call, so each instance should
 * be called only once.
 */
internal class MessageDataQuery(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<List<MessageDataDbJoin>> {

    /**
     * Returns one MessageDataDbJoin per cursor row, in cursor order. An empty result gives an
     * empty list, and the fetch helpers are still called with empty maps. Any exception from the
     * query, a missing column or a helper leaves the transaction unmarked, so the outer finally
     * rolls it back.
     */
    override fun call(): List<MessageDataDbJoin> {
        // The main query and all eight relationship fetches run inside one transaction, so they
        // see the same database state. A write landing between the message read and a related-row
        // read cannot mix old messages with new reactions or statuses.
        dao.__db.beginTransaction()
        try {
            // The true argument is Room's copy option for windowed cursors. The code below needs a
            // cursor it can rewind to the start after the first full pass.
            val cursor = DBUtil.query(dao.__db, query, true)
            try {
                // Every column lookup throws if the query does not project a column with exactly
                // this alias. A change to the SQL that renames or drops any of these columns fails
                // at the first call, before any row is read.
                val messageIdRowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id_row")
                val messageChatIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_id")

                val messageChatStIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_st_id")
                val messageUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_id")

                val messageUserInChatIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_in_chat_id")
                val messageServerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_server_id")

                val messageStidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_stid")
                val messageClientIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_client_id")

                val messageRepliedMsgidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_msgid")
                val messageRepliedUsridIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_usrid")

                val messageRepliedTxtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_txt")
                val messageRepliedAttidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_attid")

                val messageRepliedAtturlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_atturl")
                val messageRepliedAtttypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_atttype")

                val messageRemindAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_remind_at")
                val messageIsFavouriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_favourite")

                val messageIsNotifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_notified")
                val messageSourceClientTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_source_client_type")

                val messageStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_status")
                val messageTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_text")

                val messageReachTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_reach_text")
                val messageIsEventIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_event")

                val messageIsFromMeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_from_me")
                val messageTimeReceivedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_time_received_at")

                val messageTimeCreatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_time_created_at")
                val messageAttachmentLocalFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_local_file")

                val messageAttachmentLocalTempFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_local_temp_file")
                val messageAttachmentMimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_mime")

                val messageAttachmentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_type")
                val messageAttachmentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_id")

                val messageAttachmentUrlFullIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_full")
                val messageAttachmentUrlThumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_thumb")

                val messageAttachmentUrlMiniThumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_mini_thumb")
                val messageAttachmentUrlMicroThumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_micro_thumb")

                val messageAttachmentReferenceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_reference_id")
                val messageAttachmentDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_duration")

                val messageAttachmentWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_width")
                val messageAttachmentHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_height")

                val messageAttachmentSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_size")
                val messageAttachmentVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_voice")

                val messageAttachmentOutgoingQualityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_outgoing_quality")
                val messageLinkTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_link_title")

                val messageLinkDescriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_link_description")
                val messageLinkTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_link_type")

                val messageLinkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_link")
                val messageRandomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_random")

                val messageAttachmentFilenameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_filename")
                val messageEventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_type")

                val messageEventPerformerUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_performer_user_id")
                val messageEventTargetUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_target_user_id")

                val messageEventNewChatAvatarIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_avatar_id")
                val messageEventOldUsernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_old_username")

                val messageEventNewUsernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_username")
                val messageEventNewChatNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_name")

                val messageEventNewChatDescriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_description")
                val messageEventContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_content")

                val messageEventPerformerUserNicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_performer_user_nickname")
                val messageEventTargetUserNicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_target_user_nickname")

                val messageQuotedServerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_quoted_server_id")
                val messagePinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned")

                val messagePinnedByIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned_by")
                val messagePinnedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned_at")

                val messageAudioTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_title")
                val messageAudioGenreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_genre")

                val messageAudioAlbumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_album")
                val messageAudioArtistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_artist")

                val messageLocationLatitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_location_latitude")
                val messageLocationLongitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_location_longitude")

                val messageGroupCommentsIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_group_comments_id")
                val messageGroupCommentsStIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_group_comments_st_id")

                val messageCommentsCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_comments_count")
                val messageAnnouncementStIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_announcement_st_id")

                val messageChannelStIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_channel_st_id")
                val messageStoryActiveTillIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_active_till")

                val messageStoryUserStidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_user_stid")
                val messageStoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_id")

                val attachmentTextFallbackIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_text_fallback")
                val messageShowInConversationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_show_in_conversation")

                val messageActionForIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_action_for")
                // These maps are filled in two steps. The first pass adds keys with null values or
                // empty lists as placeholders, and the fetch helpers then receive the same map
                // objects. Map keys come from four text columns: the in-chat user id, stid, story
                // id and story user stid. LongSparseArray keys come from the chat id, quoted
                // server id, server id and row id.
                val _collectionUserBlockStatuses = ArrayMap<String, UserBlockStatusDbJoin?>()

                // One list per distinct chat id. For example, rows with chat ids 7, 7 and 9 give
                // two keys, and the first two messages end up holding the very same list instance,
                // not copies.
                val _collectionChannelMembers = LongSparseArray<ArrayList<ChannelMemberDbJoin>>()
                val _collectionRepliedMessages = LongSparseArray<MessageDbEntity?>()

                val _collectionReactions = ArrayMap<String, ArrayList<ReactionDbEntity>>()
                val _collectionDlrs = LongSparseArray<ArrayList<MessageDlrDbEntity>>()

                val _collectionStatuses = LongSparseArray<ArrayList<StatusDbEntity>>()
                val _collectionStories = ArrayMap<String, StoryEntity?>()

                val _collectionStoryUsers = ArrayMap<String, ChatUserDbEntity?>()
                // First pass: collect the keys of all related rows so they can be fetched in bulk
                while (cursor.moveToNext()) {
                    // Rows with a null in-chat user id add no key and later get a null block
                    // status. Duplicate ids collapse into one map entry, so each user's block
                    // status is requested once.
                    if (!cursor.isNull(messageUserInChatIdIndex)) {
                        _collectionUserBlockStatuses.put(cursor.getString(messageUserInChatIdIndex), null)
                    }
                    val _tmpKey: Long = cursor.getLong(messageChatIdIndex)
                    // The presence check keeps an existing list in place, so later rows with the
                    // same chat id do not replace a list an earlier row registered. The reactions,
                    // dlrs and statuses maps below use the same guard.
                    if (_collectionChannelMembers[_tmpKey] == null) {
                        _collectionChannelMembers.put(_tmpKey, ArrayList())
                    }
                    // Unlike the other keys, the quoted server id is added for every row with no
                    // null check. Every message therefore looks up a replied message, and one that
                    // has none simply reads back whatever the helper left at that key.
                    _collectionRepliedMessages.put(cursor.getLong(messageQuotedServerIdIndex), null)
                    // Reactions are keyed by the text stid, so a message with a null stid
                    // registers nothing here and gets an empty reaction list in the second pass.
                    if (!cursor.isNull(messageStidIndex)) {
                        val _tmpKey_1: String = cursor.getString(messageStidIndex)
                        if (_collectionReactions[_tmpKey_1] == null) {
                            _collectionReactions.put(_tmpKey_1, ArrayList())
                        }
                    }
                    // Delivery reports are keyed by the server id, while statuses below are keyed
                    // by the local row id. Two messages sharing a server id share one dlr list.
                    val _tmpKey_2: Long = cursor.getLong(messageServerIdIndex)
                    if (_collectionDlrs[_tmpKey_2] == null) {
                        _collectionDlrs.put(_tmpKey_2, ArrayList())
                    }
                    val _tmpKey_3: Long = cursor.getLong(messageIdRowIndex)
                    if (_collectionStatuses[_tmpKey_3] == null) {
                        _collectionStatuses.put(_tmpKey_3, ArrayList())
                    }
                    // Story and story-user keys are independent. A row may carry a story id
                    // without a story user stid, or the other way round, and each is looked up on
                    // its own.
                    if (!cursor.isNull(messageStoryIdIndex)) {
                        _collectionStories.put(cursor.getString(messageStoryIdIndex), null)
                    }
                    if (!cursor.isNull(messageStoryUserStidIndex)) {
                        _collectionStoryUsers.put(cursor.getString(messageStoryUserStidIndex), null)
                    }
                }
                // Resets the cursor to before the first row, so the moveToNext loop below starts
                // again at row 0 after the first pass left it past the end.
                cursor.moveToPosition(-1)
                // The fetch helpers run only after all keys are known, so each relationship costs
                // one batched lookup, not one per message. The second pass reads results out of
                // these same maps, so what each message receives depends on what these helpers put
                // into them.
                dao.__fetchRelationshipUserBlockStatusAscoseStxtAndroidDbEntityJoinUserBlockStatusDbJoin(_collectionUserBlockStatuses)
                dao.__fetchRelationshipChannelMemberAscoseStxtAndroidDbEntityJoinChannelMemberDbJoin(_collectionChannelMembers)
                dao.__fetchRelationshipMessageAscoseStxtAndroidDbEntityMessageDbEntity(_collectionRepliedMessages)
                dao.__fetchRelationshipReactionAscoseStxtAndroidDbEntityReactionDbEntity(_collectionReactions)
                dao.__fetchRelationshipMessageDlrAscoseStxtAndroidDbEntityMessageDlrDbEntity(_collectionDlrs)
                dao.__fetchRelationshipStatusAscoseStxtAndroidDbEntityStatusDbEntity(_collectionStatuses)
                dao.__fetchRelationshipStoryAscoseStxtAndroidDbEntityStoryEntity(_collectionStories)
                dao.__fetchRelationshipChatUserAscoseStxtAndroidDbEntityChatUserDbEntity(_collectionStoryUsers)
                // The list is sized to the row count up front. The result always has exactly one
                // entry per row, because no row is skipped.
                val _result = ArrayList<MessageDataDbJoin>(cursor.count)
                while (cursor.moveToNext()) {
                    val _item: MessageDataDbJoin
                    val _tmpMessage: MessageDbEntity
                    // The message entity is filled through setters, one per column. Nullable text
                    // and boxed columns are guarded with isNull. Primitive columns such as ids,
                    // times, sizes and flags are read directly with no null check.
                    _tmpMessage = MessageDbEntity()
                    _tmpMessage.setId(cursor.getLong(messageIdRowIndex))
                    _tmpMessage.setChatId(cursor.getLong(messageChatIdIndex))
                    _tmpMessage.setChatStId(if (cursor.isNull(messageChatStIdIndex)) null else cursor.getString(messageChatStIdIndex))
                    _tmpMessage.setUserId(cursor.getLong(messageUserIdIndex))
                    _tmpMessage.setUserInChatId(if (cursor.isNull(messageUserInChatIdIndex)) null else cursor.getString(messageUserInChatIdIndex))
                    _tmpMessage.setServerId(cursor.getLong(messageServerIdIndex))
                    _tmpMessage.setStid(if (cursor.isNull(messageStidIndex)) null else cursor.getString(messageStidIndex))
                    _tmpMessage.setClientId(cursor.getLong(messageClientIdIndex))
                    _tmpMessage.setRepliedMsgId(cursor.getLong(messageRepliedMsgidIndex))
                    _tmpMessage.setRepliedUsrId(cursor.getLong(messageRepliedUsridIndex))
                    _tmpMessage.setRepliedTxt(if (cursor.isNull(messageRepliedTxtIndex)) null else cursor.getString(messageRepliedTxtIndex))
                    _tmpMessage.setRepliedAttId(if (cursor.isNull(messageRepliedAttidIndex)) null else cursor.getString(messageRepliedAttidIndex))
                    _tmpMessage.setRepliedAttUrl(if (cursor.isNull(messageRepliedAtturlIndex)) null else cursor.getString(messageRepliedAtturlIndex))
                    _tmpMessage.setRepliedAttType(if (cursor.isNull(messageRepliedAtttypeIndex)) null else cursor.getString(messageRepliedAtttypeIndex))
                    _tmpMessage.setRemindAt(cursor.getLong(messageRemindAtIndex))
                    // SQLite has no boolean type, so flag columns are stored as integers and any
                    // non-zero value counts as true. The same rule applies to the event, from-me,
                    // voice, pinned and show-in-conversation flags.
                    _tmpMessage.setFavourite(cursor.getInt(messageIsFavouriteIndex) != 0)
                    // The notified column is read as a long, not as a boolean like the
                    // neighbouring favourite flag, and goes to setNotified unchanged.
                    _tmpMessage.setNotified(cursor.getLong(messageIsNotifiedIndex))
                    _tmpMessage.setSourceClientType(cursor.getInt(messageSourceClientTypeIndex))
                    _tmpMessage.setStatus(cursor.getInt(messageStatusIndex))
                    _tmpMessage.setText(if (cursor.isNull(messageTextIndex)) null else cursor.getString(messageTextIndex))
                    _tmpMessage.setReachText(if (cursor.isNull(messageReachTextIndex)) null else cursor.getString(messageReachTextIndex))
                    _tmpMessage.setEvent(cursor.getInt(messageIsEventIndex) != 0)
                    _tmpMessage.setFromMe(cursor.getInt(messageIsFromMeIndex) != 0)
                    _tmpMessage.setTimeReceivedAt(cursor.getLong(messageTimeReceivedAtIndex))
                    _tmpMessage.setTimeCreatedAt(cursor.getLong(messageTimeCreatedAtIndex))
                    _tmpMessage.setAttachmentLocalFile(if (cursor.isNull(messageAttachmentLocalFileIndex)) null else cursor.getString(messageAttachmentLocalFileIndex))
                    _tmpMessage.setAttachmentLocalTempFile(if (cursor.isNull(messageAttachmentLocalTempFileIndex)) null else cursor.getString(messageAttachmentLocalTempFileIndex))
                    _tmpMessage.setAttachmentMime(if (cursor.isNull(messageAttachmentMimeIndex)) null else cursor.getString(messageAttachmentMimeIndex))
                    _tmpMessage.setAttachmentType(if (cursor.isNull(messageAttachmentTypeIndex)) null else cursor.getString(messageAttachmentTypeIndex))
                    _tmpMessage.setAttachmentId(cursor.getLong(messageAttachmentIdIndex))
                    _tmpMessage.setAttachmentUrlFull(if (cursor.isNull(messageAttachmentUrlFullIndex)) null else cursor.getString(messageAttachmentUrlFullIndex))
                    _tmpMessage.setAttachmentUrlThumb(if (cursor.isNull(messageAttachmentUrlThumbIndex)) null else cursor.getString(messageAttachmentUrlThumbIndex))
                    _tmpMessage.setAttachmentUrlMiniThumb(if (cursor.isNull(messageAttachmentUrlMiniThumbIndex)) null else cursor.getString(messageAttachmentUrlMiniThumbIndex))
                    _tmpMessage.setAttachmentUrlMicroThumb(if (cursor.isNull(messageAttachmentUrlMicroThumbIndex)) null else cursor.getString(messageAttachmentUrlMicroThumbIndex))
                    _tmpMessage.setAttachmentReferenceId(cursor.getLong(messageAttachmentReferenceIdIndex))
                    _tmpMessage.setAttachmentDuration(cursor.getLong(messageAttachmentDurationIndex))
                    _tmpMessage.setAttachmentWidth(cursor.getInt(messageAttachmentWidthIndex))
                    _tmpMessage.setAttachmentHeight(cursor.getInt(messageAttachmentHeightIndex))
                    _tmpMessage.setAttachmentSize(cursor.getLong(messageAttachmentSizeIndex))
                    _tmpMessage.setAttachmentVoice(cursor.getInt(messageAttachmentVoiceIndex) != 0)
                    _tmpMessage.setAttachmentOutgoingQuality(cursor.getInt(messageAttachmentOutgoingQualityIndex))
                    _tmpMessage.setLinkTitle(if (cursor.isNull(messageLinkTitleIndex)) null else cursor.getString(messageLinkTitleIndex))
                    _tmpMessage.setLinkDescription(if (cursor.isNull(messageLinkDescriptionIndex)) null else cursor.getString(messageLinkDescriptionIndex))
                    _tmpMessage.setLinkType(if (cursor.isNull(messageLinkTypeIndex)) null else cursor.getString(messageLinkTypeIndex))
                    _tmpMessage.setLink(if (cursor.isNull(messageLinkIndex)) null else cursor.getString(messageLinkIndex))
                    _tmpMessage.setRandom(if (cursor.isNull(messageRandomIndex)) null else cursor.getString(messageRandomIndex))
                    _tmpMessage.setAttachmentFilename(if (cursor.isNull(messageAttachmentFilenameIndex)) null else cursor.getString(messageAttachmentFilenameIndex))
                    _tmpMessage.setEventType(if (cursor.isNull(messageEventTypeIndex)) null else cursor.getString(messageEventTypeIndex))
                    _tmpMessage.setEventPerformerUserId(cursor.getLong(messageEventPerformerUserIdIndex))
                    _tmpMessage.setEventTargetUserId(cursor.getLong(messageEventTargetUserIdIndex))
                    _tmpMessage.setEventNewChatAvatarId(cursor.getLong(messageEventNewChatAvatarIdIndex))
                    _tmpMessage.setEventOldUsername(if (cursor.isNull(messageEventOldUsernameIndex)) null else cursor.getString(messageEventOldUsernameIndex))
                    _tmpMessage.setEventNewUsername(if (cursor.isNull(messageEventNewUsernameIndex)) null else cursor.getString(messageEventNewUsernameIndex))
                    _tmpMessage.setEventNewChatName(if (cursor.isNull(messageEventNewChatNameIndex)) null else cursor.getString(messageEventNewChatNameIndex))
                    _tmpMessage.setEventNewChatDescription(if (cursor.isNull(messageEventNewChatDescriptionIndex)) null else cursor.getString(messageEventNewChatDescriptionIndex))
                    _tmpMessage.setEventContent(if (cursor.isNull(messageEventContentIndex)) null else cursor.getString(messageEventContentIndex))
                    _tmpMessage.setEventPerformerUserNickname(if (cursor.isNull(messageEventPerformerUserNicknameIndex)) null else cursor.getString(messageEventPerformerUserNicknameIndex))
                    _tmpMessage.setEventTargetUserNickname(if (cursor.isNull(messageEventTargetUserNicknameIndex)) null else cursor.getString(messageEventTargetUserNicknameIndex))
                    _tmpMessage.setQuotedServerId(cursor.getLong(messageQuotedServerIdIndex))
                    _tmpMessage.setPinned(cursor.getInt(messagePinnedIndex) != 0)
                    _tmpMessage.setPinnedBy(cursor.getLong(messagePinnedByIndex))
                    _tmpMessage.setPinnedAt(cursor.getLong(messagePinnedAtIndex))
                    _tmpMessage.setAudioTitle(if (cursor.isNull(messageAudioTitleIndex)) null else cursor.getString(messageAudioTitleIndex))
                    _tmpMessage.setAudioGenre(if (cursor.isNull(messageAudioGenreIndex)) null else cursor.getString(messageAudioGenreIndex))
                    _tmpMessage.setAudioAlbum(if (cursor.isNull(messageAudioAlbumIndex)) null else cursor.getString(messageAudioAlbumIndex))
                    _tmpMessage.setAudioArtist(if (cursor.isNull(messageAudioArtistIndex)) null else cursor.getString(messageAudioArtistIndex))
                    // Coordinates are read as doubles with no null check, so the location setters
                    // always receive a number.
                    _tmpMessage.setLocationLatitude(cursor.getDouble(messageLocationLatitudeIndex))
                    _tmpMessage.setLocationLongitude(cursor.getDouble(messageLocationLongitudeIndex))
                    // The group comments id and the comments count are nullable longs. Only these
                    // numeric columns keep null apart from a stored value, while most other
                    // numeric columns are read directly.
                    _tmpMessage.setGroupCommentsId(if (cursor.isNull(messageGroupCommentsIdIndex)) null else cursor.getLong(messageGroupCommentsIdIndex))
                    _tmpMessage.setGroupCommentsStId(if (cursor.isNull(messageGroupCommentsStIdIndex)) null else cursor.getString(messageGroupCommentsStIdIndex))
                    _tmpMessage.setCommentsCount(if (cursor.isNull(messageCommentsCountIndex)) null else cursor.getLong(messageCommentsCountIndex))
                    _tmpMessage.setAnnouncementStId(if (cursor.isNull(messageAnnouncementStIdIndex)) null else cursor.getString(messageAnnouncementStIdIndex))
                    _tmpMessage.setChannelStId(if (cursor.isNull(messageChannelStIdIndex)) null else cursor.getString(messageChannelStIdIndex))
                    val _tmp: Long?
                    _tmp = if (cursor.isNull(messageStoryActiveTillIndex)) null else cursor.getLong(messageStoryActiveTillIndex)
                    _tmpMessage.setStoryActiveTill(DateTimeConverter.fromMillis(_tmp))
                    _tmpMessage.setStoryUserStid(if (cursor.isNull(messageStoryUserStidIndex)) null else cursor.getString(messageStoryUserStidIndex))
                    _tmpMessage.setStoryId(if (cursor.isNull(messageStoryIdIndex)) null else cursor.getString(messageStoryIdIndex))
                    _tmpMessage.setAttachmentTextFallback(if (cursor.isNull(attachmentTextFallbackIndex)) null else cursor.getString(attachmentTextFallbackIndex))
                    _tmpMessage.setShowInConversation(cursor.getInt(messageShowInConversationIndex) != 0)
                    _tmpMessage.setActionFor(if (cursor.isNull(messageActionForIndex)) null else cursor.getString(messageActionForIndex))
                    // Each lookup repeats the key reading and null checks of the first pass, so a
                    // row never searches under a key it did not register. A null in-chat user id
                    // means null here and never a map lookup.
                    val _tmpUserBlockStatus: UserBlockStatusDbJoin? = if (!cursor.isNull(messageUserInChatIdIndex)) {
                        _collectionUserBlockStatuses.get(cursor.getString(messageUserInChatIdIndex))
                    } else {
                        null
                    }
                    // The elvis fallback gives a fresh empty list if the chat id has no entry, so
                    // MessageDataDbJoin never receives a null member list. In this code every chat
                    // id was registered in the first pass.
                    val _tmpChatMembers: ArrayList<ChannelMemberDbJoin> =
                        _collectionChannelMembers.get(cursor.getLong(messageChatIdIndex)) ?: ArrayList<ChannelMemberDbJoin>()
                    // There is no fallback here, so the reply is null whenever the map holds null
                    // for the quoted server id.
                    val _tmpReplyToMessage: MessageDbEntity? =
                        _collectionRepliedMessages.get(cursor.getLong(messageQuotedServerIdIndex))
                    // A message with a null stid gets a new empty reaction list without touching
                    // the map. Otherwise the list registered for that stid is shared by all rows
                    // with the same stid.
                    val _tmpReactions: ArrayList<ReactionDbEntity> = if (!cursor.isNull(messageStidIndex)) {
                        _collectionReactions.get(cursor.getString(messageStidIndex)) ?: ArrayList<ReactionDbEntity>()
                    } else {
                        ArrayList<ReactionDbEntity>()
                    }
                    // Dlrs are found by server id and statuses by row id, matching the keys used
                    // when they were registered. An empty list stands in if a key is absent.
                    val _tmpDlrs: ArrayList<MessageDlrDbEntity> = _collectionDlrs.get(cursor.getLong(messageServerIdIndex)) ?: ArrayList<MessageDlrDbEntity>()
                    val _tmpStatuses: ArrayList<StatusDbEntity> = _collectionStatuses.get(cursor.getLong(messageIdRowIndex)) ?: ArrayList<StatusDbEntity>()
                    // The story and the story user stay null when their key column is null.
                    // Otherwise they are whatever the story helpers left in the map, which may
                    // still be the null placeholder.
                    val _tmpStory: StoryEntity? = if (!cursor.isNull(messageStoryIdIndex)) {
                        _collectionStories.get(cursor.getString(messageStoryIdIndex))
                    } else {
                        null
                    }
                    val _tmpStoryUser: ChatUserDbEntity? = if (!cursor.isNull(messageStoryUserStidIndex)) {
                        _collectionStoryUsers.get(cursor.getString(messageStoryUserStidIndex))
                    } else {
                        null
                    }
                    // Arguments are positional, so their order must match the MessageDataDbJoin
                    // constructor: the message, then block status, chat members, replied message,
                    // reactions, dlrs, statuses, story and story user.
                    _item = MessageDataDbJoin(_tmpMessage,_tmpUserBlockStatus,_tmpChatMembers,_tmpReplyToMessage,_tmpReactions,_tmpDlrs,_tmpStatuses,_tmpStory,_tmpStoryUser)
                    _result.add(_item)
                }
                // The transaction is marked successful only after every row has been built. If any
                // step above throws, this line is skipped, and endTransaction in the outer finally
                // rolls back.
                dao.__db.setTransactionSuccessful()
                return _result
            } finally {
                // Closing the cursor and releasing the query run even when building rows fails.
                // After release the RoomSQLiteQuery goes back to Room's shared pool, so it must
                // not be used again.
                cursor.close()
                query.release()
            }
        } finally {
            // endTransaction runs last, after the inner finally has closed the cursor. It commits
            // only if setTransactionSuccessful was reached, so the returned list always comes from
            // a committed read.
            dao.__db.endTransaction()
        }
    }
}
