/*
 * Loads one message row together with its related records and packs them into a MessageDataDbJoin,
 * or returns null when the cursor has no rows. call() reads the cursor in two passes. The first
 * pass goes over every row and gathers relation keys into eight maps. The dao's fetch methods then
 * receive those maps, and the second pass maps the first row into a MessageDbEntity and attaches
 * the values looked up in the same maps under the same keys. All of this runs between
 * dao.database.c() and h(), and r() is reached only once a result has been built; the query object
 * is kept across calls and released only in finalize().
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
 * The dao supplies both the database handle and the relationship fetch methods, and query is
 * reused on every call() because call() never releases it.
 */
internal class MessageDataJoinCallable(private val dao: MainDao_Impl, private val query: RoomSQLiteQuery) : Callable<MessageDataDbJoin?> {

	/**
	 * Returns null only when the cursor has no first row; otherwise every list in the result is
	 * non-null, while blockedBy, quotedMessage, story and storyUser may be null.
	 */
	override fun call(): MessageDataDbJoin? {
		// c() here pairs with h() in the outer finally, so h() runs whether call() returns or
		// throws, while r() sits only on the normal path just before the return.
		dao.database.c()
		try {
			// The cursor is opened inside the c()/h() span and passes true as the third argument
			// to DBUtil.c, where the single-value and sticker callables pass false.
			val cursor = DBUtil.c(dao.database, query, true)
			try {
				// Every column index is looked up by name once, before any row is read, and the
				// same int is then used both in the key-collecting loop and in the mapping of the
				// first row, so these names are the only link between the query's columns and the
				// fields below.
				val message_id_rowIndex = CursorUtil.b(cursor, "message_id_row")
				val message_chat_idIndex = CursorUtil.b(cursor, "message_chat_id")
				val message_chat_st_idIndex = CursorUtil.b(cursor, "message_chat_st_id")
				val message_user_idIndex = CursorUtil.b(cursor, "message_user_id")
				val message_user_in_chat_idIndex = CursorUtil.b(cursor, "message_user_in_chat_id")
				val message_server_idIndex = CursorUtil.b(cursor, "message_server_id")
				val message_stidIndex = CursorUtil.b(cursor, "message_stid")
				val message_client_idIndex = CursorUtil.b(cursor, "message_client_id")
				val message_replied_msgidIndex = CursorUtil.b(cursor, "message_replied_msgid")
				val message_replied_usridIndex = CursorUtil.b(cursor, "message_replied_usrid")
				val message_replied_txtIndex = CursorUtil.b(cursor, "message_replied_txt")
				val message_replied_attidIndex = CursorUtil.b(cursor, "message_replied_attid")
				val message_replied_atturlIndex = CursorUtil.b(cursor, "message_replied_atturl")
				val message_replied_atttypeIndex = CursorUtil.b(cursor, "message_replied_atttype")
				val message_remind_atIndex = CursorUtil.b(cursor, "message_remind_at")
				val message_is_favouriteIndex = CursorUtil.b(cursor, "message_is_favourite")
				val message_is_notifiedIndex = CursorUtil.b(cursor, "message_is_notified")
				val message_source_client_typeIndex = CursorUtil.b(cursor, "message_source_client_type")
				val message_statusIndex = CursorUtil.b(cursor, "message_status")
				val message_textIndex = CursorUtil.b(cursor, "message_text")
				val message_reach_textIndex = CursorUtil.b(cursor, "message_reach_text")
				val message_is_eventIndex = CursorUtil.b(cursor, "message_is_event")
				val message_is_from_meIndex = CursorUtil.b(cursor, "message_is_from_me")
				val message_time_received_atIndex = CursorUtil.b(cursor, "message_time_received_at")
				val message_time_created_atIndex = CursorUtil.b(cursor, "message_time_created_at")
				val message_attachment_local_fileIndex = CursorUtil.b(cursor, "message_attachment_local_file")
				val message_attachment_local_temp_fileIndex = CursorUtil.b(cursor, "message_attachment_local_temp_file")
				val message_attachment_mimeIndex = CursorUtil.b(cursor, "message_attachment_mime")
				val message_attachment_typeIndex = CursorUtil.b(cursor, "message_attachment_type")
				val message_attachment_idIndex = CursorUtil.b(cursor, "message_attachment_id")
				val message_attachment_url_fullIndex = CursorUtil.b(cursor, "message_attachment_url_full")
				val message_attachment_url_thumbIndex = CursorUtil.b(cursor, "message_attachment_url_thumb")
				val message_attachment_url_mini_thumbIndex = CursorUtil.b(cursor, "message_attachment_url_mini_thumb")
				val message_attachment_url_micro_thumbIndex = CursorUtil.b(cursor, "message_attachment_url_micro_thumb")
				val message_attachment_reference_idIndex = CursorUtil.b(cursor, "message_attachment_reference_id")
				val message_attachment_durationIndex = CursorUtil.b(cursor, "message_attachment_duration")
				val message_attachment_widthIndex = CursorUtil.b(cursor, "message_attachment_width")
				val message_attachment_heightIndex = CursorUtil.b(cursor, "message_attachment_height")
				val message_attachment_sizeIndex = CursorUtil.b(cursor, "message_attachment_size")
				val message_attachment_voiceIndex = CursorUtil.b(cursor, "message_attachment_voice")
				val message_attachment_outgoing_qualityIndex = CursorUtil.b(cursor, "message_attachment_outgoing_quality")
				val message_link_titleIndex = CursorUtil.b(cursor, "message_link_title")
				val message_link_descriptionIndex = CursorUtil.b(cursor, "message_link_description")
				val message_link_typeIndex = CursorUtil.b(cursor, "message_link_type")
				val message_linkIndex = CursorUtil.b(cursor, "message_link")
				val message_randomIndex = CursorUtil.b(cursor, "message_random")
				val message_attachment_filenameIndex = CursorUtil.b(cursor, "message_attachment_filename")
				val message_event_typeIndex = CursorUtil.b(cursor, "message_event_type")
				val message_event_performer_user_idIndex = CursorUtil.b(cursor, "message_event_performer_user_id")
				val message_event_target_user_idIndex = CursorUtil.b(cursor, "message_event_target_user_id")
				val message_event_new_chat_avatar_idIndex = CursorUtil.b(cursor, "message_event_new_chat_avatar_id")
				val message_event_old_usernameIndex = CursorUtil.b(cursor, "message_event_old_username")
				val message_event_new_usernameIndex = CursorUtil.b(cursor, "message_event_new_username")
				val message_event_new_chat_nameIndex = CursorUtil.b(cursor, "message_event_new_chat_name")
				val message_event_new_chat_descriptionIndex = CursorUtil.b(cursor, "message_event_new_chat_description")
				val message_event_contentIndex = CursorUtil.b(cursor, "message_event_content")
				val message_event_performer_user_nicknameIndex = CursorUtil.b(cursor, "message_event_performer_user_nickname")
				val message_event_target_user_nicknameIndex = CursorUtil.b(cursor, "message_event_target_user_nickname")
				val message_quoted_server_idIndex = CursorUtil.b(cursor, "message_quoted_server_id")
				val message_pinnedIndex = CursorUtil.b(cursor, "message_pinned")
				val message_pinned_byIndex = CursorUtil.b(cursor, "message_pinned_by")
				val message_pinned_atIndex = CursorUtil.b(cursor, "message_pinned_at")
				val message_audio_titleIndex = CursorUtil.b(cursor, "message_audio_title")
				val message_audio_genreIndex = CursorUtil.b(cursor, "message_audio_genre")
				val message_audio_albumIndex = CursorUtil.b(cursor, "message_audio_album")
				val message_audio_artistIndex = CursorUtil.b(cursor, "message_audio_artist")
				val message_location_latitudeIndex = CursorUtil.b(cursor, "message_location_latitude")
				val message_location_longitudeIndex = CursorUtil.b(cursor, "message_location_longitude")
				val message_group_comments_idIndex = CursorUtil.b(cursor, "message_group_comments_id")
				val message_group_comments_st_idIndex = CursorUtil.b(cursor, "message_group_comments_st_id")
				val message_comments_countIndex = CursorUtil.b(cursor, "message_comments_count")
				val message_announcement_st_idIndex = CursorUtil.b(cursor, "message_announcement_st_id")
				val message_channel_st_idIndex = CursorUtil.b(cursor, "message_channel_st_id")
				val message_story_active_tillIndex = CursorUtil.b(cursor, "message_story_active_till")
				val message_story_user_stidIndex = CursorUtil.b(cursor, "message_story_user_stid")
				val message_story_idIndex = CursorUtil.b(cursor, "message_story_id")
				val attachment_text_fallbackIndex = CursorUtil.b(cursor, "attachment_text_fallback")
				val message_show_in_conversationIndex = CursorUtil.b(cursor, "message_show_in_conversation")
				val message_action_forIndex = CursorUtil.b(cursor, "message_action_for")
				// String keys go into ArrayMap and Long keys into LongSparseArray; the
				// single-object relations (blockedByUser, quotedMessage, story, storyUser) start
				// with null values and the list relations with an empty ArrayList per key, and
				// these same map objects are passed to the fetch calls and read again afterwards.
				val _collectionblockedByUser = ArrayMap<String?,UserBlockStatusDbJoin?>()
				val _collectionmessages = LongSparseArray<ArrayList<UserBlockStatusDbJoin>>()
				val _collectionquotedMessage = LongSparseArray<MessageDbEntity?>()
				val _collectionmentions = ArrayMap<String?,ArrayList<UserBlockStatusDbJoin>?>()
				val _collectiondlrsByServerId = LongSparseArray<ArrayList<UserBlockStatusDbJoin>>()
				val _collectiondlrsByMessageId = LongSparseArray<ArrayList<UserBlockStatusDbJoin>>()
				val _collectionstory = ArrayMap<String?,StoryEntity?>()
				val _collectionstoryUser = ArrayMap<String?,ChatUserDbEntity?>()
				// Collect the relation keys of all rows first, then load the relations in batches
				while (cursor.moveToNext()) {
					// Rows whose user_in_chat_id is NULL add no key, so their blockedBy ends up
					// null; putting null for a key already present just overwrites the
					// placeholder, leaving one entry per distinct id.
					if (!cursor.isNull(message_user_in_chat_idIndex)) {
						val _key = cursor.getString(message_user_in_chat_idIndex)
						_collectionblockedByUser.put(_key, null)
					}
					// chat_id is read with getLong and no isNull check, and l(...) runs only when
					// g(_key_1) gives null for this key.
					val _key_1 = cursor.getLong(message_chat_idIndex)
					if (_collectionmessages.g(_key_1) == null) {
						_collectionmessages.l(_key_1, ArrayList<UserBlockStatusDbJoin>())
					}
					// quoted_server_id is likewise read without an isNull check, and its entry
					// starts as null rather than a list, matching the single MessageDbEntity?
					// value type of this map.
					val _key_2 = cursor.getLong(message_quoted_server_idIndex)
					if (_collectionquotedMessage.g(_key_2) == null) {
						_collectionquotedMessage.l(_key_2, null)
					}
					// Mentions are keyed by the message stid and only when that column is
					// non-NULL; the get-then-put keeps the first list for a key, so rows with stid
					// a, a, b leave two entries, a and b, each holding its own empty list.
					if (!cursor.isNull(message_stidIndex)) {
						val _key_3 = cursor.getString(message_stidIndex)
						if (_collectionmentions.get(_key_3) == null) {
							_collectionmentions.put(_key_3, ArrayList<UserBlockStatusDbJoin>())
						}
					}
					// Delivery lists are gathered twice, keyed once by server_id and once by
					// id_row, into separate maps, so each of the two delivery fetch calls below
					// gets its own key set.
					val _key_4 = cursor.getLong(message_server_idIndex)
					if (_collectiondlrsByServerId.g(_key_4) == null) {
						_collectiondlrsByServerId.l(_key_4, ArrayList<UserBlockStatusDbJoin>())
					}
					val _key_5 = cursor.getLong(message_id_rowIndex)
					if (_collectiondlrsByMessageId.g(_key_5) == null) {
						_collectiondlrsByMessageId.l(_key_5, ArrayList<UserBlockStatusDbJoin>())
					}
					// Story and story-user keys are skipped for NULL columns, so a message without
					// a story id adds nothing to _collectionstory and ends with a null story.
					if (!cursor.isNull(message_story_idIndex)) {
						val _key_6 = cursor.getString(message_story_idIndex)
						_collectionstory.put(_key_6, null)
					}
					if (!cursor.isNull(message_story_user_stidIndex)) {
						val _key_7 = cursor.getString(message_story_user_stidIndex)
						_collectionstoryUser.put(_key_7, null)
					}
				}
				// The key pass has moved the cursor past its last row; this puts it back before
				// the first row, and moveToFirst below then lands on row 0.
				cursor.moveToPosition(-1)
				// These eight calls receive the maps built above and must run before the result
				// step, which reads its related values back out of the same maps; any entry they
				// leave untouched yields null for a single object or the original empty list for a
				// list relation.
				dao.__fetchRelationshipUserStatusesAscomSeStxtAndroidDbEntityUserStatusDbJoin(_collectionblockedByUser)
				dao.__fetchRelationshipMessagesAscomSeStxtAndroidDbDaoUserBlockStatusDbJoin(_collectionmessages)
				dao.__fetchRelationshipMessagesAscomSeStxtAndroidDbDaoMessageDbEntity(_collectionquotedMessage)
				dao.__fetchRelationshipMentionsAscomSeStxtAndroidDbDaoUserBlockStatusDbJoin(_collectionmentions)
				dao.__fetchRelationshipDlrsDbsAscomSeStxtAndroidDbDaoUserBlockStatusDbJoin(_collectiondlrsByServerId)
				// This _1 variant gets the map keyed by id_row and the call above it the map keyed
				// by server_id, and the result step reads dlrsByMessageId and dlrsByServerId from
				// those maps respectively.
				dao.__fetchRelationshipDlrsDbsAscomSeStxtAndroidDbDaoUserBlockStatusDbJoin_1(_collectiondlrsByMessageId)
				dao.__fetchRelationshipMessageStoryAscomSeStxtAndroidDbEntityStoryEntity(_collectionstory)
				dao.__fetchRelationshipUserAscomSeStxtAndroidDbEntityChatUserDbEntity(_collectionstoryUser)

				// Only the first row is mapped into the result; rows after it contributed keys to
				// the fetch calls but produce no output of their own.
				val _result: MessageDataDbJoin?
				if(cursor.moveToFirst()) {
					val _tmpMessage: MessageDbEntity
					val _tmpIdRow: Long
					// Non-null numeric columns such as id_row, chat_id and user_id are read
					// straight with getLong and have no isNull branch, unlike the String? fields.
					_tmpIdRow = cursor.getLong(message_id_rowIndex)
					val _tmpChatId: Long
					_tmpChatId = cursor.getLong(message_chat_idIndex)
					val _tmpChatStId: String?
					if (cursor.isNull(message_chat_st_idIndex)) {
						_tmpChatStId = null
					} else {
						_tmpChatStId = cursor.getString(message_chat_st_idIndex)
					}
					val _tmpUserId: Long
					_tmpUserId = cursor.getLong(message_user_idIndex)
					val _tmpUserInChatId: String?
					if (cursor.isNull(message_user_in_chat_idIndex)) {
						_tmpUserInChatId = null
					} else {
						_tmpUserInChatId = cursor.getString(message_user_in_chat_idIndex)
					}
					val _tmpServerId: Long
					_tmpServerId = cursor.getLong(message_server_idIndex)
					val _tmpStId: String?
					if (cursor.isNull(message_stidIndex)) {
						_tmpStId = null
					} else {
						_tmpStId = cursor.getString(message_stidIndex)
					}
					val _tmpClientId: Long
					_tmpClientId = cursor.getLong(message_client_idIndex)
					val _tmpRepliedMsgId: Long
					_tmpRepliedMsgId = cursor.getLong(message_replied_msgidIndex)
					val _tmpRepliedUsrId: Long
					_tmpRepliedUsrId = cursor.getLong(message_replied_usridIndex)
					val _tmpRepliedTxt: String?
					if (cursor.isNull(message_replied_txtIndex)) {
						_tmpRepliedTxt = null
					} else {
						_tmpRepliedTxt = cursor.getString(message_replied_txtIndex)
					}
					val _tmpRepliedAttId: String?
					if (cursor.isNull(message_replied_attidIndex)) {
						_tmpRepliedAttId = null
					} else {
						_tmpRepliedAttId = cursor.getString(message_replied_attidIndex)
					}
					val _tmpRepliedAttUrl: String?
					if (cursor.isNull(message_replied_atturlIndex)) {
						_tmpRepliedAttUrl = null
					} else {
						_tmpRepliedAttUrl = cursor.getString(message_replied_atturlIndex)
					}
					val _tmpRepliedAttType: String?
					if (cursor.isNull(message_replied_atttypeIndex)) {
						_tmpRepliedAttType = null
					} else {
						_tmpRepliedAttType = cursor.getString(message_replied_atttypeIndex)
					}
					val _tmpRemindAt: Long
					_tmpRemindAt = cursor.getLong(message_remind_atIndex)
					val _tmpIsFavourite: Boolean
					val _tmp: Int
					_tmp = cursor.getInt(message_is_favouriteIndex)
					// Flags are stored as integers and any non-zero value counts as true, so 1 or
					// 2 give true and 0 gives false; is_event, is_from_me, attachment_voice,
					// pinned and show_in_conversation follow the same rule.
					_tmpIsFavourite = _tmp != 0
					val _tmpIsNotified: Long
					// is_notified is not converted like the flags around it; the raw Long held by
					// the column is kept as it is.
					_tmpIsNotified = cursor.getLong(message_is_notifiedIndex)
					val _tmpSourceClientType: Int
					// source_client_type and status are kept as raw Int codes, and nothing in this
					// method maps them to other values.
					_tmpSourceClientType = cursor.getInt(message_source_client_typeIndex)
					val _tmpStatus: Int
					_tmpStatus = cursor.getInt(message_statusIndex)
					val _tmpText: String?
					if (cursor.isNull(message_textIndex)) {
						_tmpText = null
					} else {
						_tmpText = cursor.getString(message_textIndex)
					}
					val _tmpReachText: String?
					if (cursor.isNull(message_reach_textIndex)) {
						_tmpReachText = null
					} else {
						_tmpReachText = cursor.getString(message_reach_textIndex)
					}
					val _tmpIsEvent: Boolean
					val _tmp_1: Int
					_tmp_1 = cursor.getInt(message_is_eventIndex)
					_tmpIsEvent = _tmp_1 != 0
					val _tmpIsFromMe: Boolean
					val _tmp_2: Int
					_tmp_2 = cursor.getInt(message_is_from_meIndex)
					_tmpIsFromMe = _tmp_2 != 0
					val _tmpTimeReceivedAt: Long
					_tmpTimeReceivedAt = cursor.getLong(message_time_received_atIndex)
					val _tmpTimeCreatedAt: Long
					_tmpTimeCreatedAt = cursor.getLong(message_time_created_atIndex)
					val _tmpAttachmentLocalFile: String?
					if (cursor.isNull(message_attachment_local_fileIndex)) {
						_tmpAttachmentLocalFile = null
					} else {
						_tmpAttachmentLocalFile = cursor.getString(message_attachment_local_fileIndex)
					}
					val _tmpAttachmentLocalTempFile: String?
					if (cursor.isNull(message_attachment_local_temp_fileIndex)) {
						_tmpAttachmentLocalTempFile = null
					} else {
						_tmpAttachmentLocalTempFile = cursor.getString(message_attachment_local_temp_fileIndex)
					}
					val _tmpAttachmentMime: String?
					if (cursor.isNull(message_attachment_mimeIndex)) {
						_tmpAttachmentMime = null
					} else {
						_tmpAttachmentMime = cursor.getString(message_attachment_mimeIndex)
					}
					val _tmpAttachmentType: String?
					if (cursor.isNull(message_attachment_typeIndex)) {
						_tmpAttachmentType = null
					} else {
						_tmpAttachmentType = cursor.getString(message_attachment_typeIndex)
					}
					val _tmpAttachmentId: Long
					_tmpAttachmentId = cursor.getLong(message_attachment_idIndex)
					val _tmpAttachmentUrlFull: String?
					if (cursor.isNull(message_attachment_url_fullIndex)) {
						_tmpAttachmentUrlFull = null
					} else {
						_tmpAttachmentUrlFull = cursor.getString(message_attachment_url_fullIndex)
					}
					val _tmpAttachmentUrlThumb: String?
					if (cursor.isNull(message_attachment_url_thumbIndex)) {
						_tmpAttachmentUrlThumb = null
					} else {
						_tmpAttachmentUrlThumb = cursor.getString(message_attachment_url_thumbIndex)
					}
					val _tmpAttachmentUrlMiniThumb: String?
					if (cursor.isNull(message_attachment_url_mini_thumbIndex)) {
						_tmpAttachmentUrlMiniThumb = null
					} else {
						_tmpAttachmentUrlMiniThumb = cursor.getString(message_attachment_url_mini_thumbIndex)
					}
					val _tmpAttachmentUrlMicroThumb: String?
					if (cursor.isNull(message_attachment_url_micro_thumbIndex)) {
						_tmpAttachmentUrlMicroThumb = null
					} else {
						_tmpAttachmentUrlMicroThumb = cursor.getString(message_attachment_url_micro_thumbIndex)
					}
					val _tmpAttachmentReferenceId: Long
					// Attachment reference id, duration, width, height and size are read as plain
					// Long or Int with no null check.
					_tmpAttachmentReferenceId = cursor.getLong(message_attachment_reference_idIndex)
					val _tmpAttachmentDuration: Long
					_tmpAttachmentDuration = cursor.getLong(message_attachment_durationIndex)
					val _tmpAttachmentWidth: Int
					_tmpAttachmentWidth = cursor.getInt(message_attachment_widthIndex)
					val _tmpAttachmentHeight: Int
					_tmpAttachmentHeight = cursor.getInt(message_attachment_heightIndex)
					val _tmpAttachmentSize: Long
					_tmpAttachmentSize = cursor.getLong(message_attachment_sizeIndex)
					val _tmpAttachmentVoice: Boolean
					val _tmp_3: Int
					_tmp_3 = cursor.getInt(message_attachment_voiceIndex)
					_tmpAttachmentVoice = _tmp_3 != 0
					val _tmpAttachmentOutgoingQuality: Int
					_tmpAttachmentOutgoingQuality = cursor.getInt(message_attachment_outgoing_qualityIndex)
					val _tmpLinkTitle: String?
					if (cursor.isNull(message_link_titleIndex)) {
						_tmpLinkTitle = null
					} else {
						_tmpLinkTitle = cursor.getString(message_link_titleIndex)
					}
					val _tmpLinkDescription: String?
					if (cursor.isNull(message_link_descriptionIndex)) {
						_tmpLinkDescription = null
					} else {
						_tmpLinkDescription = cursor.getString(message_link_descriptionIndex)
					}
					val _tmpLinkType: String?
					if (cursor.isNull(message_link_typeIndex)) {
						_tmpLinkType = null
					} else {
						_tmpLinkType = cursor.getString(message_link_typeIndex)
					}
					val _tmpLink: String?
					if (cursor.isNull(message_linkIndex)) {
						_tmpLink = null
					} else {
						_tmpLink = cursor.getString(message_linkIndex)
					}
					val _tmpRandom: String?
					if (cursor.isNull(message_randomIndex)) {
						_tmpRandom = null
					} else {
						_tmpRandom = cursor.getString(message_randomIndex)
					}
					val _tmpAttachmentFilename: String?
					if (cursor.isNull(message_attachment_filenameIndex)) {
						_tmpAttachmentFilename = null
					} else {
						_tmpAttachmentFilename = cursor.getString(message_attachment_filenameIndex)
					}
					val _tmpEventType: String?
					if (cursor.isNull(message_event_typeIndex)) {
						_tmpEventType = null
					} else {
						_tmpEventType = cursor.getString(message_event_typeIndex)
					}
					val _tmpEventPerformerUserId: Long
					_tmpEventPerformerUserId = cursor.getLong(message_event_performer_user_idIndex)
					val _tmpEventTargetUserId: Long
					_tmpEventTargetUserId = cursor.getLong(message_event_target_user_idIndex)
					val _tmpEventNewChatAvatarId: Long
					_tmpEventNewChatAvatarId = cursor.getLong(message_event_new_chat_avatar_idIndex)
					val _tmpEventOldUsername: String?
					if (cursor.isNull(message_event_old_usernameIndex)) {
						_tmpEventOldUsername = null
					} else {
						_tmpEventOldUsername = cursor.getString(message_event_old_usernameIndex)
					}
					val _tmpEventNewUsername: String?
					if (cursor.isNull(message_event_new_usernameIndex)) {
						_tmpEventNewUsername = null
					} else {
						_tmpEventNewUsername = cursor.getString(message_event_new_usernameIndex)
					}
					val _tmpEventNewChatName: String?
					if (cursor.isNull(message_event_new_chat_nameIndex)) {
						_tmpEventNewChatName = null
					} else {
						_tmpEventNewChatName = cursor.getString(message_event_new_chat_nameIndex)
					}
					val _tmpEventNewChatDescription: String?
					if (cursor.isNull(message_event_new_chat_descriptionIndex)) {
						_tmpEventNewChatDescription = null
					} else {
						_tmpEventNewChatDescription = cursor.getString(message_event_new_chat_descriptionIndex)
					}
					val _tmpEventContent: String?
					if (cursor.isNull(message_event_contentIndex)) {
						_tmpEventContent = null
					} else {
						_tmpEventContent = cursor.getString(message_event_contentIndex)
					}
					val _tmpEventPerformerUserNickname: String?
					if (cursor.isNull(message_event_performer_user_nicknameIndex)) {
						_tmpEventPerformerUserNickname = null
					} else {
						_tmpEventPerformerUserNickname = cursor.getString(message_event_performer_user_nicknameIndex)
					}
					val _tmpEventTargetUserNickname: String?
					if (cursor.isNull(message_event_target_user_nicknameIndex)) {
						_tmpEventTargetUserNickname = null
					} else {
						_tmpEventTargetUserNickname = cursor.getString(message_event_target_user_nicknameIndex)
					}
					val _tmpQuotedServerId: Long
					// quoted_server_id is read again here for the entity field, and the same
					// column value is the key used for quotedMessage further down.
					_tmpQuotedServerId = cursor.getLong(message_quoted_server_idIndex)
					val _tmpPinned: Boolean
					val _tmp_4: Int
					_tmp_4 = cursor.getInt(message_pinnedIndex)
					_tmpPinned = _tmp_4 != 0
					val _tmpPinnedBy: Long
					_tmpPinnedBy = cursor.getLong(message_pinned_byIndex)
					val _tmpPinnedAt: Long
					_tmpPinnedAt = cursor.getLong(message_pinned_atIndex)
					val _tmpAudioTitle: String?
					if (cursor.isNull(message_audio_titleIndex)) {
						_tmpAudioTitle = null
					} else {
						_tmpAudioTitle = cursor.getString(message_audio_titleIndex)
					}
					val _tmpAudioGenre: String?
					if (cursor.isNull(message_audio_genreIndex)) {
						_tmpAudioGenre = null
					} else {
						_tmpAudioGenre = cursor.getString(message_audio_genreIndex)
					}
					val _tmpAudioAlbum: String?
					if (cursor.isNull(message_audio_albumIndex)) {
						_tmpAudioAlbum = null
					} else {
						_tmpAudioAlbum = cursor.getString(message_audio_albumIndex)
					}
					val _tmpAudioArtist: String?
					if (cursor.isNull(message_audio_artistIndex)) {
						_tmpAudioArtist = null
					} else {
						_tmpAudioArtist = cursor.getString(message_audio_artistIndex)
					}
					val _tmpLocationLatitude: Double
					// Latitude and longitude are read with getDouble and no null check.
					_tmpLocationLatitude = cursor.getDouble(message_location_latitudeIndex)
					val _tmpLocationLongitude: Double
					_tmpLocationLongitude = cursor.getDouble(message_location_longitudeIndex)
					// group_comments_id and comments_count are Long?, so they go through isNull
					// first and a NULL column becomes null, a case the plain getLong reads above
					// have no branch for.
					val _tmpGroupCommentsId: Long?
					if (cursor.isNull(message_group_comments_idIndex)) {
						_tmpGroupCommentsId = null
					} else {
						_tmpGroupCommentsId = cursor.getLong(message_group_comments_idIndex)
					}
					val _tmpGroupCommentsStId: String?
					if (cursor.isNull(message_group_comments_st_idIndex)) {
						_tmpGroupCommentsStId = null
					} else {
						_tmpGroupCommentsStId = cursor.getString(message_group_comments_st_idIndex)
					}
					val _tmpCommentsCount: Long?
					if (cursor.isNull(message_comments_countIndex)) {
						_tmpCommentsCount = null
					} else {
						_tmpCommentsCount = cursor.getLong(message_comments_countIndex)
					}
					val _tmpAnnouncementStId: String?
					if (cursor.isNull(message_announcement_st_idIndex)) {
						_tmpAnnouncementStId = null
					} else {
						_tmpAnnouncementStId = cursor.getString(message_announcement_st_idIndex)
					}
					val _tmpChannelStId: String?
					if (cursor.isNull(message_channel_st_idIndex)) {
						_tmpChannelStId = null
					} else {
						_tmpChannelStId = cursor.getString(message_channel_st_idIndex)
					}
					// story_active_till is read as nullable millis and handed to
					// DateTimeConverter.fromMillis, which receives null when the column is NULL.
					val _tmp_5: Long?
					if (cursor.isNull(message_story_active_tillIndex)) {
						_tmp_5 = null
					} else {
						_tmp_5 = cursor.getLong(message_story_active_tillIndex)
					}
					val _tmpStoryActiveTill = DateTimeConverter.fromMillis(_tmp_5)
					val _tmpStoryUserStId: String?
					if (cursor.isNull(message_story_user_stidIndex)) {
						_tmpStoryUserStId = null
					} else {
						_tmpStoryUserStId = cursor.getString(message_story_user_stidIndex)
					}
					val _tmpStoryStId: String?
					if (cursor.isNull(message_story_idIndex)) {
						_tmpStoryStId = null
					} else {
						_tmpStoryStId = cursor.getString(message_story_idIndex)
					}
					val _tmpTextFallback: String?
					if (cursor.isNull(attachment_text_fallbackIndex)) {
						_tmpTextFallback = null
					} else {
						_tmpTextFallback = cursor.getString(attachment_text_fallbackIndex)
					}
					val _tmpShowInConversation: Boolean
					val _tmp_6: Int
					_tmp_6 = cursor.getInt(message_show_in_conversationIndex)
					_tmpShowInConversation = _tmp_6 != 0
					val _tmpActionFor: String?
					if (cursor.isNull(message_action_forIndex)) {
						_tmpActionFor = null
					} else {
						_tmpActionFor = cursor.getString(message_action_forIndex)
					}
					// The entity is created with its no-argument constructor only after every
					// column has been read, and each property is then assigned from its matching
					// local.
					_tmpMessage = MessageDbEntity()
					_tmpMessage.idRow = _tmpIdRow
					_tmpMessage.chatId = _tmpChatId
					_tmpMessage.chatStId = _tmpChatStId
					_tmpMessage.userId = _tmpUserId
					_tmpMessage.userInChatId = _tmpUserInChatId
					_tmpMessage.serverId = _tmpServerId
					_tmpMessage.stId = _tmpStId
					_tmpMessage.clientId = _tmpClientId
					_tmpMessage.repliedMsgId = _tmpRepliedMsgId
					_tmpMessage.repliedUsrId = _tmpRepliedUsrId
					_tmpMessage.repliedTxt = _tmpRepliedTxt
					_tmpMessage.repliedAttId = _tmpRepliedAttId
					_tmpMessage.repliedAttUrl = _tmpRepliedAttUrl
					_tmpMessage.repliedAttType = _tmpRepliedAttType
					_tmpMessage.remindAt = _tmpRemindAt
					_tmpMessage.isFavourite = _tmpIsFavourite
					_tmpMessage.isNotified = _tmpIsNotified
					_tmpMessage.sourceClientType = _tmpSourceClientType
					_tmpMessage.status = _tmpStatus
					_tmpMessage.text = _tmpText
					_tmpMessage.reachText = _tmpReachText
					_tmpMessage.isEvent = _tmpIsEvent
					_tmpMessage.isFromMe = _tmpIsFromMe
					_tmpMessage.timeReceivedAt = _tmpTimeReceivedAt
					_tmpMessage.timeCreatedAt = _tmpTimeCreatedAt
					_tmpMessage.attachmentLocalFile = _tmpAttachmentLocalFile
					_tmpMessage.attachmentLocalTempFile = _tmpAttachmentLocalTempFile
					_tmpMessage.attachmentMime = _tmpAttachmentMime
					_tmpMessage.attachmentType = _tmpAttachmentType
					_tmpMessage.attachmentId = _tmpAttachmentId
					_tmpMessage.attachmentUrlFull = _tmpAttachmentUrlFull
					_tmpMessage.attachmentUrlThumb = _tmpAttachmentUrlThumb
					_tmpMessage.attachmentUrlMiniThumb = _tmpAttachmentUrlMiniThumb
					_tmpMessage.attachmentUrlMicroThumb = _tmpAttachmentUrlMicroThumb
					_tmpMessage.attachmentReferenceId = _tmpAttachmentReferenceId
					_tmpMessage.attachmentDuration = _tmpAttachmentDuration
					_tmpMessage.attachmentWidth = _tmpAttachmentWidth
					_tmpMessage.attachmentHeight = _tmpAttachmentHeight
					_tmpMessage.attachmentSize = _tmpAttachmentSize
					_tmpMessage.attachmentVoice = _tmpAttachmentVoice
					_tmpMessage.attachmentOutgoingQuality = _tmpAttachmentOutgoingQuality
					_tmpMessage.linkTitle = _tmpLinkTitle
					_tmpMessage.linkDescription = _tmpLinkDescription
					_tmpMessage.linkType = _tmpLinkType
					_tmpMessage.link = _tmpLink
					_tmpMessage.random = _tmpRandom
					_tmpMessage.attachmentFilename = _tmpAttachmentFilename
					_tmpMessage.eventType = _tmpEventType
					_tmpMessage.eventPerformerUserId = _tmpEventPerformerUserId
					_tmpMessage.eventTargetUserId = _tmpEventTargetUserId
					_tmpMessage.eventNewChatAvatarId = _tmpEventNewChatAvatarId
					_tmpMessage.eventOldUsername = _tmpEventOldUsername
					_tmpMessage.eventNewUsername = _tmpEventNewUsername
					_tmpMessage.eventNewChatName = _tmpEventNewChatName
					_tmpMessage.eventNewChatDescription = _tmpEventNewChatDescription
					_tmpMessage.eventContent = _tmpEventContent
					_tmpMessage.eventPerformerUserNickname = _tmpEventPerformerUserNickname
					_tmpMessage.eventTargetUserNickname = _tmpEventTargetUserNickname
					_tmpMessage.quotedServerId = _tmpQuotedServerId
					_tmpMessage.pinned = _tmpPinned
					_tmpMessage.pinnedBy = _tmpPinnedBy
					_tmpMessage.pinnedAt = _tmpPinnedAt
					_tmpMessage.audioTitle = _tmpAudioTitle
					_tmpMessage.audioGenre = _tmpAudioGenre
					_tmpMessage.audioAlbum = _tmpAudioAlbum
					_tmpMessage.audioArtist = _tmpAudioArtist
					_tmpMessage.locationLatitude = _tmpLocationLatitude
					_tmpMessage.locationLongitude = _tmpLocationLongitude
					_tmpMessage.groupCommentsId = _tmpGroupCommentsId
					_tmpMessage.groupCommentsStId = _tmpGroupCommentsStId
					_tmpMessage.commentsCount = _tmpCommentsCount
					_tmpMessage.announcementStId = _tmpAnnouncementStId
					_tmpMessage.channelStId = _tmpChannelStId
					_tmpMessage.storyActiveTill = _tmpStoryActiveTill
					_tmpMessage.storyUserStId = _tmpStoryUserStId
					_tmpMessage.storyStId = _tmpStoryStId
					_tmpMessage.textFallback = _tmpTextFallback
					_tmpMessage.showInConversation = _tmpShowInConversation
					_tmpMessage.actionFor = _tmpActionFor
					// blockedBy is looked up with the same user_in_chat_id key used in the key
					// pass; it is null when the column is NULL, and also when the map still holds
					// the null placeholder put there before the fetch.
					val _tmpBlockedBy: UserBlockStatusDbJoin?
					if (!cursor.isNull(message_user_in_chat_idIndex)) {
						val _tmp_7: String?
						_tmp_7 = cursor.getString(message_user_in_chat_idIndex)
						_tmpBlockedBy = _collectionblockedByUser.get(_tmp_7)
					} else {
						_tmpBlockedBy = null
					}
					val _tmpMessages: List<UserBlockStatusDbJoin>?
					val _tmpKey: Long
					_tmpKey = cursor.getLong(message_chat_idIndex)
					val _item: ArrayList<UserBlockStatusDbJoin>?
					_item = _collectionmessages.g(_tmpKey)
					if (_item == null) {
						_tmpMessages = ArrayList<UserBlockStatusDbJoin>()
					} else {
						_tmpMessages = _item
					}
					val _tmpQuotedMessage: MessageDbEntity?
					val _key_8: Long
					_key_8 = cursor.getLong(message_quoted_server_idIndex)
					// quotedMessage has no fallback: whatever g returns for the quoted server id,
					// including null, goes into the result as it is.
					_tmpQuotedMessage = _collectionquotedMessage.g(_key_8)
					val _tmpMentions: ArrayList<UserBlockStatusDbJoin>?
					val _tmp_9: String?
					if (!cursor.isNull(message_stidIndex)) {
						_tmp_9 = cursor.getString(message_stidIndex)
					} else {
						_tmp_9 = null
					}
					val _item_1: ArrayList<UserBlockStatusDbJoin>?
					if (_tmp_9 !=  null) {
						_item_1 = _collectionmentions.get(_tmp_9)
					} else {
						_item_1 = null
					}
					if (_item_1 == null) {
						_tmpMentions = ArrayList<UserBlockStatusDbJoin>()
					} else {
						_tmpMentions = _item_1
					}
					val _tmpDlrsDbsByServerId: List<UserBlockStatusDbJoin>?
					val _key_10: Long
					_key_10 = cursor.getLong(message_server_idIndex)
					val _item_2: ArrayList<UserBlockStatusDbJoin>?
					_item_2 = _collectiondlrsByServerId.g(_key_10)
					if (_item_2 == null) {
						_tmpDlrsDbsByServerId = ArrayList<UserBlockStatusDbJoin>()
					} else {
						_tmpDlrsDbsByServerId = _item_2
					}
					val _tmpDlrsDbsByMessageId: List<UserBlockStatusDbJoin>?
					val _key_11: Long
					_key_11 = cursor.getLong(message_id_rowIndex)
					val _item_3: ArrayList<UserBlockStatusDbJoin>?
					_item_3 = _collectiondlrsByMessageId.g(_key_11)
					if (_item_3 == null) {
						_tmpDlrsDbsByMessageId = ArrayList<UserBlockStatusDbJoin>()
					} else {
						_tmpDlrsDbsByMessageId = _item_3
					}
					val _tmpStory: StoryEntity?
					val _tmp_12: String?
					if (!cursor.isNull(message_story_idIndex)) {
						_tmp_12 = cursor.getString(message_story_idIndex)
						// Story and story user are read from their maps only for non-NULL keys,
						// and a key whose placeholder was not replaced still yields null.
						_tmpStory = _collectionstory.get(_tmp_12)
					} else {
						_tmpStory = null
					}
					val _tmpStoryUser: ChatUserDbEntity?
					val _tmp_13: String?
					if (!cursor.isNull(message_story_user_stidIndex)) {
						_tmp_13 = cursor.getString(message_story_user_stidIndex)
						_tmpStoryUser = _collectionstoryUser.get(_tmp_13)
					} else {
						_tmpStoryUser = null
					}
					// The nine arguments are positional, so their order here has to match the
					// parameter order of the MessageDataDbJoin constructor.
					_result = MessageDataDbJoin(
							_tmpMessage,
							_tmpBlockedBy,
							_tmpMessages,
							_tmpQuotedMessage,
							_tmpMentions,
							_tmpDlrsDbsByServerId,
							_tmpDlrsDbsByMessageId,
							_tmpStory,
							_tmpStoryUser
					)} else {
					// With no rows the key loop never ran, so the fetch calls above were given
					// empty maps before null is returned here.
					_result = null
				}
				// r() is reached for both a built result and a null one, but not when any read
				// above throws; in that case the finally blocks still close the cursor and call
				// h().
				dao.database.r()
				return _result
			} finally {
				// The cursor is closed in the inner finally, so it is always closed before h()
				// runs in the outer one.
				cursor.close()
			}
		} finally {
			dao.database.h()
		}
	}

	/**
	 * call() never releases query, which lets the same callable run more than once; the release
	 * happens only here, at finalization.
	 */
	fun finalize() {
		query.release()
	}
}
