package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

/**
 * One row of the message table. Property names are the ones the message code writes and reads;
 * the comment after each gives its column. A few columns are read under a second name, kept as
 * aliases at the end.
 */
@Entity
class MessageDbEntity {
    var localDbId: Long = 0 // message_id_row
    var chatId: Long = 0 // message_chat_id
    var chatStId: String? = null // message_chat_st_id
    var userId: Long = 0 // message_user_id
    var userInChatId: String? = null // message_user_in_chat_id
    var remoteServerId: Long = 0 // message_server_id
    var stid: String? = null // message_stid
    var clientId: Long = 0 // message_client_id
    var repliedMsgId: Long = 0 // message_replied_msgid
    var repliedUsrId: Long = 0 // message_replied_usrid
    var repliedTxt: String? = null // message_replied_txt
    var repliedAttId: String? = null // message_replied_attid
    var repliedAttUrl: String? = null // message_replied_atturl
    var repliedAttType: String? = null // message_replied_atttype
    var reminderTime: Long = 0 // message_remind_at
    var isFavorite: Boolean = false // message_is_favourite
    var isNotified: Boolean = false // message_is_notified
    var channelCode: Int = 0 // message_source_client_type
    var sendingStatus: Int = 0 // message_status
    var text: String? = null // message_text
    var reachTextMessage: String? = null // message_reach_text
    var isEvent: Boolean = false // message_is_event
    var isOwnMessage: Boolean = false // message_is_from_me
    var receivedAt: Long = 0 // message_time_received_at
    var createdAt: Long = 0 // message_time_created_at
    var localSourceMediaFile: String? = null // message_attachment_local_file
    var randomTempId: String? = null // message_attachment_local_temp_file
    var mimeType: String? = null // message_attachment_mime
    var attachmentType: String? = null // message_attachment_type
    var attachmentId: Long = 0 // message_attachment_id
    var attachmentUrl: String? = null // message_attachment_url_full
    var imageUrl: String? = null // message_attachment_url_thumb
    var storyPreviewUrl: String? = null // message_attachment_url_mini_thumb
    var microThumbUrl: String? = null // message_attachment_url_micro_thumb
    var stickerMessageId: Long = 0 // message_attachment_reference_id
    var duration: Long = 0 // message_attachment_duration
    var imageWidth: Int = 0 // message_attachment_width
    var imageHeight: Int = 0 // message_attachment_height
    var fileSize: Long = 0 // message_attachment_size
    var isVoice: Boolean = false // message_attachment_voice
    var attachmentOutgoingQuality: Int = 0 // message_attachment_outgoing_quality
    var linkTitle: String? = null // message_link_title
    var linkDescription: String? = null // message_link_description
    var linkPreviewType: String? = null // message_link_type
    var linkUrl: String? = null // message_link
    var sourceId: String? = null // message_random
    var definedFileName: String? = null // message_attachment_filename
    var eventType: String? = null // message_event_type
    var eventUserId: Long = 0 // message_event_performer_user_id
    var targetUserId: Long = 0 // message_event_target_user_id
    var timestamp: Long = 0 // message_event_new_chat_avatar_id
    var oldName: String? = null // message_event_old_username
    var newName: String? = null // message_event_new_username
    var conversationName: String? = null // message_event_new_chat_name
    var conversationDescription: String? = null // message_event_new_chat_description
    var customText: String? = null // message_event_content
    var performerNickname: String? = null // message_event_performer_user_nickname
    var targetNickname: String? = null // message_event_target_user_nickname
    var parentRemoteServerId: Long = -1 // message_quoted_server_id
    var isPinned: Boolean = false // message_pinned
    var sequence: Long = 0 // message_pinned_by
    var expiresAtMillis: Long = 0 // message_pinned_at
    var title: String? = null // message_audio_title
    var genre: String? = null // message_audio_genre
    var album: String? = null // message_audio_album
    var artist: String? = null // message_audio_artist
    var latitude: Double = 0.0 // message_location_latitude
    var longitude: Double = 0.0 // message_location_longitude
    var commentsChatId: Long? = null // message_group_comments_id
    var commentsChatStId: String? = null // message_group_comments_st_id
    var commentsCount: Long? = null // message_comments_count
    var channelPostId: String? = null // message_announcement_st_id
    var channelId: String? = null // message_channel_st_id
    var storyCreatedAt: DateTime? = null // message_story_active_till
    var storySenderName: String? = null // message_story_user_stid
    var storyId: String? = null // message_story_id
    var storyText: String? = null // attachment_text_fallback
    var showInConversation: Boolean = true // message_show_in_conversation
    var actionFor: String? = "" // message_action_for

