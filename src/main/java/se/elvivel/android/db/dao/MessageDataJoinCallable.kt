/*
 * Runs one Room query and builds a MessageDataDbJoin from the first row of the result, together
 * with eight related collections. It makes two passes over the cursor. The first pass gathers the
 * key each relation needs from every row into maps seeded with null or empty-list entries, and
 * hands those maps to the matching MainDao_Impl fetch helpers. The second pass maps the first
 * row's columns onto a MessageDbEntity and reads each relation back from its map by the same key.
 * The cursor and query are closed and released in an inner finally, inside the outer one that
 * makes the closing call on the database.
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
import se.elvivel.android.db.entity.MessageDbReactionDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.UserDbEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.MessageDbReactionDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin

/**
 * Callable that returns at most one joined message, built from the first row the query yields, or
 * null when the query yields no rows.
 */
internal class MessageDataJoinCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<MessageDataDbJoin?> {

    /**
     * Returns null when the cursor has no rows; in that case the eight fetch helpers are still
     * called, but with empty maps.
     */
    override fun call(): MessageDataDbJoin? {
        // Relations are loaded in the same transaction as the message row
        MainDao_Impl.getDb(dao).c()
        // This try is paired with the finally at the end of the method, so the call made there on
        // the database runs even if the query, the fetches or the mapping throw.
        try {
            // The cursor is opened inside the outer try, so a failure here still reaches the outer
            // finally; the inner try below ensures the cursor is closed.
            val cursor: Cursor = DBUtil.query(MainDao_Impl.getDb(dao), query, true)
            try {
                // Each column index is looked up once by name before any row is read, and the same
                // index is then used in both the key-gathering loop and the entity mapping.
                val _cursorIndexOfMessageIdRow = CursorUtil.b(cursor, "message_id_row")
                val _cursorIndexOfChatId = CursorUtil.b(cursor, "message_chat_id")
                val _cursorIndexOfChatStId = CursorUtil.b(cursor, "message_chat_st_id")
                val _cursorIndexOfUserId = CursorUtil.b(cursor, "message_user_id")
                val _cursorIndexOfUserInChatId = CursorUtil.b(cursor, "message_user_in_chat_id")
                val _cursorIndexOfServerId = CursorUtil.b(cursor, "message_server_id")
                val _cursorIndexOfStid = CursorUtil.b(cursor, "message_stid")
                val _cursorIndexOfClientId = CursorUtil.b(cursor, "message_client_id")
                val _cursorIndexOfRepliedMsgId = CursorUtil.b(cursor, "message_replied_msgid")
                val _cursorIndexOfRepliedUsrId = CursorUtil.b(cursor, "message_replied_usrid")
                val _cursorIndexOfRepliedTxt = CursorUtil.b(cursor, "message_replied_txt")
                val _cursorIndexOfRepliedAttId = CursorUtil.b(cursor, "message_replied_attid")
                val _cursorIndexOfRepliedAttUrl = CursorUtil.b(cursor, "message_replied_atturl")
                val _cursorIndexOfRepliedAttType = CursorUtil.b(cursor, "message_replied_atttype")
                val _cursorIndexOfRemindAt = CursorUtil.b(cursor, "message_remind_at")
                val _cursorIndexOfIsFavourite = CursorUtil.b(cursor, "message_is_favourite")
                val _cursorIndexOfIsNotified = CursorUtil.b(cursor, "message_is_notified")
                val _cursorIndexOfSourceClientType = CursorUtil.b(cursor, "message_source_client_type")
                val _cursorIndexOfStatus = CursorUtil.b(cursor, "message_status")
                val _cursorIndexOfText = CursorUtil.b(cursor, "message_text")
                val _cursorIndexOfReachText = CursorUtil.b(cursor, "message_reach_text")
                val _cursorIndexOfIsEvent = CursorUtil.b(cursor, "message_is_event")
                val _cursorIndexOfIsFromMe = CursorUtil.b(cursor, "message_is_from_me")
                val _cursorIndexOfTimeReceivedAt = CursorUtil.b(cursor, "message_time_received_at")
                val _cursorIndexOfTimeCreatedAt = CursorUtil.b(cursor, "message_time_created_at")
                val _cursorIndexOfAttachmentLocalFile = CursorUtil.b(cursor, "message_attachment_local_file")
                val _cursorIndexOfAttachmentLocalTempFile = CursorUtil.b(cursor, "message_attachment_local_temp_file")
                val _cursorIndexOfAttachmentMime = CursorUtil.b(cursor, "message_attachment_mime")
                val _cursorIndexOfAttachmentType = CursorUtil.b(cursor, "message_attachment_type")
                val _cursorIndexOfAttachmentId = CursorUtil.b(cursor, "message_attachment_id")
                val _cursorIndexOfAttachmentUrlFull = CursorUtil.b(cursor, "message_attachment_url_full")
                val _cursorIndexOfAttachmentUrlThumb = CursorUtil.b(cursor, "message_attachment_url_thumb")
                val _cursorIndexOfAttachmentUrlMiniThumb = CursorUtil.b(cursor, "message_attachment_url_mini_thumb")
                val _cursorIndexOfAttachmentUrlMicroThumb = CursorUtil.b(cursor, "message_attachment_url_micro_thumb")
                val _cursorIndexOfAttachmentReferenceId = CursorUtil.b(cursor, "message_attachment_reference_id")
                val _cursorIndexOfAttachmentDuration = CursorUtil.b(cursor, "message_attachment_duration")
                val _cursorIndexOfAttachmentWidth = CursorUtil.b(cursor, "message_attachment_width")
                val _cursorIndexOfAttachmentHeight = CursorUtil.b(cursor, "message_attachment_height")
                val _cursorIndexOfAttachmentSize = CursorUtil.b(cursor, "message_attachment_size")
                val _cursorIndexOfAttachmentVoice = CursorUtil.b(cursor, "message_attachment_voice")
                val _cursorIndexOfAttachmentOutgoingQuality = CursorUtil.b(cursor, "message_attachment_outgoing_quality")
                val _cursorIndexOfLinkTitle = CursorUtil.b(cursor, "message_link_title")
                val _cursorIndexOfLinkDescription = CursorUtil.b(cursor, "message_link_description")
                val _cursorIndexOfLinkType = CursorUtil.b(cursor, "message_link_type")
                val _cursorIndexOfLink = CursorUtil.b(cursor, "message_link")
                val _cursorIndexOfRandom = CursorUtil.b(cursor, "message_random")
                val _cursorIndexOfAttachmentFilename = CursorUtil.b(cursor, "message_attachment_filename")
                val _cursorIndexOfEventType = CursorUtil.b(cursor, "message_event_type")
                val _cursorIndexOfEventPerformerUserId = CursorUtil.b(cursor, "message_event_performer_user_id")
                val _cursorIndexOfEventTargetUserId = CursorUtil.b(cursor, "message_event_target_user_id")
                val _cursorIndexOfEventNewChatAvatarId = CursorUtil.b(cursor, "message_event_new_chat_avatar_id")
                val _cursorIndexOfEventOldUsername = CursorUtil.b(cursor, "message_event_old_username")
                val _cursorIndexOfEventNewUsername = CursorUtil.b(cursor, "message_event_new_username")
                val _cursorIndexOfEventNewChatName = CursorUtil.b(cursor, "message_event_new_chat_name")
                val _cursorIndexOfEventNewChatDescription = CursorUtil.b(cursor, "message_event_new_chat_description")
                val _cursorIndexOfEventContent = CursorUtil.b(cursor, "message_event_content")
                // Index lookups work by column name, so these names must match the aliases the
                // query produces; any index resolved from a missing column flows unchecked into
                // the cursor reads below.
                val _cursorIndexOfEventPerformerUserNickname = CursorUtil.b(
                    cursor,
                    "message_event_performer_user_nickname"
                )
                val _cursorIndexOfEventTargetUserNickname = CursorUtil.b(cursor, "message_event_target_user_nickname")
                val _cursorIndexOfQuotedServerId = CursorUtil.b(cursor, "message_quoted_server_id")
                val _cursorIndexOfPinned = CursorUtil.b(cursor, "message_pinned")
                val _cursorIndexOfPinnedBy = CursorUtil.b(cursor, "message_pinned_by")
                val _cursorIndexOfPinnedAt = CursorUtil.b(cursor, "message_pinned_at")
                val _cursorIndexOfAudioTitle = CursorUtil.b(cursor, "message_audio_title")
                val _cursorIndexOfAudioGenre = CursorUtil.b(cursor, "message_audio_genre")
                val _cursorIndexOfAudioAlbum = CursorUtil.b(cursor, "message_audio_album")
                val _cursorIndexOfAudioArtist = CursorUtil.b(cursor, "message_audio_artist")
                val _cursorIndexOfLocationLatitude = CursorUtil.b(cursor, "message_location_latitude")
                val _cursorIndexOfLocationLongitude = CursorUtil.b(cursor, "message_location_longitude")
                val _cursorIndexOfGroupCommentsId = CursorUtil.b(cursor, "message_group_comments_id")
                val _cursorIndexOfGroupCommentsStId = CursorUtil.b(cursor, "message_group_comments_st_id")
                val _cursorIndexOfCommentsCount = CursorUtil.b(cursor, "message_comments_count")
                val _cursorIndexOfAnnouncementStId = CursorUtil.b(cursor, "message_announcement_st_id")
                val _cursorIndexOfChannelStId = CursorUtil.b(cursor, "message_channel_st_id")
                val _cursorIndexOfStoryActiveTill = CursorUtil.b(cursor, "message_story_active_till")
                val _cursorIndexOfStoryUserStid = CursorUtil.b(cursor, "message_story_user_stid")
                val _cursorIndexOfStoryId = CursorUtil.b(cursor, "message_story_id")
                // This column is looked up without the message_ prefix that every other column
                // here uses, so the query must expose it under exactly this name.
                val _cursorIndexOfAttachmentTextFallback = CursorUtil.b(
                    cursor,
                    "attachment_text_fallback"
                )
                val _cursorIndexOfShowInConversation = CursorUtil.b(
                    cursor,
                    "message_show_in_conversation"
                )
                val _cursorIndexOfActionFor = CursorUtil.b(cursor, "message_action_for")
                // Relation maps keyed by strings use ArrayMap, and those keyed by longs use
                // LongSparseArray; each is filled with keys in the loop below, then passed to its
                // fetch helper.
                val _collectionBlockStatus = ArrayMap<String, UserBlockStatusDbJoin?>()
                // Chat members are keyed by the message's chat id. Each key gets an empty list up
                // front, so rows from the same chat share one list.
                val _collectionMembers = LongSparseArray<ArrayList<UserDbEntity>?>()
                // Quoted messages are keyed by quoted server id, with a null placeholder for each
                // key.
                val _collectionQuotedMsg = LongSparseArray<MessageDbEntity?>()
                // Mentions are keyed by the message's stid string; each key starts with an empty
                // list.
                val _collectionMentions = ArrayMap<String, ArrayList<ChatUserDbEntity>>()
                // Full reaction joins are keyed by server id, whereas simple reactions, on the
                // next line, are keyed by the local row id.
                val _collectionReactions = LongSparseArray<ArrayList<MessageDbReactionDataDbJoin>?>()
                val _collectionSimpleReactions = LongSparseArray<ArrayList<MessageDbReactionDbEntity>?>()
                // Stories and story users are keyed by string ids and start as null placeholders,
                // like block statuses.
                val _collectionStoryEntity = ArrayMap<String, StoryEntity?>()
                val _collectionStoryUser = ArrayMap<String, ChatUserDbEntity?>()
                // Collect the relation keys of all rows, then load the related rows in bulk
                while (cursor.moveToNext()) {
                    // Rows with a NULL user-in-chat id add no block-status key, so their block
                    // status can only come out null in the mapping step.
                    if (!cursor.isNull(_cursorIndexOfUserInChatId)) {
                        val _tmpKey = cursor.getString(_cursorIndexOfUserInChatId)
                        _collectionBlockStatus.put(_tmpKey, null)
                    }
                    // Only empty lists are put here, and only when the key is absent, so duplicate
                    // keys never replace a list. For example, three rows with chat id 7 leave one
                    // entry for 7 with one list.
                    val _tmpKey_1 = cursor.getLong(_cursorIndexOfChatId)
                    if (_collectionMembers.g(_tmpKey_1) == null) {
                        _collectionMembers.l(_tmpKey_1, ArrayList())
                    }
                    // There is no isNull check here. With Android's SQLite cursors, getLong
                    // returns 0 for NULL, so every row without a quoted id adds key 0.
                    val _tmpKey_2 = cursor.getLong(_cursorIndexOfQuotedServerId)
                    // Putting null again for a key that is already present just overwrites null
                    // with null, so duplicate quoted ids are harmless.
                    _collectionQuotedMsg.l(_tmpKey_2, null)
                    // A NULL stid adds no mention key; in the mapping step such a row gets a fresh
                    // empty mention list instead.
                    if (!cursor.isNull(_cursorIndexOfStid)) {
                        val _tmpKey_3 = cursor.getString(_cursorIndexOfStid)
                        if (_collectionMentions[_tmpKey_3] == null) {
                            _collectionMentions.put(_tmpKey_3, ArrayList())
                        }
                    }
                    // Reactions use the server id, which is read without a null check, so rows
                    // whose server id is NULL share a single key.
                    val _tmpKey_4 = cursor.getLong(_cursorIndexOfServerId)
                    if (_collectionReactions.g(_tmpKey_4) == null) {
                        _collectionReactions.l(_tmpKey_4, ArrayList())
                    }
                    // Simple reactions use the local row id, so a message with no server id yet
                    // still gets its own key.
                    val _tmpKey_5 = cursor.getLong(_cursorIndexOfMessageIdRow)
                    if (_collectionSimpleReactions.g(_tmpKey_5) == null) {
                        _collectionSimpleReactions.l(_tmpKey_5, ArrayList())
                    }
                    // Story and story-user keys are added only for non-NULL ids, which lets the
                    // mapping step leave both relations null for messages without a story.
                    if (!cursor.isNull(_cursorIndexOfStoryId)) {
                        val _tmpKey_6 = cursor.getString(_cursorIndexOfStoryId)
                        _collectionStoryEntity.put(_tmpKey_6, null)
                    }
                    if (!cursor.isNull(_cursorIndexOfStoryUserStid)) {
                        val _tmpKey_7 = cursor.getString(_cursorIndexOfStoryUserStid)
                        _collectionStoryUser.put(_tmpKey_7, null)
                    }
                }
                // Moves the cursor back before the first row once every key has been gathered; the
                // mapping step then moves to the first row explicitly.
                cursor.moveToPosition(-1)
                // The fetches run only after the loop has seen every row, so each helper receives
                // the complete key set at once rather than one key per row. Their order does not
                // matter here, because each fills its own map.
                MainDao_Impl.fetchUserBlockStatuses(dao, _collectionBlockStatus)
                MainDao_Impl.fetchChatMembers(dao, _collectionMembers)
                MainDao_Impl.fetchQuotedMessages(dao, _collectionQuotedMsg)
                MainDao_Impl.fetchMentions(dao, _collectionMentions)
                MainDao_Impl.fetchReactions(dao, _collectionReactions)
                MainDao_Impl.fetchSimpleReactions(dao, _collectionSimpleReactions)
                MainDao_Impl.fetchStories(dao, _collectionStoryEntity)
                MainDao_Impl.fetchStoryUsers(dao, _collectionStoryUser)
                // Only the first row becomes a result; any further rows contributed keys to the
                // fetches above but are not mapped.
                val _result = if (cursor.moveToFirst()) {
                    // The entity is filled through its setters, one column at a time, in the order
                    // the index lookups were declared.
                    val _tmp = MessageDbEntity()
                    val _tmpMessageIdRow = cursor.getLong(_cursorIndexOfMessageIdRow)
                    _tmp.setMessageIdRow(_tmpMessageIdRow)
                    val _tmpChatId = cursor.getLong(_cursorIndexOfChatId)
                    _tmp.setChatId(_tmpChatId)
                    // Text columns follow one pattern: a NULL column sets null and any other value
                    // is read as a string. Numeric columns read with getLong, getInt or getDouble
                    // have no such check, so a NULL in them arrives as 0.
                    if (cursor.isNull(_cursorIndexOfChatStId)) {
                        _tmp.setChatStId(null)
                    } else {
                        _tmp.setChatStId(cursor.getString(_cursorIndexOfChatStId))
                    }
                    val _tmpUserId = cursor.getLong(_cursorIndexOfUserId)
                    _tmp.setUserId(_tmpUserId)
                    if (cursor.isNull(_cursorIndexOfUserInChatId)) {
                        _tmp.setUserInChatId(null)
                    } else {
                        _tmp.setUserInChatId(cursor.getString(_cursorIndexOfUserInChatId))
                    }
                    val _tmpServerId = cursor.getLong(_cursorIndexOfServerId)
                    _tmp.setServerId(_tmpServerId)
                    if (cursor.isNull(_cursorIndexOfStid)) {
                        _tmp.setStid(null)
                    } else {
                        _tmp.setStid(cursor.getString(_cursorIndexOfStid))
                    }
                    val _tmpClientId = cursor.getLong(_cursorIndexOfClientId)
                    _tmp.setClientId(_tmpClientId)
                    val _tmpRepliedMessageServerId = cursor.getLong(_cursorIndexOfRepliedMsgId)
                    _tmp.setRepliedMessageServerId(_tmpRepliedMessageServerId)
                    val _tmpRepliedMessageUserId = cursor.getLong(_cursorIndexOfRepliedUsrId)
                    _tmp.setRepliedMessageUserId(_tmpRepliedMessageUserId)
                    if (cursor.isNull(_cursorIndexOfRepliedTxt)) {
                        _tmp.setRepliedMessageText(null)
                    } else {
                        _tmp.setRepliedMessageText(cursor.getString(_cursorIndexOfRepliedTxt))
                    }
                    if (cursor.isNull(_cursorIndexOfRepliedAttId)) {
                        _tmp.setRepliedAttachmentId(null)
                    } else {
                        _tmp.setRepliedAttachmentId(cursor.getString(_cursorIndexOfRepliedAttId))
                    }
                    if (cursor.isNull(_cursorIndexOfRepliedAttUrl)) {
                        _tmp.setRepliedAttachmentUrl(null)
                    } else {
                        _tmp.setRepliedAttachmentUrl(cursor.getString(_cursorIndexOfRepliedAttUrl))
                    }
                    if (cursor.isNull(_cursorIndexOfRepliedAttType)) {
                        _tmp.setRepliedAttachmentType(null)
                    } else {
                        _tmp.setRepliedAttachmentType(cursor.getString(_cursorIndexOfRepliedAttType))
                    }
                    val _tmpRemindAt = cursor.getLong(_cursorIndexOfRemindAt)
                    _tmp.setRemindAt(_tmpRemindAt)
                    // Flags are stored as integers, and any non-zero value counts as true; for
                    // example, a stored 2 gives true and 0 gives false.
                    val _tmpIsFavourite = cursor.getInt(_cursorIndexOfIsFavourite) != 0
                    _tmp.setIsFavourite(_tmpIsFavourite)
                    // Unlike the boolean flags around it, this column is read as a Long and passed
                    // on unchanged, so any stored number reaches the entity as it is.
                    val _tmpIsNotified = cursor.getLong(_cursorIndexOfIsNotified)
                    _tmp.setIsNotified(_tmpIsNotified)
                    val _tmpSourceClientType = cursor.getInt(_cursorIndexOfSourceClientType)
                    _tmp.setSourceClientType(_tmpSourceClientType)
                    val _tmpStatus = cursor.getInt(_cursorIndexOfStatus)
                    _tmp.setStatus(_tmpStatus)
                    if (cursor.isNull(_cursorIndexOfText)) {
                        _tmp.setText(null)
                    } else {
                        _tmp.setText(cursor.getString(_cursorIndexOfText))
                    }
                    if (cursor.isNull(_cursorIndexOfReachText)) {
                        _tmp.setReachText(null)
                    } else {
                        _tmp.setReachText(cursor.getString(_cursorIndexOfReachText))
                    }
                    val _tmpIsEvent = cursor.getInt(_cursorIndexOfIsEvent) != 0
                    _tmp.setIsEvent(_tmpIsEvent)
                    val _tmpIsFromMe = cursor.getInt(_cursorIndexOfIsFromMe) != 0
                    _tmp.setIsFromMe(_tmpIsFromMe)
                    val _tmpTimeReceivedAt = cursor.getLong(_cursorIndexOfTimeReceivedAt)
                    _tmp.setTimeReceivedAt(_tmpTimeReceivedAt)
                    val _tmpTimeCreatedAt = cursor.getLong(_cursorIndexOfTimeCreatedAt)
                    _tmp.setTimeCreatedAt(_tmpTimeCreatedAt)
                    if (cursor.isNull(_cursorIndexOfAttachmentLocalFile)) {
                        _tmp.setAttachmentLocalFile(null)
                    } else {
                        _tmp.setAttachmentLocalFile(cursor.getString(_cursorIndexOfAttachmentLocalFile))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentLocalTempFile)) {
                        _tmp.setAttachmentLocalTempFile(null)
                    } else {
                        _tmp.setAttachmentLocalTempFile(cursor.getString(_cursorIndexOfAttachmentLocalTempFile))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentMime)) {
                        _tmp.setAttachmentMime(null)
                    } else {
                        _tmp.setAttachmentMime(cursor.getString(_cursorIndexOfAttachmentMime))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentType)) {
                        _tmp.setAttachmentType(null)
                    } else {
                        _tmp.setAttachmentType(cursor.getString(_cursorIndexOfAttachmentType))
                    }
                    val _tmpAttachmentId = cursor.getLong(_cursorIndexOfAttachmentId)
                    _tmp.setAttachmentId(_tmpAttachmentId)
                    if (cursor.isNull(_cursorIndexOfAttachmentUrlFull)) {
                        _tmp.setAttachmentUrlFull(null)
                    } else {
                        _tmp.setAttachmentUrlFull(cursor.getString(_cursorIndexOfAttachmentUrlFull))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentUrlThumb)) {
                        _tmp.setAttachmentUrlThumb(null)
                    } else {
                        _tmp.setAttachmentUrlThumb(cursor.getString(_cursorIndexOfAttachmentUrlThumb))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentUrlMiniThumb)) {
                        _tmp.setAttachmentUrlMiniThumb(null)
                    } else {
                        _tmp.setAttachmentUrlMiniThumb(cursor.getString(_cursorIndexOfAttachmentUrlMiniThumb))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentUrlMicroThumb)) {
                        _tmp.setAttachmentUrlMicroThumb(null)
                    } else {
                        _tmp.setAttachmentUrlMicroThumb(cursor.getString(_cursorIndexOfAttachmentUrlMicroThumb))
                    }
                    val _tmpAttachmentReferenceId = cursor.getLong(_cursorIndexOfAttachmentReferenceId)
                    _tmp.setAttachmentReferenceId(_tmpAttachmentReferenceId)
                    val _tmpAttachmentDuration = cursor.getLong(_cursorIndexOfAttachmentDuration)
                    _tmp.setAttachmentDuration(_tmpAttachmentDuration)
                    // Width and height are read as Int, while duration and size are read as Long.
                    val _tmpAttachmentWidth = cursor.getInt(_cursorIndexOfAttachmentWidth)
                    _tmp.setAttachmentWidth(_tmpAttachmentWidth)
                    val _tmpAttachmentHeight = cursor.getInt(_cursorIndexOfAttachmentHeight)
                    _tmp.setAttachmentHeight(_tmpAttachmentHeight)
                    val _tmpAttachmentSize = cursor.getLong(_cursorIndexOfAttachmentSize)
                    _tmp.setAttachmentSize(_tmpAttachmentSize)
                    val _tmpAttachmentVoice = cursor.getInt(_cursorIndexOfAttachmentVoice) != 0
                    _tmp.setAttachmentVoice(_tmpAttachmentVoice)
                    val _tmpAttachmentOutgoingQuality = cursor.getInt(_cursorIndexOfAttachmentOutgoingQuality)
                    _tmp.setAttachmentOutgoingQuality(_tmpAttachmentOutgoingQuality)
                    if (cursor.isNull(_cursorIndexOfLinkTitle)) {
                        _tmp.setLinkTitle(null)
                    } else {
                        _tmp.setLinkTitle(cursor.getString(_cursorIndexOfLinkTitle))
                    }
                    if (cursor.isNull(_cursorIndexOfLinkDescription)) {
                        _tmp.setLinkDescription(null)
                    } else {
                        _tmp.setLinkDescription(cursor.getString(_cursorIndexOfLinkDescription))
                    }
                    if (cursor.isNull(_cursorIndexOfLinkType)) {
                        _tmp.setLinkType(null)
                    } else {
                        _tmp.setLinkType(cursor.getString(_cursorIndexOfLinkType))
                    }
                    if (cursor.isNull(_cursorIndexOfLink)) {
                        _tmp.setLink(null)
                    } else {
                        _tmp.setLink(cursor.getString(_cursorIndexOfLink))
                    }
                    if (cursor.isNull(_cursorIndexOfRandom)) {
                        _tmp.setRandom(null)
                    } else {
                        _tmp.setRandom(cursor.getString(_cursorIndexOfRandom))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentFilename)) {
                        _tmp.setAttachmentFilename(null)
                    } else {
                        _tmp.setAttachmentFilename(cursor.getString(_cursorIndexOfAttachmentFilename))
                    }
                    if (cursor.isNull(_cursorIndexOfEventType)) {
                        _tmp.setEventType(null)
                    } else {
                        _tmp.setEventType(cursor.getString(_cursorIndexOfEventType))
                    }
                    val _tmpEventPerformerUserId = cursor.getLong(_cursorIndexOfEventPerformerUserId)
                    _tmp.setEventPerformerUserId(_tmpEventPerformerUserId)
                    val _tmpEventTargetUserId = cursor.getLong(_cursorIndexOfEventTargetUserId)
                    _tmp.setEventTargetUserId(_tmpEventTargetUserId)
                    val _tmpEventNewChatAvatarId = cursor.getLong(_cursorIndexOfEventNewChatAvatarId)
                    _tmp.setEventNewChatAvatarId(_tmpEventNewChatAvatarId)
                    if (cursor.isNull(_cursorIndexOfEventOldUsername)) {
                        _tmp.setEventOldUsername(null)
                    } else {
                        _tmp.setEventOldUsername(cursor.getString(_cursorIndexOfEventOldUsername))
                    }
                    if (cursor.isNull(_cursorIndexOfEventNewUsername)) {
                        _tmp.setEventNewUsername(null)
                    } else {
                        _tmp.setEventNewUsername(cursor.getString(_cursorIndexOfEventNewUsername))
                    }
                    if (cursor.isNull(_cursorIndexOfEventNewChatName)) {
                        _tmp.setEventNewChatName(null)
                    } else {
                        _tmp.setEventNewChatName(cursor.getString(_cursorIndexOfEventNewChatName))
                    }
                    if (cursor.isNull(_cursorIndexOfEventNewChatDescription)) {
                        _tmp.setEventNewChatDescription(null)
                    } else {
                        _tmp.setEventNewChatDescription(cursor.getString(_cursorIndexOfEventNewChatDescription))
                    }
                    if (cursor.isNull(_cursorIndexOfEventContent)) {
                        _tmp.setEventContent(null)
                    } else {
                        _tmp.setEventContent(cursor.getString(_cursorIndexOfEventContent))
                    }
                    if (cursor.isNull(_cursorIndexOfEventPerformerUserNickname)) {
                        _tmp.setEventPerformerUserNickname(null)
                    } else {
                        _tmp.setEventPerformerUserNickname(cursor.getString(_cursorIndexOfEventPerformerUserNickname))
                    }
                    if (cursor.isNull(_cursorIndexOfEventTargetUserNickname)) {
                        _tmp.setEventTargetUserNickname(null)
                    } else {
                        _tmp.setEventTargetUserNickname(cursor.getString(_cursorIndexOfEventTargetUserNickname))
                    }
                    val _tmpQuotedMessageServerId = cursor.getLong(_cursorIndexOfQuotedServerId)
                    _tmp.setQuotedMessageServerId(_tmpQuotedMessageServerId)
                    val _tmpIsPinned = cursor.getInt(_cursorIndexOfPinned) != 0
                    _tmp.setIsPinned(_tmpIsPinned)
                    val _tmpPinnedBy = cursor.getLong(_cursorIndexOfPinnedBy)
                    _tmp.setPinnedBy(_tmpPinnedBy)
                    val _tmpPinnedAt = cursor.getLong(_cursorIndexOfPinnedAt)
                    _tmp.setPinnedAt(_tmpPinnedAt)
                    if (cursor.isNull(_cursorIndexOfAudioTitle)) {
                        _tmp.setAudioTitle(null)
                    } else {
                        _tmp.setAudioTitle(cursor.getString(_cursorIndexOfAudioTitle))
                    }
                    if (cursor.isNull(_cursorIndexOfAudioGenre)) {
                        _tmp.setAudioGenre(null)
                    } else {
                        _tmp.setAudioGenre(cursor.getString(_cursorIndexOfAudioGenre))
                    }
                    if (cursor.isNull(_cursorIndexOfAudioAlbum)) {
                        _tmp.setAudioAlbum(null)
                    } else {
                        _tmp.setAudioAlbum(cursor.getString(_cursorIndexOfAudioAlbum))
                    }
                    if (cursor.isNull(_cursorIndexOfAudioArtist)) {
                        _tmp.setAudioArtist(null)
                    } else {
                        _tmp.setAudioArtist(cursor.getString(_cursorIndexOfAudioArtist))
                    }
                    // Latitude and longitude are read as doubles with no null check, so a NULL
                    // location arrives as 0.0, 0.0.
                    val _tmpLocationLatitude = cursor.getDouble(_cursorIndexOfLocationLatitude)
                    _tmp.setLocationLatitude(_tmpLocationLatitude)
                    val _tmpLocationLongitude = cursor.getDouble(_cursorIndexOfLocationLongitude)
                    _tmp.setLocationLongitude(_tmpLocationLongitude)
                    // These two numeric columns, unlike the others, are null-checked and passed on
                    // as nullable Longs, so NULL stays distinct from 0.
                    if (cursor.isNull(_cursorIndexOfGroupCommentsId)) {
                        _tmp.setGroupCommentsId(null)
                    } else {
                        _tmp.setGroupCommentsId(cursor.getLong(_cursorIndexOfGroupCommentsId))
                    }
                    if (cursor.isNull(_cursorIndexOfGroupCommentsStId)) {
                        _tmp.setGroupCommentsStId(null)
                    } else {
                        _tmp.setGroupCommentsStId(cursor.getString(_cursorIndexOfGroupCommentsStId))
                    }
                    if (cursor.isNull(_cursorIndexOfCommentsCount)) {
                        _tmp.setCommentsCount(null)
                    } else {
                        _tmp.setCommentsCount(cursor.getLong(_cursorIndexOfCommentsCount))
                    }
                    if (cursor.isNull(_cursorIndexOfAnnouncementStId)) {
                        _tmp.setAnnouncementStId(null)
                    } else {
                        _tmp.setAnnouncementStId(cursor.getString(_cursorIndexOfAnnouncementStId))
                    }
                    if (cursor.isNull(_cursorIndexOfChannelStId)) {
                        _tmp.setChannelStId(null)
                    } else {
                        _tmp.setChannelStId(cursor.getString(_cursorIndexOfChannelStId))
                    }
                    // The expiry millis are kept as a nullable Long, so that a NULL column reaches
                    // the converter as null rather than as 0.
                    val _tmp_1: Long?
                    if (cursor.isNull(_cursorIndexOfStoryActiveTill)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = cursor.getLong(_cursorIndexOfStoryActiveTill)
                    }
                    // The converter accessor is called, but the conversion itself goes through the
                    // static DateTimeConverter.fromMillis on the next line.
                    MainDao_Impl.getDateTimeConverter(dao)
                    val _tmp_2 = DateTimeConverter.fromMillis(_tmp_1)
                    _tmp.setStoryActiveTill(_tmp_2)
                    if (cursor.isNull(_cursorIndexOfStoryUserStid)) {
                        _tmp.setStoryUserStid(null)
                    } else {
                        _tmp.setStoryUserStid(cursor.getString(_cursorIndexOfStoryUserStid))
                    }
                    if (cursor.isNull(_cursorIndexOfStoryId)) {
                        _tmp.setStoryId(null)
                    } else {
                        _tmp.setStoryId(cursor.getString(_cursorIndexOfStoryId))
                    }
                    if (cursor.isNull(_cursorIndexOfAttachmentTextFallback)) {
                        _tmp.setAttachmentTextFallback(null)
                    } else {
                        _tmp.setAttachmentTextFallback(cursor.getString(_cursorIndexOfAttachmentTextFallback))
                    }
                    // Read as an integer flag with no null check, so a NULL here comes out false.
                    val _tmpShowInConversation = cursor.getInt(_cursorIndexOfShowInConversation) != 0
                    _tmp.setShowInConversation(_tmpShowInConversation)
                    if (cursor.isNull(_cursorIndexOfActionFor)) {
                        _tmp.setActionFor(null)
                    } else {
                        _tmp.setActionFor(cursor.getString(_cursorIndexOfActionFor))
                    }

                    // Block status is null when the row has no user-in-chat id, or when the map
                    // holds null for that key after fetchUserBlockStatuses.
                    val _tmpUserBlockStatus: UserBlockStatusDbJoin? = if (!cursor.isNull(_cursorIndexOfUserInChatId)) {
                        val _tmpKey = cursor.getString(_cursorIndexOfUserInChatId)
                        _collectionBlockStatus[_tmpKey]
                    } else null
                    // The fallback means members are never null here: a missing entry or a null
                    // value gives a fresh empty list.
                    val _tmpMembers: ArrayList<UserDbEntity>? = _collectionMembers.g(cursor.getLong(_cursorIndexOfChatId))
                        ?: ArrayList()
                    // No fallback is used, so the quoted message is whatever the map holds for
                    // this key, and may be null. With the 0 key from a NULL column, it is whatever
                    // was left under 0.
                    val _tmpQuotedMessage: MessageDbEntity? = _collectionQuotedMsg.g(cursor.getLong(_cursorIndexOfQuotedServerId))
                    // Mentions are never null: a NULL stid, or a missing or null entry, gives an
                    // empty list.
                    val _tmpMentions: ArrayList<ChatUserDbEntity>? = if (!cursor.isNull(_cursorIndexOfStid)) {
                        _collectionMentions[cursor.getString(_cursorIndexOfStid)]
                            ?: ArrayList()
                    } else {
                        ArrayList()
                    }
                    // Both reaction lists fall back to empty lists; full reactions are looked up
                    // by server id and simple reactions by local row id, matching the keys used in
                    // the first pass.
                    val _tmpReactions: ArrayList<MessageDbReactionDataDbJoin>? = _collectionReactions.g(cursor.getLong(_cursorIndexOfServerId))
                        ?: ArrayList()
                    val _tmpSimpleReactions: ArrayList<MessageDbReactionDbEntity>? =
                        _collectionSimpleReactions.g(cursor.getLong(_cursorIndexOfMessageIdRow))
                            ?: ArrayList()
                    // Like block status, the story and its user are null when the id column is
                    // NULL, or when the fetch left the placeholder null.
                    val _tmpStory: StoryEntity? = if (!cursor.isNull(_cursorIndexOfStoryId)) {
                        val _tmpKey_1 = cursor.getString(_cursorIndexOfStoryId)
                        _collectionStoryEntity[_tmpKey_1]
                    } else null
                    val _tmpStoryUser: ChatUserDbEntity? = if (!cursor.isNull(_cursorIndexOfStoryUserStid)) {
                        val _tmpKey_2 = cursor.getString(_cursorIndexOfStoryUserStid)
                        _collectionStoryUser[_tmpKey_2]
                    } else null
                    // The join's argument order must match the MessageDataDbJoin constructor. The
                    // entity comes first, followed by the relations in the same order in which
                    // their maps were declared.
                    MessageDataDbJoin(
                        _tmp,
                        _tmpUserBlockStatus,
                        _tmpMembers,
                        _tmpQuotedMessage,
                        _tmpMentions,
                        _tmpReactions,
                        _tmpSimpleReactions,
                        _tmpStory,
                        _tmpStoryUser
                    )
                } else {
                    // An empty cursor skips all mapping and leaves the result null, but the call
                    // below still runs before return.
                    null
                }
                // This call is reached only after mapping finishes without throwing; if any step
                // above throws, it is skipped, while the outer finally still runs.
                MainDao_Impl.getDb(dao).r()
                return _result
            } finally {
                // The cursor is closed and the query released on every path, including exceptions,
                // and both happen before the outer finally's database call.
                cursor.close()
                query.release()
            }
        } finally {
            // Runs last on every path, after the cursor is closed; it pairs with the call made on
            // the database before the outer try.
            MainDao_Impl.getDb(dao).h()
        }
    }
}
