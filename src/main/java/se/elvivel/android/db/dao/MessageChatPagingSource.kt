/*
 * Turns each page of a message query into MessageChatJoin rows that carry the message, its chat,
 * the chat's users with blocked status, the chat's delivery reports, the quoted message, its
 * reactions and its mentions. LimitOffsetPagingSource runs the query for a page and hands the
 * cursor to convertRows. That method makes two passes over the cursor. The first gathers the keys
 * of every related row into maps, and the loaders on dao fill those maps with one batch each. The
 * cursor is then rewound, and the second pass builds each message entity and attaches the related
 * data by looking it up in the same maps.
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
import se.elvivel.android.db.entity.DeliveryReportDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.MessageMentionDbEntity
import se.elvivel.android.db.entity.MessageReactionDbEntity
import se.elvivel.android.db.entity.UserDbEntityWithBlockedStatus
import se.elvivel.android.db.entity.join.MessageChatJoin

/**
 * The query, database and tables are passed straight to LimitOffsetPagingSource, which applies
 * limit and offset to the query and watches the listed tables to invalidate the paging source. dao
 * supplies both the batch loaders and the date converter used while converting rows.
 */
internal class MessageChatPagingSource(
    val dao: MainDao_Impl,
    query: RoomSQLiteQuery,
    database: RoomDatabase,
    vararg tables: String
) : LimitOffsetPagingSource<MessageChatJoin>(query, database, *tables) {
    /**
     * Returns one MessageChatJoin per cursor row, in cursor order. The first loop starts with
     * moveToNext from wherever the cursor stands, so the cursor must be placed before its first
     * row on entry. An empty cursor gives empty key maps, the loaders receive empty maps, and the
     * method returns an empty list.
     */
    override fun convertRows(cursor: Cursor): ArrayList<MessageChatJoin> {
        // Column indices
        val messageIdRowIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_id_row")
        // Every column name here must appear in the query's result set exactly as written.
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing name, which fails
        // the whole page. Renaming or dropping a column alias in the query therefore needs the
        // matching string changed here.
        val messageChatIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_id")
        val messageChatStIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_st_id")
        val messageUserIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_id")
        val messageUserInChatIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_in_chat_id")
        val messageServerIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_server_id")
        val messageStidIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_stid")
        val messageClientIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_client_id")
        val messageRepliedMsgidIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_msgid")
        val messageRepliedUsridIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_usrid")
        val messageRepliedTxtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_txt")
        val messageRepliedAttidIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_attid")
        val messageRepliedAtturlIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_atturl")
        val messageRepliedAtttypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_replied_atttype")
        val messageRemindAtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_remind_at")
        val messageIsFavouriteIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_favourite")
        val messageIsNotifiedIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_notified")
        val messageSourceClientTypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_source_client_type")
        val messageStatusIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_status")
        val messageTextIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_text")
        val messageReachTextIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_reach_text")
        val messageIsEventIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_event")
        val messageIsFromMeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_is_from_me")
        val messageTimeReceivedAtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_time_received_at")
        val messageTimeCreatedAtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_time_created_at")
        val messageAttachmentLocalFileIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_local_file")
        val messageAttachmentLocalTempFileIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_local_temp_file")
        val messageAttachmentMimeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_mime")
        val messageAttachmentTypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_type")
        val messageAttachmentIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_id")
        val messageAttachmentUrlFullIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_full")
        val messageAttachmentUrlThumbIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_thumb")
        val messageAttachmentUrlMiniThumbIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_mini_thumb")
        val messageAttachmentUrlMicroThumbIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_url_micro_thumb")
        val messageAttachmentReferenceIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_reference_id")
        val messageAttachmentDurationIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_duration")
        val messageAttachmentWidthIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_width")
        val messageAttachmentHeightIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_height")
        val messageAttachmentSizeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_size")
        val messageAttachmentVoiceIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_voice")
        val messageAttachmentOutgoingQualityIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_outgoing_quality")
        val messageLinkTitleIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_link_title")
        val messageLinkDescriptionIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_link_description")
        val messageLinkTypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_link_type")
        val messageLinkIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_link")
        val messageRandomIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_random")
        val messageAttachmentFilenameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_attachment_filename")
        val messageEventTypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_type")
        val messageEventPerformerUserIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_performer_user_id")
        val messageEventTargetUserIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_target_user_id")
        val messageEventNewChatAvatarIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_avatar_id")
        val messageEventOldUsernameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_old_username")
        val messageEventNewUsernameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_username")
        val messageEventNewChatNameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_name")
        val messageEventNewChatDescriptionIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_new_chat_description")
        val messageEventContentIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_content")
        val messageEventPerformerUserNicknameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_performer_user_nickname")
        val messageEventTargetUserNicknameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_event_target_user_nickname")
        val messageQuotedServerIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_quoted_server_id")
        val messagePinnedIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned")
        val messagePinnedByIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned_by")
        val messagePinnedAtIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_pinned_at")
        val messageAudioTitleIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_title")
        val messageAudioGenreIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_genre")
        val messageAudioAlbumIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_album")
        val messageAudioArtistIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_audio_artist")
        val messageLocationLatitudeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_location_latitude")
        val messageLocationLongitudeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_location_longitude")
        val messageGroupCommentsIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_group_comments_id")
        val messageGroupCommentsStIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_group_comments_st_id")
        val messageCommentsCountIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_comments_count")
        val messageAnnouncementStIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_announcement_st_id")
        val messageChannelStIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_channel_st_id")
        val messageStoryActiveTillIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_active_till")
        val messageStoryUserStidIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_user_stid")
        val messageStoryIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_story_id")
        // Unlike its neighbours, this name has no message_ prefix, so the query must expose the
        // column under exactly this name.
        val attachmentTextFallbackIdx = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_text_fallback")
        val messageShowInConversationIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_show_in_conversation")
        val messageActionForIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_action_for")

        // Related rows, keyed for loading in batches
        val chatsById = LongSparseArray<ChatDbEntity?>()
        // Users and delivery reports are grouped by chat id, not by message. Every message of one
        // chat gets the same list instance from these maps, so a change made to one row's list
        // shows up in every row of that chat.
        val usersByChatId = LongSparseArray<ArrayList<UserDbEntityWithBlockedStatus>?>()
        val dlrsByChatId = LongSparseArray<ArrayList<DeliveryReportDbEntity>?>()
        // Keyed by the quoted message's server id. The value is a single entity, or null when
        // nothing is found for that id.
        val quotedMessagesByServerId = LongSparseArray<MessageDbEntity?>()
        // Reactions are matched by the message's string id, so this map uses String keys and not a
        // LongSparseArray.
        val reactionsByStid = ArrayMap<String, ArrayList<MessageReactionDbEntity>?>()
        // Mentions are keyed by the message's numeric server id.
        val mentionsByServerId = LongSparseArray<ArrayList<MessageMentionDbEntity>?>()

        // First pass: collect the keys of the related rows
        while (cursor.moveToNext()) {
            // The null value is only a placeholder that the loader fills in later. put replaces
            // any entry with the same key, so repeated chat ids collapse: three rows in chat 7
            // leave one key, 7.
            chatsById.put(cursor.getLong(messageChatIdIdx), null)

            val _tmpKey: Long = cursor.getLong(messageChatIdIdx)
            // A list is created only when none exists yet, so rows sharing a chat id reuse one
            // list and the loader sees each chat once.
            if (usersByChatId.get(_tmpKey, null) == null) {
                usersByChatId.put(_tmpKey, ArrayList())
            }

            // The same chat id keys the delivery-report map, which is kept separate from the user
            // map so that each loader gets its own.
            val _tmpKey_1: Long = cursor.getLong(messageChatIdIdx)
            if (dlrsByChatId.get(_tmpKey_1, null) == null) {
                dlrsByChatId.put(_tmpKey_1, ArrayList())
            }

            // Every row adds a key, including rows whose message quotes nothing. The loader is
            // given whatever value the column holds for those rows.
            quotedMessagesByServerId.put(cursor.getLong(messageQuotedServerIdIdx), null)

            // Rows without a string id add no reactions key. In the second pass those rows get a
            // fresh empty list.
            if (!cursor.isNull(messageStidIdx)) {
                val _item: String = cursor.getString(messageStidIdx)
                if (reactionsByStid.get(_item) == null) {
                    reactionsByStid.put(_item, ArrayList())
                }
            }

            // Duplicate server ids share one mentions list, just as chat ids do above.
            val _tmpKey_2: Long = cursor.getLong(messageServerIdIdx)
            if (mentionsByServerId.get(_tmpKey_2, null) == null) {
                mentionsByServerId.put(_tmpKey_2, ArrayList())
            }
        }
        // Rewinds to before the first row so that the second loop's moveToNext starts at row 0.
        // Without this the cursor would already be past the end, and the method would return an
        // empty list after running every loader.
        cursor.moveToPosition(-1)

        // Load the related rows in batches
        dao.fillChatEntities(chatsById)
        dao.populateUserBlockStatusByChatId(usersByChatId)
        dao.loadDlrsByChatId(dlrsByChatId)
        dao.loadMessagesByServerIds(quotedMessagesByServerId)
        dao.loadReactionsForMessages(reactionsByStid)
        dao.loadMentionsByServerIds(mentionsByServerId)

        // Second pass: build the joined rows
        val _result = ArrayList<MessageChatJoin>(cursor.getCount())

        // Second pass: each row gets a new message entity filled column by column, and then its
        // related data is looked up by the same keys the first pass stored.
        while (cursor.moveToNext()) {
            // The entity starts empty and every field below is set from the current row, so any
            // field added to MessageDbEntity stays at its default unless a column and an
            // assignment are added here.
            val _tmpMessage: MessageDbEntity = MessageDbEntity()

            _tmpMessage.id = cursor.getLong(messageIdRowIdx)

            _tmpMessage.chatId = cursor.getLong(messageChatIdIdx)

            // Nullable text columns are checked with isNull first, so a SQL NULL stays null in
            // Kotlin and never becomes a string.
            _tmpMessage.chatStId = if (cursor.isNull(messageChatStIdIdx)) null else cursor.getString(messageChatStIdIdx)

            // Numeric id columns are read directly, without an isNull check.
            _tmpMessage.userId = cursor.getLong(messageUserIdIdx)

            _tmpMessage.userInChatId = if (cursor.isNull(messageUserInChatIdIdx)) null else cursor.getString(messageUserInChatIdIdx)

            _tmpMessage.serverId = cursor.getLong(messageServerIdIdx)

            _tmpMessage.stid = if (cursor.isNull(messageStidIdx)) null else cursor.getString(messageStidIdx)

            _tmpMessage.clientId = cursor.getLong(messageClientIdIdx)

            _tmpMessage.repliedMsgId = cursor.getLong(messageRepliedMsgidIdx)

            _tmpMessage.repliedUsrId = cursor.getLong(messageRepliedUsridIdx)

            _tmpMessage.repliedText = if (cursor.isNull(messageRepliedTxtIdx)) null else cursor.getString(messageRepliedTxtIdx)

            _tmpMessage.repliedAttId = if (cursor.isNull(messageRepliedAttidIdx)) null else cursor.getString(messageRepliedAttidIdx)

            _tmpMessage.repliedAttUrl = if (cursor.isNull(messageRepliedAtturlIdx)) null else cursor.getString(messageRepliedAtturlIdx)

            _tmpMessage.repliedAttType = if (cursor.isNull(messageRepliedAtttypeIdx)) null else cursor.getString(messageRepliedAtttypeIdx)

            _tmpMessage.remindAt = cursor.getLong(messageRemindAtIdx)

            // Flags are stored as integers, and any non-zero value means true: 1 gives true, 0
            // gives false, and 2 also gives true.
            val _tmp: Int = cursor.getInt(messageIsFavouriteIdx)
            _tmpMessage.isFavourite = _tmp != 0

            // Unlike the other flags, isNotified keeps its raw long value and is not turned into a
            // boolean.
            _tmpMessage.isNotified = cursor.getLong(messageIsNotifiedIdx)

            _tmpMessage.sourceClientType = cursor.getInt(messageSourceClientTypeIdx)

            _tmpMessage.status = cursor.getInt(messageStatusIdx)

            _tmpMessage.text = if (cursor.isNull(messageTextIdx)) null else cursor.getString(messageTextIdx)

            _tmpMessage.reachText = if (cursor.isNull(messageReachTextIdx)) null else cursor.getString(messageReachTextIdx)

            val _tmp_1: Int = cursor.getInt(messageIsEventIdx)
            _tmpMessage.isEvent = _tmp_1 != 0

            val _tmp_2: Int = cursor.getInt(messageIsFromMeIdx)
            _tmpMessage.isFromMe = _tmp_2 != 0

            _tmpMessage.timeReceivedAt = cursor.getLong(messageTimeReceivedAtIdx)

            _tmpMessage.timeCreatedAt = cursor.getLong(messageTimeCreatedAtIdx)

            _tmpMessage.attachmentLocalFile = if (cursor.isNull(messageAttachmentLocalFileIdx)) null else cursor.getString(messageAttachmentLocalFileIdx)

            _tmpMessage.attachmentLocalTempFile = if (cursor.isNull(messageAttachmentLocalTempFileIdx)) null else cursor.getString(messageAttachmentLocalTempFileIdx)

            _tmpMessage.attachmentMime = if (cursor.isNull(messageAttachmentMimeIdx)) null else cursor.getString(messageAttachmentMimeIdx)

            _tmpMessage.attachmentType = if (cursor.isNull(messageAttachmentTypeIdx)) null else cursor.getString(messageAttachmentTypeIdx)

            _tmpMessage.attachmentId = cursor.getLong(messageAttachmentIdIdx)

            _tmpMessage.attachmentUrlFull = if (cursor.isNull(messageAttachmentUrlFullIdx)) null else cursor.getString(messageAttachmentUrlFullIdx)

            _tmpMessage.attachmentUrlThumb = if (cursor.isNull(messageAttachmentUrlThumbIdx)) null else cursor.getString(messageAttachmentUrlThumbIdx)

            _tmpMessage.attachmentUrlMiniThumb = if (cursor.isNull(messageAttachmentUrlMiniThumbIdx)) null else cursor.getString(messageAttachmentUrlMiniThumbIdx)

            _tmpMessage.attachmentUrlMicroThumb = if (cursor.isNull(messageAttachmentUrlMicroThumbIdx)) null else cursor.getString(messageAttachmentUrlMicroThumbIdx)

            _tmpMessage.attachmentReferenceId = cursor.getLong(messageAttachmentReferenceIdIdx)

            _tmpMessage.attachmentDuration = cursor.getLong(messageAttachmentDurationIdx)

            _tmpMessage.attachmentWidth = cursor.getInt(messageAttachmentWidthIdx)

            _tmpMessage.attachmentHeight = cursor.getInt(messageAttachmentHeightIdx)

            _tmpMessage.attachmentSize = cursor.getLong(messageAttachmentSizeIdx)

            val _tmp_3: Int = cursor.getInt(messageAttachmentVoiceIdx)
            _tmpMessage.attachmentVoice = _tmp_3 != 0

            _tmpMessage.attachmentOutgoingQuality = cursor.getInt(messageAttachmentOutgoingQualityIdx)

            _tmpMessage.linkTitle = if (cursor.isNull(messageLinkTitleIdx)) null else cursor.getString(messageLinkTitleIdx)

            _tmpMessage.linkDescription = if (cursor.isNull(messageLinkDescriptionIdx)) null else cursor.getString(messageLinkDescriptionIdx)

            _tmpMessage.linkType = if (cursor.isNull(messageLinkTypeIdx)) null else cursor.getString(messageLinkTypeIdx)

            _tmpMessage.link = if (cursor.isNull(messageLinkIdx)) null else cursor.getString(messageLinkIdx)

            _tmpMessage.random = if (cursor.isNull(messageRandomIdx)) null else cursor.getString(messageRandomIdx)

            _tmpMessage.attachmentFilename = if (cursor.isNull(messageAttachmentFilenameIdx)) null else cursor.getString(messageAttachmentFilenameIdx)

            _tmpMessage.eventType = if (cursor.isNull(messageEventTypeIdx)) null else cursor.getString(messageEventTypeIdx)

            _tmpMessage.eventPerformerUserId = cursor.getLong(messageEventPerformerUserIdIdx)

            _tmpMessage.eventTargetUserId = cursor.getLong(messageEventTargetUserIdIdx)

            _tmpMessage.eventNewChatAvatarId = cursor.getLong(messageEventNewChatAvatarIdIdx)

            _tmpMessage.eventOldUsername = if (cursor.isNull(messageEventOldUsernameIdx)) null else cursor.getString(messageEventOldUsernameIdx)

            _tmpMessage.eventNewUsername = if (cursor.isNull(messageEventNewUsernameIdx)) null else cursor.getString(messageEventNewUsernameIdx)

            _tmpMessage.eventNewChatName = if (cursor.isNull(messageEventNewChatNameIdx)) null else cursor.getString(messageEventNewChatNameIdx)

            _tmpMessage.eventNewChatDescription = if (cursor.isNull(messageEventNewChatDescriptionIdx)) null else cursor.getString(messageEventNewChatDescriptionIdx)

            _tmpMessage.eventContent = if (cursor.isNull(messageEventContentIdx)) null else cursor.getString(messageEventContentIdx)

            _tmpMessage.eventPerformerUserNickname = if (cursor.isNull(messageEventPerformerUserNicknameIdx)) null else cursor.getString(messageEventPerformerUserNicknameIdx)

            _tmpMessage.eventTargetUserNickname = if (cursor.isNull(messageEventTargetUserNicknameIdx)) null else cursor.getString(messageEventTargetUserNicknameIdx)

            _tmpMessage.quotedServerId = cursor.getLong(messageQuotedServerIdIdx)

            val _tmp_4: Int = cursor.getInt(messagePinnedIdx)
            _tmpMessage.pinned = _tmp_4 != 0

            _tmpMessage.pinnedBy = cursor.getLong(messagePinnedByIdx)

            _tmpMessage.pinnedAt = cursor.getLong(messagePinnedAtIdx)

            _tmpMessage.audioTitle = if (cursor.isNull(messageAudioTitleIdx)) null else cursor.getString(messageAudioTitleIdx)

            _tmpMessage.audioGenre = if (cursor.isNull(messageAudioGenreIdx)) null else cursor.getString(messageAudioGenreIdx)

            _tmpMessage.audioAlbum = if (cursor.isNull(messageAudioAlbumIdx)) null else cursor.getString(messageAudioAlbumIdx)

            _tmpMessage.audioArtist = if (cursor.isNull(messageAudioArtistIdx)) null else cursor.getString(messageAudioArtistIdx)

            // Coordinates are read as doubles with no isNull check.
            _tmpMessage.locationLatitude = cursor.getDouble(messageLocationLatitudeIdx)

            _tmpMessage.locationLongitude = cursor.getDouble(messageLocationLongitudeIdx)

            // groupCommentsId and commentsCount are nullable longs and are checked with isNull, so
            // a NULL column stays null here and is not read as a number.
            _tmpMessage.groupCommentsId = if (cursor.isNull(messageGroupCommentsIdIdx)) null else cursor.getLong(messageGroupCommentsIdIdx)

            _tmpMessage.groupCommentsStId = if (cursor.isNull(messageGroupCommentsStIdIdx)) null else cursor.getString(messageGroupCommentsStIdIdx)

            _tmpMessage.commentsCount = if (cursor.isNull(messageCommentsCountIdx)) null else cursor.getLong(messageCommentsCountIdx)

            _tmpMessage.announcementStId = if (cursor.isNull(messageAnnouncementStIdIdx)) null else cursor.getString(messageAnnouncementStIdIdx)

            _tmpMessage.channelStId = if (cursor.isNull(messageChannelStIdIdx)) null else cursor.getString(messageChannelStIdIdx)

            // Read as a nullable epoch value, then passed to the DAO's dateTimeConverter to
            // produce the storyActiveTill value. A NULL column reaches fromTimestamp as null.
            val _tmpStoryActiveTill: Long? = if (cursor.isNull(messageStoryActiveTillIdx)) null else cursor.getLong(messageStoryActiveTillIdx)
            _tmpMessage.storyActiveTill = dao.dateTimeConverter.fromTimestamp(_tmpStoryActiveTill)

            _tmpMessage.storyUserStid = if (cursor.isNull(messageStoryUserStidIdx)) null else cursor.getString(messageStoryUserStidIdx)

            _tmpMessage.storyId = if (cursor.isNull(messageStoryIdIdx)) null else cursor.getString(messageStoryIdIdx)

            _tmpMessage.attachmentTextFallback = if (cursor.isNull(attachmentTextFallbackIdx)) null else cursor.getString(attachmentTextFallbackIdx)

            val _tmp_5: Int = cursor.getInt(messageShowInConversationIdx)
            _tmpMessage.showInConversation = _tmp_5 != 0

            _tmpMessage.actionFor = if (cursor.isNull(messageActionForIdx)) null else cursor.getString(messageActionForIdx)

            // Looked up by the same chat id the first pass stored. It is null if the loader left
            // that key at its placeholder.
            val _tmpChatDb: ChatDbEntity? = chatsById.get(cursor.getLong(messageChatIdIdx), null)

            // The elvis fallback only applies if the key is missing or null; keys stored in the
            // first pass already hold a list. Rows of one chat receive the same list object.
            val _tmpGroupUser1: ArrayList<UserDbEntityWithBlockedStatus> = usersByChatId.get(cursor.getLong(messageChatIdIdx), null) ?: ArrayList()

            val _tmpGroupDlr3: ArrayList<DeliveryReportDbEntity> = dlrsByChatId.get(cursor.getLong(messageChatIdIdx), null) ?: ArrayList()

            // Uses the quoted server id stored in the first pass. It is null when the loader found
            // no message for it, which includes rows that quote nothing.
            val _tmpMessageReplied: MessageDbEntity? = quotedMessagesByServerId.get(cursor.getLong(messageQuotedServerIdIdx), null)

            // Mirrors the first pass: a row with a NULL string id skips the map lookup and gets a
            // new empty list.
            val _tmpGroupReactions: ArrayList<MessageReactionDbEntity> = (if (cursor.isNull(messageStidIdx)) null else reactionsByStid.get(cursor.getString(messageStidIdx))) ?: ArrayList()

            // Looked up by this message's own server id. Rows that share a server id share the
            // list.
            val _tmpGroupMsgMentions: ArrayList<MessageMentionDbEntity> = mentionsByServerId.get(cursor.getLong(messageServerIdIdx), null) ?: ArrayList()

            // The constructor arguments are positional. Their order must match MessageChatJoin's
            // parameters: message, chat, users, delivery reports, quoted message, reactions,
            // mentions.
            _result.add(MessageChatJoin(_tmpMessage,_tmpChatDb,_tmpGroupUser1,_tmpGroupDlr3,_tmpMessageReplied,_tmpGroupReactions,_tmpGroupMsgMentions))
        }

        // The list is sized to the cursor's row count and holds exactly one entry per row, in the
        // order the query returned them.
        return _result
    }
}
