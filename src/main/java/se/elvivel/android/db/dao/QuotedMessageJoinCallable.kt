/*
 * Loads one message row together with the message it quotes, its reactions and its mentions, all
 * inside one database transaction. call runs the held query and reads the cursor twice. The first
 * pass gathers lookup keys from every row into three maps, which are then handed to the DAO's
 * relationship fetchers. The second pass maps only the first row into a MessageDbEntity and builds
 * a QuotedMessageDbJoin from it and the map entries under that row's keys. The cursor is closed
 * and the query released on every path, and an empty result gives null.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.Date
import java.util.concurrent.Callable
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.MentionDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionDbEntity
import se.elvivel.android.db.entity.join.QuotedMessageDbJoin

/**
 * Wraps a prepared query and the DAO that owns the database, so the whole read can be handed to
 * anything that accepts a Callable. The result is nullable because a query with no rows yields
 * null.
 */
class QuotedMessageJoinCallable : Callable<QuotedMessageDbJoin?> {

	/**
	 * Prepared statement with its arguments already bound by the caller. call releases it in a
	 * finally block on every path, so after call returns this object has been handed back, and a
	 * second call would run a released query.
	 */
	val query: RoomSQLiteQuery
	/**
	 * Supplies __db for the transaction and cursor, plus the three relationship fetchers that fill
	 * the key maps built in call.
	 */
	val dao: MainDao_Impl

	/**
	 * Only stores the two references; no database work happens until call runs.
	 */
	constructor(dao: MainDao_Impl, query: RoomSQLiteQuery) {
		this.dao = dao
		this.query = query
	}

