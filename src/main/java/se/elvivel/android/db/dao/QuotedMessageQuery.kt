/*
 * Loads one message row with three sets of related data and returns them as a QuotedMessageDbJoin,
 * or null when the query yields no row. Within one transaction the cursor is read twice. A first
 * pass collects each row's quoted server id, stid and server id as keys in three maps, and the dao
 * fills those maps. The first row is then mapped to a MessageDbEntity and joined with the map
 * entries for its own keys. The column indexes found up front serve both passes, and the cursor
 * and query are released before the transaction ends.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.join.QuotedMessageDbJoin

/**
 * Uses the dao for its database and its three map-filling methods. The query is released at the
 * end of every call.
 */
class QuotedMessageQuery(
    private val dao: MainDao_Impl,
    private val query: RoomSQLiteQuery
) : Callable<QuotedMessageDbJoin?> {

    /**
     * Returns null when the cursor is empty, and otherwise the join built from the first row.
     * Exceptions from the query, the column lookups or the dao calls propagate only after the
     * finally blocks have closed the cursor, released the query and ended the transaction.
     */
    override fun call(): QuotedMessageDbJoin? {
        val db = dao.database
        // The transaction spans the main query and the three relation loads, so all of them read
        // the same database state. The outer finally ends it whatever happens.
        db.beginTransaction()
        try {
            // The cursor is opened inside the transaction. The inner finally closes it, and that
            // runs before the outer finally ends the transaction.
            val cursor = DBUtil.query(db, query, true)
            try {
                // Every column is resolved by name once, before either pass. getColumnIndexOrThrow
                // throws if the query selects no column with exactly this name, so the SQL must
                // alias all of these columns.
                val messageIdRowIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_id_row")
                val messageChatIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_id")
                val messageChatStIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_chat_st_id")
                val messageUserIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_id")
                val messageUserInChatIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_user_in_chat_id")
                // This column keys the reply map in the first pass and also becomes the entity's
                // serverId.
                val messageServerIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_server_id")
                // This column is read as a map key in the first pass and as the stid field in the
                // second. It may be NULL, so every use checks for that first.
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
                // This column keys the map of quoted messages and is also stored on the entity
                // through setQuotedServerId.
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
                val attachmentTextFallbackIdx = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_text_fallback")
                val messageShowInConversationIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_show_in_conversation")
                val messageActionForIdx = CursorUtil.getColumnIndexOrThrow(cursor, "message_action_for")

                // Holds one slot per quoted server id, each starting as null. After the dao call a
                // slot holds a single entity, or stays null when the dao put none there.
                val siblingsByQuotedId = LongSparseArray<MessageDbEntity?>()
                // Holds one list per distinct stid. Rows with a NULL stid add no key here.
                val linkedByUrl = ArrayMap<String?, ArrayList<MessageDbEntity>?>()
                // Holds one list per distinct message server id. The dao receives it with empty
                // lists, and the join reads whatever the lists hold afterwards.
                val messagesByReplyQuotedId = LongSparseArray<ArrayList<MessageDbEntity>?>()

                // First pass only collects the relation keys so the related rows can be loaded in bulk
                while (cursor.moveToNext()) {
                    // Putting a null value registers the key. A repeated quoted server id just
                    // writes the same placeholder again.
                    siblingsByQuotedId.put(cursor.getLong(messageQuotedServerIdIdx), null)
                    // A NULL stid is skipped here rather than added as a null key.
                    if (!cursor.isNull(messageStidIdx)) {
                        val key = cursor.getString(messageStidIdx)
                        // Only a missing or null entry gets a new list, so a stid shared by
                        // several rows keeps the one list created for its first row. Example: rows
                        // with stids a, b, a leave two keys, each with one empty list.
                        if (linkedByUrl.getOrDefault(key, null) == null) {
                            linkedByUrl.put(key, ArrayList())
                        }
                    }
                    // The server id key is read for every row. As with the stid map, an existing
                    // list is kept when two rows share an id.
                    val replyKey = cursor.getLong(messageServerIdIdx)
                    if (messagesByReplyQuotedId.get(replyKey, null) == null) {
                        messagesByReplyQuotedId.put(replyKey, ArrayList())
                    }
                }

                // Rewinds to before the first row, since the key pass left the cursor past its
                // end. The mapping step below then positions itself with moveToFirst.
                cursor.moveToPosition(-1)
                // All three loads run after every key is gathered and before any row is mapped,
                // because the join below reads the values they leave in the maps.
                dao.fetchQuotedMessages(siblingsByQuotedId)
                // Loads for the stid keys gathered in the first pass.
                dao.fetchRelatedByStid(linkedByUrl)
                // Loads for the server id keys. A list the dao leaves empty gives the join an
                // empty reply list.
                dao.fetchRelatedByServerId(messagesByReplyQuotedId)

                // Stays null when the cursor has no rows, and call then returns null.
                var result: QuotedMessageDbJoin? = null
                // Only the first row is turned into a join. Any further rows contributed keys to
                // the maps in the first pass but are not mapped.
                if (cursor.moveToFirst()) {
                    // Fields are copied column by column. Nullable text columns go through an
                    // isNull check so that SQL NULL becomes Kotlin null, while most numeric
                    // columns are read directly without that check.
                    val msg = MessageDbEntity()
                    msg.idRow = cursor.getLong(messageIdRowIdx)
                    msg.chatId = cursor.getLong(messageChatIdIdx)
                    msg.chatStId = if (cursor.isNull(messageChatStIdIdx)) null else cursor.getString(messageChatStIdIdx)
                    msg.userId = cursor.getLong(messageUserIdIdx)
                    msg.userInChatId = if (cursor.isNull(messageUserInChatIdIdx)) null else cursor.getString(messageUserInChatIdIdx)
                    // The server id stored here is the same value used as the reply-map key in the
                    // first pass and in the lookup at the end.
                    msg.serverId = cursor.getLong(messageServerIdIdx)
                    msg.stid = if (cursor.isNull(messageStidIdx)) null else cursor.getString(messageStidIdx)
                    msg.clientId = cursor.getLong(messageClientIdIdx)
                    msg.repliedMsgId = cursor.getLong(messageRepliedMsgidIdx)
                    msg.repliedUserId = cursor.getLong(messageRepliedUsridIdx)
                    msg.repliedText = if (cursor.isNull(messageRepliedTxtIdx)) null else cursor.getString(messageRepliedTxtIdx)
                    msg.repliedAttachmentId = if (cursor.isNull(messageRepliedAttidIdx)) null else cursor.getString(messageRepliedAttidIdx)
                    msg.repliedAttachmentUrl = if (cursor.isNull(messageRepliedAtturlIdx)) null else cursor.getString(messageRepliedAtturlIdx)
                    msg.repliedAttachmentType = if (cursor.isNull(messageRepliedAtttypeIdx)) null else cursor.getString(messageRepliedAtttypeIdx)
                    msg.remindAt = cursor.getLong(messageRemindAtIdx)
                    // Flags are stored as integers and any non-zero value reads as true. For
                    // example, 1 gives true and 0 gives false.
                    msg.isFavourite = cursor.getInt(messageIsFavouriteIdx) != 0
                    // This value is read as a raw Long and stored unchanged, unlike the
                    // message_is_* flags around it, which become Boolean.
                    msg.notified = cursor.getLong(messageIsNotifiedIdx)
                    msg.sourceClientType = cursor.getInt(messageSourceClientTypeIdx)
                    msg.status = cursor.getInt(messageStatusIdx)
                    msg.text = if (cursor.isNull(messageTextIdx)) null else cursor.getString(messageTextIdx)
                    msg.reachText = if (cursor.isNull(messageReachTextIdx)) null else cursor.getString(messageReachTextIdx)
                    msg.isEvent = cursor.getInt(messageIsEventIdx) != 0
                    msg.isFromMe = cursor.getInt(messageIsFromMeIdx) != 0
                    msg.timeReceivedAt = cursor.getLong(messageTimeReceivedAtIdx)
                    // From here on the fields are set through setter calls. The pairing of column
                    // to field follows the same name pattern as above.
                    msg.setTimeCreatedAt(cursor.getLong(messageTimeCreatedAtIdx))
                    msg.setAttachmentLocalFile(if (cursor.isNull(messageAttachmentLocalFileIdx)) null else cursor.getString(messageAttachmentLocalFileIdx))
                    msg.setAttachmentLocalTempFile(if (cursor.isNull(messageAttachmentLocalTempFileIdx)) null else cursor.getString(messageAttachmentLocalTempFileIdx))
                    msg.setAttachmentMime(if (cursor.isNull(messageAttachmentMimeIdx)) null else cursor.getString(messageAttachmentMimeIdx))
                    msg.setAttachmentType(if (cursor.isNull(messageAttachmentTypeIdx)) null else cursor.getString(messageAttachmentTypeIdx))
                    // The attachment id, reference id, duration, width, height and size are all
                    // read without a NULL check.
                    msg.setAttachmentId(cursor.getLong(messageAttachmentIdIdx))
                    msg.setAttachmentUrlFull(if (cursor.isNull(messageAttachmentUrlFullIdx)) null else cursor.getString(messageAttachmentUrlFullIdx))
                    msg.setAttachmentUrlThumb(if (cursor.isNull(messageAttachmentUrlThumbIdx)) null else cursor.getString(messageAttachmentUrlThumbIdx))
                    msg.setAttachmentUrlMiniThumb(if (cursor.isNull(messageAttachmentUrlMiniThumbIdx)) null else cursor.getString(messageAttachmentUrlMiniThumbIdx))
                    msg.setAttachmentUrlMicroThumb(if (cursor.isNull(messageAttachmentUrlMicroThumbIdx)) null else cursor.getString(messageAttachmentUrlMicroThumbIdx))
                    msg.setAttachmentReferenceId(cursor.getLong(messageAttachmentReferenceIdIdx))
                    msg.setAttachmentDuration(cursor.getLong(messageAttachmentDurationIdx))
                    msg.setAttachmentWidth(cursor.getInt(messageAttachmentWidthIdx))
                    msg.setAttachmentHeight(cursor.getInt(messageAttachmentHeightIdx))
                    msg.setAttachmentSize(cursor.getLong(messageAttachmentSizeIdx))
                    msg.setAttachmentVoice(cursor.getInt(messageAttachmentVoiceIdx) != 0)
                    msg.setAttachmentOutgoingQuality(cursor.getInt(messageAttachmentOutgoingQualityIdx))
                    msg.setLinkTitle(if (cursor.isNull(messageLinkTitleIdx)) null else cursor.getString(messageLinkTitleIdx))
                    msg.setLinkDescription(if (cursor.isNull(messageLinkDescriptionIdx)) null else cursor.getString(messageLinkDescriptionIdx))
                    msg.setLinkType(if (cursor.isNull(messageLinkTypeIdx)) null else cursor.getString(messageLinkTypeIdx))
                    msg.setLink(if (cursor.isNull(messageLinkIdx)) null else cursor.getString(messageLinkIdx))
                    msg.setRandom(if (cursor.isNull(messageRandomIdx)) null else cursor.getString(messageRandomIdx))
                    msg.setAttachmentFilename(if (cursor.isNull(messageAttachmentFilenameIdx)) null else cursor.getString(messageAttachmentFilenameIdx))
                    msg.setEventType(if (cursor.isNull(messageEventTypeIdx)) null else cursor.getString(messageEventTypeIdx))
                    msg.setEventPerformerUserId(cursor.getLong(messageEventPerformerUserIdIdx))
                    msg.setEventTargetUserId(cursor.getLong(messageEventTargetUserIdIdx))
                    msg.setEventNewChatAvatarId(cursor.getLong(messageEventNewChatAvatarIdIdx))
                    msg.setEventOldUsername(if (cursor.isNull(messageEventOldUsernameIdx)) null else cursor.getString(messageEventOldUsernameIdx))
                    msg.setEventNewUsername(if (cursor.isNull(messageEventNewUsernameIdx)) null else cursor.getString(messageEventNewUsernameIdx))
                    msg.setEventNewChatName(if (cursor.isNull(messageEventNewChatNameIdx)) null else cursor.getString(messageEventNewChatNameIdx))
                    msg.setEventNewChatDescription(if (cursor.isNull(messageEventNewChatDescriptionIdx)) null else cursor.getString(messageEventNewChatDescriptionIdx))
                    msg.setEventContent(if (cursor.isNull(messageEventContentIdx)) null else cursor.getString(messageEventContentIdx))
                    msg.setEventPerformerUserNickname(if (cursor.isNull(messageEventPerformerUserNicknameIdx)) null else cursor.getString(messageEventPerformerUserNicknameIdx))
                    msg.setEventTargetUserNickname(if (cursor.isNull(messageEventTargetUserNicknameIdx)) null else cursor.getString(messageEventTargetUserNicknameIdx))
                    // The quoted server id read again here is the key for the quoted-message
                    // lookup below.
                    msg.setQuotedServerId(cursor.getLong(messageQuotedServerIdIdx))
                    msg.setPinned(cursor.getInt(messagePinnedIdx) != 0)
                    msg.setPinnedBy(cursor.getLong(messagePinnedByIdx))
                    msg.setPinnedAt(cursor.getLong(messagePinnedAtIdx))
                    msg.setAudioTitle(if (cursor.isNull(messageAudioTitleIdx)) null else cursor.getString(messageAudioTitleIdx))
                    msg.setAudioGenre(if (cursor.isNull(messageAudioGenreIdx)) null else cursor.getString(messageAudioGenreIdx))
                    msg.setAudioAlbum(if (cursor.isNull(messageAudioAlbumIdx)) null else cursor.getString(messageAudioAlbumIdx))
                    msg.setAudioArtist(if (cursor.isNull(messageAudioArtistIdx)) null else cursor.getString(messageAudioArtistIdx))
                    msg.setLocationLatitude(cursor.getDouble(messageLocationLatitudeIdx))
                    msg.setLocationLongitude(cursor.getDouble(messageLocationLongitudeIdx))
                    // These two values are nullable: a NULL column gives null instead of a number,
                    // so a missing value can be told apart from zero.
                    msg.setGroupCommentsId(if (cursor.isNull(messageGroupCommentsIdIdx)) null else cursor.getLong(messageGroupCommentsIdIdx))
                    msg.setGroupCommentsStId(if (cursor.isNull(messageGroupCommentsStIdIdx)) null else cursor.getString(messageGroupCommentsStIdIdx))
                    msg.setCommentsCount(if (cursor.isNull(messageCommentsCountIdx)) null else cursor.getLong(messageCommentsCountIdx))
                    msg.setAnnouncementStId(if (cursor.isNull(messageAnnouncementStIdIdx)) null else cursor.getString(messageAnnouncementStIdIdx))
                    msg.setChannelStId(if (cursor.isNull(messageChannelStIdIdx)) null else cursor.getString(messageChannelStIdIdx))
                    // The story expiry is kept in the column as milliseconds and turned into a
                    // date-time value by DateTimeConverter.fromMillis. A NULL column is passed on
                    // as null rather than read as a number.
                    var storyActiveTillMillis: Long? = null
                    if (!cursor.isNull(messageStoryActiveTillIdx)) {
                        storyActiveTillMillis = cursor.getLong(messageStoryActiveTillIdx)
                    }
                    msg.setStoryActiveTill(DateTimeConverter.fromMillis(storyActiveTillMillis))
                    msg.setStoryUserStid(if (cursor.isNull(messageStoryUserStidIdx)) null else cursor.getString(messageStoryUserStidIdx))
                    msg.setStoryId(if (cursor.isNull(messageStoryIdIdx)) null else cursor.getString(messageStoryIdIdx))
                    msg.setAttachmentTextFallback(if (cursor.isNull(attachmentTextFallbackIdx)) null else cursor.getString(attachmentTextFallbackIdx))
                    msg.setShowInConversation(cursor.getInt(messageShowInConversationIdx) != 0)
                    msg.setActionFor(if (cursor.isNull(messageActionForIdx)) null else cursor.getString(messageActionForIdx))

                    // Null when the dao put no entity under this quoted server id.
                    val quotedSibling = siblingsByQuotedId.get(cursor.getLong(messageQuotedServerIdIdx))
                    // A NULL stid has no map entry, so no lookup is made and the empty list is
                    // used below.
                    val linkedMessages = if (!cursor.isNull(messageStidIdx)) linkedByUrl.get(cursor.getString(messageStidIdx)) else null
                    // Falls back to an empty list when the entry for this server id is null.
                    val replies = messagesByReplyQuotedId.get(cursor.getLong(messageServerIdIdx)) ?: ArrayList()
                    // The join always receives non-null lists, so callers see an empty list rather
                    // than null when nothing related was found. Only the quoted sibling may be
                    // null.
                    result = QuotedMessageDbJoin(msg, quotedSibling, linkedMessages ?: ArrayList(), replies)
                }

                // The transaction is marked successful only after the join is built. An exception
                // before this line skips it, so endTransaction does not commit.
                db.setTransactionSuccessful()
                return result
            } finally {
                // Closing and releasing happen on both the normal and the exceptional path. After
                // release the query must not be used again, so another call needs a new query.
                cursor.close()
                query.release()
            }
        } finally {
            // Ends the transaction after the inner finally has closed the cursor. It commits only
            // if setTransactionSuccessful was reached.
            db.endTransaction()
        }
    }
}