    // Second names the readers use for the same columns.
    var id: Long get() = localDbId; set(v) { localDbId = v }
    var messageId: Long get() = remoteServerId; set(v) { remoteServerId = v }
    val conversationStid: String? get() = chatStId
    val localStid: String? get() = stid
    val reminderAt: Long get() = reminderTime
    val isRead: Boolean get() = isFavorite // MessageBuilder reads the favourite mark under this name
    val channel: Int get() = channelCode
    val richText: String? get() = reachTextMessage
    val thumbnailUrl: String? get() = imageUrl
    val fileUrl: String? get() = attachmentUrl
    val width: Int get() = imageWidth
    val height: Int get() = imageHeight
    val byteSize: Long get() = fileSize
    val outgoingQuality: Int get() = attachmentOutgoingQuality
    val linkFooterText: String? get() = linkTitle
    val eventAuthorUserId: Long get() = eventUserId
    val eventTargetUserId: Long get() = targetUserId
    val eventTimestamp: Long get() = timestamp
    val eventSequenceOrOldChatId: String? get() = oldName
    val eventNewEventIdOrNewChatId: String? get() = newName
    val eventId: String? get() = performerNickname
    val eventText: String? get() = customText
    val pinnedBy: Long get() = sequence
    val pinnedAt: Long get() = expiresAtMillis
    val audioTitle: String? get() = title
    val audioGenre: String? get() = genre
    val audioAlbum: String? get() = album
    val audioArtist: String? get() = artist
    val discussionId: Long? get() = commentsChatId
    val discussionChatStId: String? get() = commentsChatStId
    val channelDataId: String? get() = channelPostId
    val channelDataStId: String? get() = channelId
    var channelStId: String? get() = channelId; set(v) { channelId = v }
    val isTopLevel: Boolean get() = showInConversation
    /** The message's isSilent (its builder's isTopLevel) is whether it shows in the conversation. */
    var isSilent: Boolean get() = showInConversation; set(v) { showInConversation = v }

    private fun fields(): List<Any?> = listOf(
        localDbId, chatId, chatStId, userId, userInChatId, remoteServerId, stid, clientId, repliedMsgId, repliedUsrId,
        repliedTxt, repliedAttId, repliedAttUrl, repliedAttType, reminderTime, isFavorite, isNotified, channelCode,
        sendingStatus, text, reachTextMessage, isEvent, isOwnMessage, receivedAt, createdAt, localSourceMediaFile,
        randomTempId, mimeType, attachmentType, attachmentId, attachmentUrl, imageUrl, storyPreviewUrl, microThumbUrl,
        stickerMessageId, duration, imageWidth, imageHeight, fileSize, isVoice, attachmentOutgoingQuality, linkTitle,
        linkDescription, linkPreviewType, linkUrl, sourceId, definedFileName, eventType, eventUserId, targetUserId,
        timestamp, oldName, newName, conversationName, conversationDescription, customText, performerNickname,
        targetNickname, parentRemoteServerId, isPinned, sequence, expiresAtMillis, title, genre, album, artist, latitude,
        longitude, commentsChatId, commentsChatStId, commentsCount, channelPostId, channelId, storyCreatedAt,
        storySenderName, storyId, storyText, showInConversation, actionFor
    )

    /** Equal when every column holds the same value. */
    override fun equals(other: Any?): Boolean =
        this === other || (other != null && javaClass == other.javaClass && fields() == (other as MessageDbEntity).fields())

    override fun hashCode(): Int = fields().hashCode()

    companion object
}