	/**
	 * Builds the result in stages: begin a transaction, open the cursor, resolve every column
	 * index, collect relationship keys from all rows, fetch the related rows in bulk, then map the
	 * first row. Any exception skips setTransactionSuccessful, so the transaction ends without
	 * being marked successful. The cursor and query are still cleaned up.
	 */
	override fun call(): QuotedMessageDbJoin? {
		// Begun before the query so the main select and the three relationship fetches run in one
		// transaction. The outer finally pairs it with endTransaction, even if opening the cursor
		// throws.
		dao.__db.beginTransaction()
		try {
			// Stays null unless the cursor has at least one row.
			var _result: QuotedMessageDbJoin? = null
			// Opens the cursor on the DAO's database. The inner finally closes it, and that
			// happens before the outer finally ends the transaction.
			val _cursor = DBUtil.query(dao.__db, query, true)
			try {
				// getColumnIndexOrThrow throws IllegalArgumentException when a name is absent, so
				// the query's result must contain every one of these column names exactly. Each
				// index is resolved once here, and both passes below reuse the int positions.
				val messageIdRowColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id_row")
				val messageChatIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_id")
				val messageChatStIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chat_st_id")
				val messageUserIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_id")
				val messageUserInChatIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_user_in_chat_id")
				val messageServerIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_server_id")
				val messageStidColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_stid")
				val messageClientIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_client_id")
				val messageRepliedMsgidColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_msgid")
				val messageRepliedUsridColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_usrid")
				val messageRepliedTxtColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_txt")
				val messageRepliedAttidColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_attid")
				val messageRepliedAtturlColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atturl")
				val messageRepliedAtttypeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_replied_atttype")
				val messageRemindAtColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_remind_at")
				val messageIsFavouriteColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_favourite")
				val messageIsNotifiedColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_notified")
				val messageSourceClientTypeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_source_client_type")
				val messageStatusColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status")
				val messageTextColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text")
				val messageReachTextColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_reach_text")
				val messageIsEventColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_event")
				val messageIsFromMeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_is_from_me")
				val messageTimeReceivedAtColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_received_at")
				val messageTimeCreatedAtColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_time_created_at")
				val messageAttachmentLocalFileColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_file")
				val messageAttachmentLocalTempFileColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_local_temp_file")
				val messageAttachmentMimeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_mime")
				val messageAttachmentTypeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_type")
				val messageAttachmentIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_id")
				val messageAttachmentUrlFullColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_full")
				val messageAttachmentUrlThumbColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_thumb")
				val messageAttachmentUrlMiniThumbColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_mini_thumb")
				val messageAttachmentUrlMicroThumbColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_url_micro_thumb")
				val messageAttachmentReferenceIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_reference_id")
				val messageAttachmentDurationColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_duration")
				val messageAttachmentWidthColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_width")
				val messageAttachmentHeightColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_height")
				val messageAttachmentSizeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_size")
				val messageAttachmentVoiceColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_voice")
				val messageAttachmentOutgoingQualityColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_outgoing_quality")
				val messageLinkTitleColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_title")
				val messageLinkDescriptionColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_description")
				val messageLinkTypeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link_type")
				val messageLinkColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_link")
				val messageRandomColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_random")
				val messageAttachmentFilenameColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_attachment_filename")
				val messageEventTypeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_type")
				val messageEventPerformerUserIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_id")
				val messageEventTargetUserIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_id")
				val messageEventNewChatAvatarIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_avatar_id")
				val messageEventOldUsernameColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_old_username")
				val messageEventNewUsernameColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_username")
				val messageEventNewChatNameColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_name")
				val messageEventNewChatDescriptionColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_new_chat_description")
				val messageEventContentColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_content")
				val messageEventPerformerUserNicknameColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_performer_user_nickname")
				val messageEventTargetUserNicknameColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_event_target_user_nickname")
				val messageQuotedServerIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_quoted_server_id")
				val messagePinnedColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned")
				val messagePinnedByColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_by")
				val messagePinnedAtColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_pinned_at")
				val messageAudioTitleColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_title")
				val messageAudioGenreColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_genre")
				val messageAudioAlbumColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_album")
				val messageAudioArtistColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_audio_artist")
				val messageLocationLatitudeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_latitude")
				val messageLocationLongitudeColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_location_longitude")
				val messageGroupCommentsIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_id")
				val messageGroupCommentsStIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_group_comments_st_id")
				val messageCommentsCountColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_comments_count")
				val messageAnnouncementStIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_announcement_st_id")
				val messageChannelStIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_channel_st_id")
				val messageStoryActiveTillColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_active_till")
				val messageStoryUserStidColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_user_stid")
				val messageStoryIdColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_story_id")
				// This name has no message_ prefix, unlike its neighbours; the result column must
				// be spelled exactly this way or the lookup throws.
				val attachmentTextFallbackColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_text_fallback")
				val messageShowInConversationColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_show_in_conversation")
				val messageActionForColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_for")
				// Quoted messages keyed by quoted server id. Each value starts as a null
				// placeholder, and a key that the fetcher leaves unfilled stays null, which
				// becomes the null quoted part of the join.
				val messagesByServerId = LongSparseArray<MessageDbEntity?>()
				// Reaction lists keyed by the message stid string. Every key gets an empty list up
				// front, so the lookup in the second pass can tell a known key from an unknown
				// one.
				val reactionsByStid = ArrayMap<String, ArrayList<ReactionDbEntity>>()
				// Mention lists keyed by the message server id, pre-seeded with empty lists the
				// same way as the reactions.
				val mentionsByServerId = LongSparseArray<ArrayList<MentionDbEntity>>()
				// Collect the keys of all related rows first so they can be loaded in bulk
				while (_cursor.moveToNext()) {
					// Example: two rows with quoted ids 7 and 7, stids "a" and NULL, and server
					// ids 10 and 11. The maps end as {7: null}, {"a": []} and {10: [], 11: []}.
					val _tmpKey = _cursor.getLong(messageQuotedServerIdColumn)
					// LongSparseArray.put overwrites, so repeated quoted ids collapse into one
					// key, and the fetcher sees each id once.
					messagesByServerId.put(_tmpKey, null)
					// Rows with a NULL stid add no reaction key, and later get an empty reaction
					// list.
					if (!_cursor.isNull(messageStidColumn)) {
						val _tmpKey_1 = _cursor.getString(messageStidColumn)
						// This guard keeps the list already stored for a repeated stid, so rows
						// that share a stid share one list.
						if (reactionsByStid.getOrDefault(_tmpKey_1, null) == null) {
							reactionsByStid.put(_tmpKey_1, ArrayList())
						}
					}
					val _tmpKey_2 = _cursor.getLong(messageServerIdColumn)
					// Same guard for mentions. The server id is read without a null check, unlike
					// the stid.
					if (mentionsByServerId.get(_tmpKey_2) == null) {
						mentionsByServerId.put(_tmpKey_2, ArrayList())
					}
				}
				// Puts the cursor back before its first row after the key pass. The mapping below
				// starts from moveToFirst.
				_cursor.moveToPosition(-1)
				// The three fetch calls receive the maps built above, and the lookups in the
				// mapping pass read values from those same map objects. So these calls must run
				// after the key loop and before moveToFirst; moving them later would leave the
				// placeholders and empty lists in place.
				dao.__fetchRelationshipMessageDbEntityAscomStxtAndroidDbEntityMessageDbEntity(messagesByServerId)
				dao.__fetchRelationshipReactionDbEntityAscomStxtAndroidDbEntityReactionDbEntity(reactionsByStid)
				dao.__fetchRelationshipMentionDbEntityAscomStxtAndroidDbEntityMentionDbEntity(mentionsByServerId)
				// Only the first row is mapped. Keys from any later rows were still collected and
				// fetched, but they never reach the result.
				if (_cursor.moveToFirst()) {
					val _tmpMessage: MessageDbEntity
					val _tmpMessage_id_row: Long
					// Non-null numeric columns are read with getLong or getInt and no isNull
					// check.
					_tmpMessage_id_row = _cursor.getLong(messageIdRowColumn)
					val _tmpMessage_chat_id: Long
					_tmpMessage_chat_id = _cursor.getLong(messageChatIdColumn)
					val _tmpMessage_chat_st_id: String?
					if (_cursor.isNull(messageChatStIdColumn)) {
						_tmpMessage_chat_st_id = null
					} else {
						_tmpMessage_chat_st_id = _cursor.getString(messageChatStIdColumn)
					}
					val _tmpMessage_user_id: Long
					_tmpMessage_user_id = _cursor.getLong(messageUserIdColumn)
					val _tmpMessage_user_in_chat_id: String?
					if (_cursor.isNull(messageUserInChatIdColumn)) {
						_tmpMessage_user_in_chat_id = null
					} else {
						_tmpMessage_user_in_chat_id = _cursor.getString(messageUserInChatIdColumn)
					}
					val _tmpMessage_server_id: Long
					_tmpMessage_server_id = _cursor.getLong(messageServerIdColumn)
					val _tmpMessage_stid: String?
					if (_cursor.isNull(messageStidColumn)) {
						_tmpMessage_stid = null
					} else {
						_tmpMessage_stid = _cursor.getString(messageStidColumn)
					}
					val _tmpMessage_client_id: Long
					_tmpMessage_client_id = _cursor.getLong(messageClientIdColumn)
					val _tmpMessage_replied_msgid: Long
					_tmpMessage_replied_msgid = _cursor.getLong(messageRepliedMsgidColumn)
					val _tmpMessage_replied_usrid: Long
					_tmpMessage_replied_usrid = _cursor.getLong(messageRepliedUsridColumn)
					val _tmpMessage_replied_txt: String?
					if (_cursor.isNull(messageRepliedTxtColumn)) {
						_tmpMessage_replied_txt = null
					} else {
						_tmpMessage_replied_txt = _cursor.getString(messageRepliedTxtColumn)
					}
					val _tmpMessage_replied_attid: String?
					if (_cursor.isNull(messageRepliedAttidColumn)) {
						_tmpMessage_replied_attid = null
					} else {
						_tmpMessage_replied_attid = _cursor.getString(messageRepliedAttidColumn)
					}
					val _tmpMessage_replied_atturl: String?
					if (_cursor.isNull(messageRepliedAtturlColumn)) {
						_tmpMessage_replied_atturl = null
					} else {
						_tmpMessage_replied_atturl = _cursor.getString(messageRepliedAtturlColumn)
					}
					val _tmpMessage_replied_atttype: String?
					if (_cursor.isNull(messageRepliedAtttypeColumn)) {
						_tmpMessage_replied_atttype = null
					} else {
						_tmpMessage_replied_atttype = _cursor.getString(messageRepliedAtttypeColumn)
					}
					val _tmpMessage_remind_at: Long
					_tmpMessage_remind_at = _cursor.getLong(messageRemindAtColumn)
					val _tmpMessage_is_favourite: Boolean
					// Stored as an integer; any nonzero value maps to true, so 2 reads as true and
					// only 0 reads as false.
					_tmpMessage_is_favourite = _cursor.getInt(messageIsFavouriteColumn) != 0
					val _tmpMessage_is_notified: Long
					// Kept as a Long rather than turned into a Boolean, so whatever integer the
					// column holds reaches the entity unchanged.
					_tmpMessage_is_notified = _cursor.getLong(messageIsNotifiedColumn)
					val _tmpMessage_source_client_type: Int
					_tmpMessage_source_client_type = _cursor.getInt(messageSourceClientTypeColumn)
					val _tmpMessage_status: Int
					_tmpMessage_status = _cursor.getInt(messageStatusColumn)
					val _tmpMessage_text: String?
					if (_cursor.isNull(messageTextColumn)) {
						_tmpMessage_text = null
					} else {
						_tmpMessage_text = _cursor.getString(messageTextColumn)
					}
					val _tmpMessage_reach_text: String?
					if (_cursor.isNull(messageReachTextColumn)) {
						_tmpMessage_reach_text = null
					} else {
						_tmpMessage_reach_text = _cursor.getString(messageReachTextColumn)
					}
					val _tmpMessage_msg_is_event: Boolean
					_tmpMessage_msg_is_event = _cursor.getInt(messageIsEventColumn) != 0
					val _tmpMessage_msg_is_from_me: Boolean
					_tmpMessage_msg_is_from_me = _cursor.getInt(messageIsFromMeColumn) != 0
					val _tmpMessage_time_received_at: Long
					_tmpMessage_time_received_at = _cursor.getLong(messageTimeReceivedAtColumn)
					val _tmpMessage_time_created_at: Long
					_tmpMessage_time_created_at = _cursor.getLong(messageTimeCreatedAtColumn)
					// The entity is created with its no-argument constructor once the first group
					// of columns has been read. Those columns are assigned as properties; every
					// column after setTimeCreatedAt is read and passed to a setter one at a time.
					_tmpMessage = MessageDbEntity()
					_tmpMessage.idRow = _tmpMessage_id_row
					_tmpMessage.chatId = _tmpMessage_chat_id
					_tmpMessage.chatStId = _tmpMessage_chat_st_id
					_tmpMessage.userId = _tmpMessage_user_id
					_tmpMessage.userInChatId = _tmpMessage_user_in_chat_id
					_tmpMessage.serverId = _tmpMessage_server_id
					_tmpMessage.stid = _tmpMessage_stid
					_tmpMessage.clientId = _tmpMessage_client_id
					_tmpMessage.repliedMsgId = _tmpMessage_replied_msgid
					_tmpMessage.repliedUsrId = _tmpMessage_replied_usrid
					_tmpMessage.repliedTxt = _tmpMessage_replied_txt
					_tmpMessage.repliedAttId = _tmpMessage_replied_attid
					_tmpMessage.repliedAttUrl = _tmpMessage_replied_atturl
					_tmpMessage.repliedAttType = _tmpMessage_replied_atttype
					_tmpMessage.remindAt = _tmpMessage_remind_at
					_tmpMessage.isFavourite = _tmpMessage_is_favourite
					_tmpMessage.isNotified = _tmpMessage_is_notified
					_tmpMessage.sourceClientType = _tmpMessage_source_client_type
					_tmpMessage.status = _tmpMessage_status
					_tmpMessage.text = _tmpMessage_text
					_tmpMessage.reachText = _tmpMessage_reach_text
					_tmpMessage.isEvent = _tmpMessage_msg_is_event
					_tmpMessage.isFromMe = _tmpMessage_msg_is_from_me
					_tmpMessage.timeReceivedAt = _tmpMessage_time_received_at
					_tmpMessage.setTimeCreatedAt(_tmpMessage_time_created_at)
					val _tmpMessage_local_file: String?
					if (_cursor.isNull(messageAttachmentLocalFileColumn)) {
						_tmpMessage_local_file = null
					} else {
						_tmpMessage_local_file = _cursor.getString(messageAttachmentLocalFileColumn)
					}
					_tmpMessage.setLocalFile(_tmpMessage_local_file)
					val _tmpMessage_local_temp_file: String?
					if (_cursor.isNull(messageAttachmentLocalTempFileColumn)) {
						_tmpMessage_local_temp_file = null
					} else {
						_tmpMessage_local_temp_file = _cursor.getString(messageAttachmentLocalTempFileColumn)
					}
					_tmpMessage.setLocalTempFile(_tmpMessage_local_temp_file)
					val _tmpMessage_mime: String?
					if (_cursor.isNull(messageAttachmentMimeColumn)) {
						_tmpMessage_mime = null
					} else {
						_tmpMessage_mime = _cursor.getString(messageAttachmentMimeColumn)
					}
					_tmpMessage.setMime(_tmpMessage_mime)
					// Attachment type column. The event type column is read later into a separate
					// variable and goes to setEventType, not setType.
					val _tmpMessage_type: String?
					if (_cursor.isNull(messageAttachmentTypeColumn)) {
						_tmpMessage_type = null
					} else {
						_tmpMessage_type = _cursor.getString(messageAttachmentTypeColumn)
					}
					_tmpMessage.setType(_tmpMessage_type)
					val _tmpMessage_id: Long
					// The attachment id goes to setId, which is separate from idRow assigned from
					// message_id_row above.
					_tmpMessage_id = _cursor.getLong(messageAttachmentIdColumn)
					_tmpMessage.setId(_tmpMessage_id)
					val _tmpMessage_url_full: String?
					if (_cursor.isNull(messageAttachmentUrlFullColumn)) {
						_tmpMessage_url_full = null
					} else {
						_tmpMessage_url_full = _cursor.getString(messageAttachmentUrlFullColumn)
					}
					_tmpMessage.setUrlFull(_tmpMessage_url_full)
					val _tmpMessage_url_thumb: String?
					if (_cursor.isNull(messageAttachmentUrlThumbColumn)) {
						_tmpMessage_url_thumb = null
					} else {
						_tmpMessage_url_thumb = _cursor.getString(messageAttachmentUrlThumbColumn)
					}
					_tmpMessage.setUrlThumb(_tmpMessage_url_thumb)
					val _tmpMessage_url_mini_thumb: String?
					if (_cursor.isNull(messageAttachmentUrlMiniThumbColumn)) {
						_tmpMessage_url_mini_thumb = null
					} else {
						_tmpMessage_url_mini_thumb = _cursor.getString(messageAttachmentUrlMiniThumbColumn)
					}
					_tmpMessage.setUrlMiniThumb(_tmpMessage_url_mini_thumb)
					val _tmpMessage_url_micro_thumb: String?
					if (_cursor.isNull(messageAttachmentUrlMicroThumbColumn)) {
						_tmpMessage_url_micro_thumb = null
					} else {
						_tmpMessage_url_micro_thumb = _cursor.getString(messageAttachmentUrlMicroThumbColumn)
					}
					_tmpMessage.setUrlMicroThumb(_tmpMessage_url_micro_thumb)
					val _tmpMessage_reference_id: Long
					_tmpMessage_reference_id = _cursor.getLong(messageAttachmentReferenceIdColumn)
					_tmpMessage.setReferenceId(_tmpMessage_reference_id)
					val _tmpMessage_duration: Long
					_tmpMessage_duration = _cursor.getLong(messageAttachmentDurationColumn)
					_tmpMessage.setDuration(_tmpMessage_duration)
					val _tmpMessage_width: Int
					_tmpMessage_width = _cursor.getInt(messageAttachmentWidthColumn)
					_tmpMessage.setWidth(_tmpMessage_width)
					val _tmpMessage_height: Int
					_tmpMessage_height = _cursor.getInt(messageAttachmentHeightColumn)
					_tmpMessage.setHeight(_tmpMessage_height)
					val _tmpMessage_size: Long
					_tmpMessage_size = _cursor.getLong(messageAttachmentSizeColumn)
					_tmpMessage.setSize(_tmpMessage_size)
					val _tmpMessage_isVoice: Boolean
					_tmpMessage_isVoice = _cursor.getInt(messageAttachmentVoiceColumn) != 0
					_tmpMessage.setVoice(_tmpMessage_isVoice)
					val _tmpMessage_outgoingQuality: Int
					_tmpMessage_outgoingQuality = _cursor.getInt(messageAttachmentOutgoingQualityColumn)
					_tmpMessage.setOutgoingQuality(_tmpMessage_outgoingQuality)
					val _tmpMessage_title: String?
					if (_cursor.isNull(messageLinkTitleColumn)) {
						_tmpMessage_title = null
					} else {
						_tmpMessage_title = _cursor.getString(messageLinkTitleColumn)
					}
					_tmpMessage.setTitle(_tmpMessage_title)
					val _tmpMessage_description: String?
					if (_cursor.isNull(messageLinkDescriptionColumn)) {
						_tmpMessage_description = null
					} else {
						_tmpMessage_description = _cursor.getString(messageLinkDescriptionColumn)
					}
					_tmpMessage.setDescription(_tmpMessage_description)
					val _tmpMessage_linkType: String?
					if (_cursor.isNull(messageLinkTypeColumn)) {
						_tmpMessage_linkType = null
					} else {
						_tmpMessage_linkType = _cursor.getString(messageLinkTypeColumn)
					}
					_tmpMessage.setLinkType(_tmpMessage_linkType)
					val _tmpMessage_embedLink: String?
					if (_cursor.isNull(messageLinkColumn)) {
						_tmpMessage_embedLink = null
					} else {
						_tmpMessage_embedLink = _cursor.getString(messageLinkColumn)
					}
					_tmpMessage.setEmbedLink(_tmpMessage_embedLink)
					val _tmpMessage_random: String?
					if (_cursor.isNull(messageRandomColumn)) {
						_tmpMessage_random = null
					} else {
						_tmpMessage_random = _cursor.getString(messageRandomColumn)
					}
					_tmpMessage.setRandom(_tmpMessage_random)
					val _tmpMessage_fileName: String?
					if (_cursor.isNull(messageAttachmentFilenameColumn)) {
						_tmpMessage_fileName = null
					} else {
						_tmpMessage_fileName = _cursor.getString(messageAttachmentFilenameColumn)
					}
					_tmpMessage.setFileName(_tmpMessage_fileName)
					// The _1 suffix only keeps this apart from the attachment type variable; it
					// holds the event type column.
					val _tmpMessage_type_1: String?
					if (_cursor.isNull(messageEventTypeColumn)) {
						_tmpMessage_type_1 = null
					} else {
						_tmpMessage_type_1 = _cursor.getString(messageEventTypeColumn)
					}
					_tmpMessage.setEventType(_tmpMessage_type_1)
					val _tmpMessage_performer_user_id: Long
					_tmpMessage_performer_user_id = _cursor.getLong(messageEventPerformerUserIdColumn)
					_tmpMessage.setPerformerUserId(_tmpMessage_performer_user_id)
					val _tmpMessage_target_user_id: Long
					_tmpMessage_target_user_id = _cursor.getLong(messageEventTargetUserIdColumn)
					_tmpMessage.setTargetUserId(_tmpMessage_target_user_id)
					val _tmpMessage_newChatAvatarId: Long
					_tmpMessage_newChatAvatarId = _cursor.getLong(messageEventNewChatAvatarIdColumn)
					_tmpMessage.setNewChatAvatarId(_tmpMessage_newChatAvatarId)
					val _tmpMessage_originalUsername: String?
					if (_cursor.isNull(messageEventOldUsernameColumn)) {
						_tmpMessage_originalUsername = null
					} else {
						_tmpMessage_originalUsername = _cursor.getString(messageEventOldUsernameColumn)
					}
					_tmpMessage.setOriginalUsername(_tmpMessage_originalUsername)
					val _tmpMessage_newUsername: String?
					if (_cursor.isNull(messageEventNewUsernameColumn)) {
						_tmpMessage_newUsername = null
					} else {
						_tmpMessage_newUsername = _cursor.getString(messageEventNewUsernameColumn)
					}
					_tmpMessage.setNewUsername(_tmpMessage_newUsername)
					val _tmpMessage_newChatName: String?
					if (_cursor.isNull(messageEventNewChatNameColumn)) {
						_tmpMessage_newChatName = null
					} else {
						_tmpMessage_newChatName = _cursor.getString(messageEventNewChatNameColumn)
					}
					_tmpMessage.setNewChatName(_tmpMessage_newChatName)
					val _tmpMessage_newChatDescription: String?
					if (_cursor.isNull(messageEventNewChatDescriptionColumn)) {
						_tmpMessage_newChatDescription = null
					} else {
						_tmpMessage_newChatDescription = _cursor.getString(messageEventNewChatDescriptionColumn)
					}
					_tmpMessage.setNewChatDescription(_tmpMessage_newChatDescription)
					val _tmpMessage_eventContent: String?
					if (_cursor.isNull(messageEventContentColumn)) {
						_tmpMessage_eventContent = null
					} else {
						_tmpMessage_eventContent = _cursor.getString(messageEventContentColumn)
					}
					_tmpMessage.setEventContent(_tmpMessage_eventContent)
					val _tmpMessage_nick_performer: String?
					if (_cursor.isNull(messageEventPerformerUserNicknameColumn)) {
						_tmpMessage_nick_performer = null
					} else {
						_tmpMessage_nick_performer = _cursor.getString(messageEventPerformerUserNicknameColumn)
					}
					_tmpMessage.setNickPerformer(_tmpMessage_nick_performer)
					val _tmpMessage_nick_target: String?
					if (_cursor.isNull(messageEventTargetUserNicknameColumn)) {
						_tmpMessage_nick_target = null
					} else {
						_tmpMessage_nick_target = _cursor.getString(messageEventTargetUserNicknameColumn)
					}
					_tmpMessage.setNickTarget(_tmpMessage_nick_target)
					val _tmpMessage_quotedServerId: Long
					// Same column that supplied the first-pass key for messagesByServerId. Here it
					// is stored on the entity itself.
					_tmpMessage_quotedServerId = _cursor.getLong(messageQuotedServerIdColumn)
					_tmpMessage.setQuotedServerId(_tmpMessage_quotedServerId)
					val _tmpMessage_pinned: Boolean
					_tmpMessage_pinned = _cursor.getInt(messagePinnedColumn) != 0
					_tmpMessage.setPinned(_tmpMessage_pinned)
					val _tmpMessage_pinnedBy: Long
					_tmpMessage_pinnedBy = _cursor.getLong(messagePinnedByColumn)
					_tmpMessage.setPinnedBy(_tmpMessage_pinnedBy)
					val _tmpMessage_pinnedAt: Long
					_tmpMessage_pinnedAt = _cursor.getLong(messagePinnedAtColumn)
					_tmpMessage.setPinnedAt(_tmpMessage_pinnedAt)
					val _tmpMessage_title_1: String?
					if (_cursor.isNull(messageAudioTitleColumn)) {
						_tmpMessage_title_1 = null
					} else {
						_tmpMessage_title_1 = _cursor.getString(messageAudioTitleColumn)
					}
					// The audio title goes to setTitle1, while the link title above went to
					// setTitle; the two columns stay in separate fields.
					_tmpMessage.setTitle1(_tmpMessage_title_1)
					val _tmpMessage_genre: String?
					if (_cursor.isNull(messageAudioGenreColumn)) {
						_tmpMessage_genre = null
					} else {
						_tmpMessage_genre = _cursor.getString(messageAudioGenreColumn)
					}
					_tmpMessage.setGenre(_tmpMessage_genre)
					val _tmpMessage_album: String?
					if (_cursor.isNull(messageAudioAlbumColumn)) {
						_tmpMessage_album = null
					} else {
						_tmpMessage_album = _cursor.getString(messageAudioAlbumColumn)
					}
					_tmpMessage.setAlbum(_tmpMessage_album)
					val _tmpMessage_artist: String?
					if (_cursor.isNull(messageAudioArtistColumn)) {
						_tmpMessage_artist = null
					} else {
						_tmpMessage_artist = _cursor.getString(messageAudioArtistColumn)
					}
					_tmpMessage.setArtist(_tmpMessage_artist)
					val _tmpMessage_latitude: Double
					// Latitude and longitude are read as doubles with no null check.
					_tmpMessage_latitude = _cursor.getDouble(messageLocationLatitudeColumn)
					_tmpMessage.setLatitude(_tmpMessage_latitude)
					val _tmpMessage_longitude: Double
					_tmpMessage_longitude = _cursor.getDouble(messageLocationLongitudeColumn)
					_tmpMessage.setLongitude(_tmpMessage_longitude)
					val _tmpMessage_group_comments_id: Long?
					if (_cursor.isNull(messageGroupCommentsIdColumn)) {
						_tmpMessage_group_comments_id = null
					} else {
						_tmpMessage_group_comments_id = _cursor.getLong(messageGroupCommentsIdColumn)
					}
					_tmpMessage.setMGroupCommentsId(_tmpMessage_group_comments_id)
					val _tmpMessage_group_comments_st_id: String?
					if (_cursor.isNull(messageGroupCommentsStIdColumn)) {
						_tmpMessage_group_comments_st_id = null
					} else {
						_tmpMessage_group_comments_st_id = _cursor.getString(messageGroupCommentsStIdColumn)
					}
					_tmpMessage.setMGroupCommentsStId(_tmpMessage_group_comments_st_id)
					val _tmpMessage_comments_count: Long?
					if (_cursor.isNull(messageCommentsCountColumn)) {
						_tmpMessage_comments_count = null
					} else {
						_tmpMessage_comments_count = _cursor.getLong(messageCommentsCountColumn)
					}
					_tmpMessage.setMCommentsCount(_tmpMessage_comments_count)
					val _tmpMessage_announcement_st_id: String?
					if (_cursor.isNull(messageAnnouncementStIdColumn)) {
						_tmpMessage_announcement_st_id = null
					} else {
						_tmpMessage_announcement_st_id = _cursor.getString(messageAnnouncementStIdColumn)
					}
					_tmpMessage.setMAnnouncementStId(_tmpMessage_announcement_st_id)
					val _tmpMessage_channel_st_id: String?
					if (_cursor.isNull(messageChannelStIdColumn)) {
						_tmpMessage_channel_st_id = null
					} else {
						_tmpMessage_channel_st_id = _cursor.getString(messageChannelStIdColumn)
					}
					_tmpMessage.setMChannelStStId(_tmpMessage_channel_st_id)
					// The raw millisecond value for the story expiry, kept nullable so a NULL
					// column reaches the converter as null.
					val _tmp: Long?
					if (_cursor.isNull(messageStoryActiveTillColumn)) {
						_tmp = null
					} else {
						_tmp = _cursor.getLong(messageStoryActiveTillColumn)
					}
					val _tmpStoryActiveTill: Date?
					_tmpStoryActiveTill = DateTimeConverter.fromMillis(_tmp)
					_tmpMessage.setMStoryActiveTill(_tmpStoryActiveTill)
					val _tmpMessage_story_user_stid: String?
					if (_cursor.isNull(messageStoryUserStidColumn)) {
						_tmpMessage_story_user_stid = null
					} else {
						_tmpMessage_story_user_stid = _cursor.getString(messageStoryUserStidColumn)
					}
					_tmpMessage.setMStoryUserStId(_tmpMessage_story_user_stid)
					// Read from the message_story_id column and passed to setMStId. It is distinct
					// from the stid field set from message_stid.
					val _tmpMessage_stId: String?
					if (_cursor.isNull(messageStoryIdColumn)) {
						_tmpMessage_stId = null
					} else {
						_tmpMessage_stId = _cursor.getString(messageStoryIdColumn)
					}
					_tmpMessage.setMStId(_tmpMessage_stId)
					val _tmpMessage_textFallback: String?
					if (_cursor.isNull(attachmentTextFallbackColumn)) {
						_tmpMessage_textFallback = null
					} else {
						_tmpMessage_textFallback = _cursor.getString(attachmentTextFallbackColumn)
					}
					_tmpMessage.setTextFallback(_tmpMessage_textFallback)
					val _tmpMessage_show_in_conversation: Boolean
					// Same nonzero-means-true rule as the other integer flags.
					_tmpMessage_show_in_conversation = _cursor.getInt(messageShowInConversationColumn) != 0
					_tmpMessage.setMsgShowInConversation(_tmpMessage_show_in_conversation)
					val _tmpMessage_action_for: String?
					if (_cursor.isNull(messageActionForColumn)) {
						_tmpMessage_action_for = null
					} else {
						_tmpMessage_action_for = _cursor.getString(messageActionForColumn)
					}
					_tmpMessage.setMActionFor(_tmpMessage_action_for)
					val _tmpMessageDbEntity: MessageDbEntity?
					val _tmpKey_3 = _cursor.getLong(messageQuotedServerIdColumn)
					_tmpMessageDbEntity = messagesByServerId.get(_tmpKey_3)
					val _tmpReactions: ArrayList<ReactionDbEntity>
					val _tmpKey_4: String?
					if (_cursor.isNull(messageStidColumn)) {
						_tmpKey_4 = null
					} else {
						_tmpKey_4 = _cursor.getString(messageStidColumn)
					}
					// A non-null stid normally finds the list seeded in the key pass. The
					// empty-list fallback covers a NULL stid and a key missing from the map.
					val _result_1 = if (_tmpKey_4 != null) reactionsByStid.get(_tmpKey_4) else null
					if (_result_1 != null) {
						_tmpReactions = _result_1
					} else {
						_tmpReactions = ArrayList()
					}
					val _tmpMentions: ArrayList<MentionDbEntity>
					val _tmpKey_5 = _cursor.getLong(messageServerIdColumn)
					// Every first-row server id was seeded in the key pass, so this normally
					// returns that row's list; an empty list is the fallback.
					val _result_2 = mentionsByServerId.get(_tmpKey_5)
					if (_result_2 != null) {
						_tmpMentions = _result_2
					} else {
						_tmpMentions = ArrayList()
					}
					// The reaction and mention lists passed here are the same list objects held in
					// the maps, not copies. The quoted entity may be null.
					_result = QuotedMessageDbJoin(_tmpMessage,_tmpMessageDbEntity,_tmpReactions,_tmpMentions)
				} else {
					// No rows gives a null result, but the transaction is still marked successful
					// below.
					_result = null
				}
				// Reached only when every step above finished without throwing; an exception skips
				// it, so the transaction is not committed.
				dao.__db.setTransactionSuccessful()
				return _result
			} finally {
				// Closes the cursor and releases the query on both normal and exceptional exit.
				// Because the try blocks are nested, this runs before endTransaction.
				_cursor.close()
				query.release()
			}
		} finally {
			// Commits if setTransactionSuccessful ran, otherwise rolls back. It runs on every
			// path, including a failure while opening the cursor.
			dao.__db.endTransaction()
		}
	}
}
