/*
 * Collects the state from which a Message is built, filled from one of three sources: a stored
 * database row with its joined reactions, mentions, parent message, story and chat user; a message
 * JSON object from the server API; or an attachment history entry. Each companion factory sets the
 * four constructor values (received time, created time, sending status, chat id), then assigns the
 * mutable fields one by one and returns the builder. Message(builder) turns a builder into a
 * message, and that is how quoted messages are produced here, by a recursive call to the same
 * factory. Database attachments are rebuilt from flat columns by attachment type, while API
 * attachments are handed to ApiAttachmentFactory. copyOf goes the other way and seeds a new
 * builder from an existing Message.
 */
package se.elvivel.android.domain.message

import java.io.Serializable
import org.joda.time.DateTime
import org.json.JSONObject
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MentionUserEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.ReactionUserEntity
import se.elvivel.android.di.createGson
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.api.MentionApi
import se.elvivel.android.domain.api.MessageCommentsData
import se.elvivel.android.domain.api.ReactionsApi
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.domain.attachments.DoodleAttachment
import se.elvivel.android.domain.attachments.Event
import se.elvivel.android.domain.attachments.EventAttachment
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.attachments.GifAttachment
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.attachments.LinkAttachment
import se.elvivel.android.domain.attachments.LinkPreviewType
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.domain.attachments.MessageImage
import se.elvivel.android.domain.attachments.MorseAttachment
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.attachments.StoryReplyAttachment
import se.elvivel.android.domain.attachments.UnknownAttachment
import se.elvivel.android.domain.attachments.VCardAttachment
import se.elvivel.android.domain.attachments.VideoAttachment
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.elvivel.android.domain.attachments.factory.ApiAttachmentFactory
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Mention
import se.elvivel.android.repository.MessagesRemoteMediator
import se.elvivel.android.repository.ReactionData
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageDlrDetails
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.extensions.optStringOrNull

/**
 * The four constructor values are fixed once built, and every factory must supply them; all other
 * state is public and mutable, with defaults of 0, false, null or empty that stay in place when a
 * source has no value for them.
 */
class MessageBuilder(
    val receivedAt: SupertextTime,
    val createdAt: SupertextTime,
    val status: MessageSendingStatus,
    val chatId: ChatID
) : Serializable {
    /**
     * Server-side message id; fromApi reads it from "id" and falls back to "message_id".
     */
    var messageId: Long = 0
    /**
     * Set by each factory from its viewerId argument, and passed on to UserBuilder as
     * currentUserId when mention, reaction and chat users are resolved from the database.
     */
    var viewerId: Long = 0
    var userId: Long = 0
    var channel: MessageChannel? = null
    var text: Message.MessageText? = null
    var attachment: Attachment? = null
    /**
     * Local database row id, copied from the entity's id; it stays 0 for builders made by fromApi
     * and fromChatMessageLoader.
     */
    var rowId: Long = 0
    var read = false
    var quotedMessage: Message? = null
    var reminderData: MessageReminderData? = null
    var isPinned = false
    var pinnedAt: SupertextTime? = null
    /**
     * Defaults to true; fromApi sets it to false only on the quoted message it builds, while
     * fromMessageEntity copies the stored flag.
     */
    var isTopLevel = true
    /**
     * One entry per distinct reaction, each holding the users who set it; empty when no reactions
     * are known.
     */
    var reactions: List<ReactionUsers> = emptyList()
    var pinnedBy: Long = 0

    /**
     * Null unless the source carries discussion data (discussionId in the database or a
     * "discussion" object in the JSON).
     */
    var comments: MessageComments? = null
    var channelData: Message.ChannelData? = null

    /**
     * stid and conversationStid come from the database columns or from the optional "stid" and
     * "conversation_stid" JSON keys; localStid is only filled from the database.
     */
    var stid: String? = null
    var localStid: String? = null
    var conversationStid: String? = null

    var viewerName: String? = null
    /**
     * Stays 0 in fromApi when the JSON has no "client_id" key.
     */
    var clientId: Long = 0

    /**
     * No factory here sets it; only copyOf fills it from an existing message.
     */
    var dlrDetails: MessageDlrDetails? = null

    companion object {

        /**
         * Flattens a MessageDataDbJoin into the arguments of fromMessageEntity; the two mention
         * lists in the join are concatenated, so mentions from mentionsEntity come before those
         * from mentionUserEntities, and duplicates are kept.
         */
        fun fromMessageDataDbJoin(
            messageDataDbJoin: MessageDataDbJoin,
            viewerId: Long,
            viewerName: String?
        ) =
            fromMessageEntity(
                messageDbEntity = messageDataDbJoin.messageDbEntity,
                viewerId = viewerId,
                viewerName = viewerName,
                reactionsEntity = messageDataDbJoin.reactionsEntity,
                mentionsEntity = messageDataDbJoin.mentionsEntity + messageDataDbJoin.mentionUserEntities,
                parentMessageEntity = messageDataDbJoin.parentMessageEntity,
                storyDbEntity = messageDataDbJoin.storyDbEntity,
                chatUserDbEntity = messageDataDbJoin.chatUserDbEntity
            )

        /**
         * Rebuilds a builder from a stored row: it first derives the attachment from the
         * attachmentType column, then copies the scalar columns, then recursively builds the
         * quoted message, mentions, grouped reactions, comments and channel data. The optional
         * entities default to null, so the caller decides how much joined data is resolved.
         */
        fun fromMessageEntity(
            messageDbEntity: MessageDbEntity,
            viewerId: Long,
            viewerName: String?,
            reactionsEntity: List<ReactionUserEntity>,
            mentionsEntity: List<MentionUserEntity>,
            parentMessageEntity: MessageDbEntity? = null,
            storyDbEntity: StoryEntity? = null,
            chatUserDbEntity: ChatUserDbEntity? = null
        ): MessageBuilder {
            // Timestamps, sending status and chat id are converted from the raw entity columns
            // before any other field is touched.
            val message = MessageBuilder(
                receivedAt = SupertextTime(messageDbEntity.receivedAt),
                createdAt = SupertextTime(messageDbEntity.createdAt),
                status = MessageSendingStatus.fromCode(messageDbEntity.sendingStatus),
                chatId = ChatID(messageDbEntity.chatId)
            )

            // A link attachment without a URL is reported and left out.
            val attachment = if (messageDbEntity.attachmentType == "link" && messageDbEntity.linkUrl.isNullOrBlank()) {
                // The report string puts the link columns and ids side by side, so the broken row
                // can be identified from the report alone; the message is still built, just
                // without an attachment.
                ExceptionReporter.recordException(
                    "${messageDbEntity.attachmentType} ${messageDbEntity.linkUrl} ${messageDbEntity.attachmentId} ${messageDbEntity.linkDescription} ${messageDbEntity.linkFooterText} ${messageDbEntity.linkPreviewType} ${messageDbEntity.messageId}",
                    RuntimeException("DB link empty")
                )
                // Returning null here means the message keeps its text and other fields but shows
                // no link.
                null
            } else if (messageDbEntity.attachmentType.isNotNullOrBlank()) {
                // The chat user is resolved before the type is known but is only read by the STORY
                // branch; it is built with no blocked state and no stories.
                val chatUser = chatUserDbEntity?.let {
                    UserBuilder
                        .fromDbEntity(
                                        user = it,
                                        blocked = null,
                                        currentUserId = viewerId,
                                        stories = emptyList()
                                    )
                        .build()
                }
                // The non-null assertion holds because the previous branch already checked
                // isNotNullOrBlank on this column.
                val supported = AttachmentType.fromName(messageDbEntity.attachmentType!!)
                // Every handled type yields one Attachment subclass; an unhandled AttachmentType
                // value reaches the else branch and throws, which aborts building the whole
                // message.
                when (supported) {
                    // An attachmentId of 0 means the file has no server copy, so serverData is
                    // null and only the local file and thumbnail are used; with a non-zero id the
                    // attachmentUrl column must be non-null or the assertion throws a
                    // NullPointerException.
                    AttachmentType.IMAGE -> {
                        val imageId = messageDbEntity.attachmentId
                        val imageData = if (imageId != 0L) {
                            val image = MessageImage(
                                imageUrl = messageDbEntity.attachmentUrl!!,
                                size = null,
                            )
                            ImageAttachment.ImageServerData(imageId, image)
                        } else null

                        // The thumbnail is sized from the stored width and height columns, while
                        // the full server image is created with no size.
                        val thumb = MessageImage.create(
                            url = messageDbEntity.thumbnailUrl,
                            size = Size(
                                messageDbEntity.width,
                                messageDbEntity.height,
                            )
                        )
                        ImageAttachment(
                            serverData = imageData,
                            image = thumb,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // Same id and URL rules as IMAGE, producing a GifAttachment.
                    AttachmentType.GIF -> {
                        val imageId = messageDbEntity.attachmentId
                        val imageData = if (imageId != 0L) {
                            val image = MessageImage(
                                imageUrl = messageDbEntity.attachmentUrl!!,
                                size = null,
                            )
                            ImageAttachment.ImageServerData(imageId, image)
                        } else null

                        val thumb = MessageImage.create(
                            url = messageDbEntity.thumbnailUrl,
                            size = Size(
                                messageDbEntity.width,
                                messageDbEntity.height,
                            )
                        )
                        GifAttachment(
                            data = imageData,
                            image = thumb,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // Same id and URL rules as IMAGE, producing a DoodleAttachment.
                    AttachmentType.DOODLE -> {
                        val imageId = messageDbEntity.attachmentId
                        val imageData = if (imageId != 0L) {
                            val image = MessageImage(
                                imageUrl = messageDbEntity.attachmentUrl!!,
                                size = null,
                            )
                            ImageAttachment.ImageServerData(imageId, image)
                        } else null
                        val thumb = MessageImage.create(
                            url = messageDbEntity.thumbnailUrl,
                            size = Size(
                                messageDbEntity.width,
                                messageDbEntity.height,
                            )
                        )
                        DoodleAttachment(
                            data = imageData,
                            image = thumb,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // Server data exists only for a non-zero attachment id and then requires
                    // attachmentUrl; duration, the voice flag and the local file are kept either
                    // way.
                    AttachmentType.AUDIO -> {
                        val audioId = messageDbEntity.attachmentId
                        val audio = if (audioId != 0L) {
                            AudioAttachment.AudioServerData(
                                attachmentId = audioId,
                                link = messageDbEntity.attachmentUrl!!,
                                thumbnail = messageDbEntity.thumbnailUrl.let { thumbUrl ->
                                    val size = Size(
                                        messageDbEntity.width,
                                        messageDbEntity.height,
                                    )
                                    // A blank or null thumbnail URL gives no thumbnail rather than
                                    // an image with an empty URL.
                                    if (!thumbUrl.isNullOrBlank()) MessageImage(thumbUrl, size) else null
                                },
                                title = messageDbEntity.audioTitle,
                                album = messageDbEntity.audioAlbum,
                                genre = messageDbEntity.audioGenre,
                                artist = messageDbEntity.audioArtist
                            )
                        } else null

                        AudioAttachment(
                            serverData = audio,
                            isVoice = messageDbEntity.isVoice,
                            duration = messageDbEntity.duration,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // Like AUDIO, but the server data carries only the id and link; thumbnail and
                    // audio metadata are always null.
                    AttachmentType.MORSE -> {
                        val audioId = messageDbEntity.attachmentId
                        val audio = if (audioId != 0L) {
                            AudioAttachment.AudioServerData(
                                attachmentId = audioId,
                                link = messageDbEntity.attachmentUrl!!,
                                thumbnail = null,
                                title = null,
                                album = null,
                                genre = null,
                                artist = null
                            )
                        } else null

                        MorseAttachment(
                            serverData = audio,
                            duration = messageDbEntity.duration,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // The attachment's author comes from the message row, not from a separate
                    // attachment column.
                    AttachmentType.EVENT -> {
                        val userId = messageDbEntity.userId
                        val eventTypeStr = messageDbEntity.eventType
                        // The stored event type is matched case-insensitively against each
                        // EventType apiName; for example a stored "RENAME" matches an apiName
                        // "rename", and no match or a null column gives EventType.UNKNOWN.
                        val eventType = EventType
                            .values()
                            .firstOrNull { it.apiName.equals(eventTypeStr, ignoreCase = true) }
                            ?: EventType.UNKNOWN

                        // run makes the new EventBuilder the receiver, so the assignments fill its
                        // fields and Event(this) builds the event from that builder.
                        val event = Event.EventBuilder().run {
                            targetUserId = messageDbEntity.targetUserId
                            oldName = messageDbEntity.oldName
                            newName = messageDbEntity.newName
                            conversationName = messageDbEntity.conversationName
                            conversationDescription = messageDbEntity.conversationDescription
                            timestamp = messageDbEntity.timestamp
                            customText = messageDbEntity.customText
                            Event(this)
                        }
                        // The attachment's author is the message's userId.
                        EventAttachment(
                            userId = userId,
                            eventType = eventType,
                            event = event
                        )
                    }

                    // linkUrl is asserted non-null; a null or blank URL on a "link" row was
                    // already caught by the first check, as long as fromName maps "link" to LINK.
                    AttachmentType.LINK -> {
                        val linkId = messageDbEntity.attachmentId
                        val url = messageDbEntity.linkUrl!!
                        // As in AUDIO, the preview image is only created for a non-blank thumbnail
                        // URL and is sized from the width and height columns.
                        val linkPreview = messageDbEntity.thumbnailUrl.let { thumbUrl ->
                            val size = Size(messageDbEntity.width, messageDbEntity.height)
                            if (!thumbUrl.isNullOrBlank()) MessageImage(thumbUrl, size) else null
                        }
                        val description = messageDbEntity.linkDescription
                        val footerText = messageDbEntity.linkFooterText
                        val linkPreviewType = LinkPreviewType.fromValue(messageDbEntity.linkPreviewType)

                        // An audio description is attached only when at least one of the four
                        // audio columns is non-null; for example a row with only audioArtist set
                        // still gets a description with the other three fields null.
                        val audioDescription = when {
                            messageDbEntity.audioTitle != null || messageDbEntity.audioAlbum != null || messageDbEntity.audioGenre != null || messageDbEntity.audioArtist != null -> {
                                ApiAttachmentFactory.AudioDescription(
                                    title = messageDbEntity.audioTitle,
                                    album = messageDbEntity.audioAlbum,
                                    genre = messageDbEntity.audioGenre,
                                    artist = messageDbEntity.audioArtist
                                )
                            }

                            else -> null
                        }
                        // The footer text column is passed on as the link title.
                        LinkAttachment(
                            id = linkId,
                            url = url,
                            image = linkPreview,
                            title = footerText,
                            description = description,
                            previewType = linkPreviewType,
                            audioDescription = audioDescription
                        )
                    }

                    // Unlike the image types, a sticker always asserts attachmentUrl, whatever the
                    // attachment id, and its thumbnail is created without a size.
                    AttachmentType.STICKER -> {
                        StickerAttachment(
                            stickerId = messageDbEntity.attachmentId,
                            messageId = messageDbEntity.stickerMessageId,
                            image = MessageImage(imageUrl = messageDbEntity.attachmentUrl!!, size = null),
                            thumbnail = MessageImage.create(
                                url = messageDbEntity.thumbnailUrl,
                                size = null
                            )
                        )
                    }

                    // With a non-zero id a null attachmentUrl becomes an empty link instead of
                    // throwing, unlike the image and audio branches.
                    AttachmentType.VIDEO -> {
                        val videoId = messageDbEntity.attachmentId
                        val video = if (videoId != 0L) {
                            VideoAttachment.VideoServerData(
                                attachmentId = videoId,
                                link = messageDbEntity.attachmentUrl ?: ""
                            )
                        } else null

                        VideoAttachment(
                            serverData = video,
                            duration = messageDbEntity.duration,
                            thumbnail = MessageImage
                                .create(
                                    url = messageDbEntity.thumbnailUrl,
                                    size = Size(
                                        messageDbEntity.width,
                                        messageDbEntity.height,
                                    )
                                ),
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // Both attachmentUrl (only for a non-zero id) and mimeType are asserted
                    // non-null; the file type is looked up from the MIME type with a default
                    // fallback.
                    AttachmentType.FILE -> {
                        val documentId = messageDbEntity.attachmentId
                        val document = if (documentId != 0L) {
                            DocumentAttachment.DocumentServerData(
                                attachmentId = documentId,
                                link = messageDbEntity.attachmentUrl!!
                            )
                        } else null

                        DocumentAttachment(
                            serverData = document,
                            fileType = SupportedFileType
                                .fromMimeTypeOrDefault(messageDbEntity.mimeType!!),
                            size = messageDbEntity.byteSize,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // Like VIDEO, a missing URL becomes an empty string instead of throwing.
                    AttachmentType.VCARD -> {
                        val vCardId = messageDbEntity.attachmentId
                        val vCard = if (vCardId != 0L) {
                            VCardAttachment.VCardServerData(
                                attachmentId = vCardId,
                                url = messageDbEntity.attachmentUrl ?: ""
                            )
                        } else null

                        VCardAttachment(
                            serverData = vCard,
                            file = SupertextFile.fromMessageEntity(messageDbEntity)
                        )
                    }

                    // The attachmentId column is passed on as the sender id.
                    AttachmentType.YO_PING -> {
                        YoPingAttachment(
                            senderId = messageDbEntity.attachmentId
                        )
                    }

                    // Coordinates come straight from the latitude and longitude columns, with no
                    // id or file involved.
                    AttachmentType.LOCATION -> {
                        val location = LocationAttachment.LocationData(
                            latitude = messageDbEntity.latitude,
                            longitude = messageDbEntity.longitude
                        )
                        LocationAttachment(
                            locationData = location
                        )
                    }

                    // storyCreatedAt and storySenderName are asserted non-null; the thumbnail
                    // comes from the joined story's preview URL and is null when no story entity
                    // was joined.
                    AttachmentType.STORY -> {
                        StoryReplyAttachment(
                            storyId = messageDbEntity.attachmentId,
                            text = messageDbEntity.storyText,
                            createdAt = messageDbEntity.storyCreatedAt!!,
                            senderName = messageDbEntity.storySenderName!!,
                            senderImageUrl = chatUser?.getDisplayName(),
                            thumbnail = storyDbEntity?.run { MessageImage(previewUrl, null) }
                        )
                    }

                    // The raw type name is kept, and a null fileUrl becomes an empty string.
                    AttachmentType.EMPTY -> {
                        UnknownAttachment(
                            name = messageDbEntity.attachmentType!!,
                            attachmentId = messageDbEntity.attachmentId,
                            url = messageDbEntity.fileUrl ?: ""
                        )
                    }

                    else -> throw RuntimeException("This should be not throw, please check AttachmentType.fromName method")
                }
            } else null

            // Scalar fields are copied after the attachment is built, so a thrown attachment error
            // stops the method before any of them are set.
            message.attachment = attachment
            message.rowId = messageDbEntity.id
            message.channel = MessageChannel.fromCode(messageDbEntity.channel)
            message.messageId = messageDbEntity.messageId
            message.userId = messageDbEntity.userId
            message.viewerId = viewerId
            message.clientId = messageDbEntity.clientId
            message.read = messageDbEntity.isRead
            message.viewerName = viewerName
            message.localStid = messageDbEntity.localStid
            // A reminder object is always created from the reminderAt column, whatever its value.
            message.reminderData = MessageReminderData(DateTime(messageDbEntity.reminderAt))
            // The quoted message is built from the parent row with no reactions, no mentions and
            // no parent of its own, so quoting goes only one level deep; its story and chat user
            // also stay null.
            message.quotedMessage = parentMessageEntity?.run {
                val m = fromMessageEntity(
                    this,
                    viewerId,
                    viewerName,
                    emptyList(),
                    emptyList(),
                    null
                )
                Message(m)
            }

            message.isPinned = messageDbEntity.isPinned
            // pinnedAt and pinnedBy are only read for pinned rows, so an unpinned message keeps a
            // null pinnedAt and a pinnedBy of 0 even if the columns hold values.
            if (message.isPinned) {
                message.pinnedAt = SupertextTime(messageDbEntity.pinnedAt)
                message.pinnedBy = messageDbEntity.pinnedBy
            }
            message.isTopLevel = messageDbEntity.isTopLevel
            // Mentions are only attached when the row has text; a row with null text gets no
            // MessageText, even if mentions were passed in.
            message.text = if (messageDbEntity.text != null) {
                Message.MessageText(
                    mentions = mentionsEntity.map {
                        // Each mention keeps its stored server data, and the user is resolved only
                        // when block status data was joined; otherwise the Mention's user is null.
                        val mentionedUserEntity = it.mention
                        val userEntity = it.userBlockStatus
                        val mentionedUser = userEntity
                            ?.let { mentionUserBlock ->
                                UserBuilder
                                    .fromDbEntity(
                                        user = mentionUserBlock.chatUser,
                                        blocked = mentionUserBlock.blockedUser,
                                        currentUserId = viewerId,
                                        stories = emptyList()
                                    )
                                    .build()
                            }

                        Mention(
                            chatID = mentionedUserEntity.chatId,
                            userStId = mentionedUserEntity.userStId,
                            messageServerId = mentionedUserEntity.messageServerId,
                            messageLocalId = mentionedUserEntity.messageLocalId,
                            serverUserName = mentionedUserEntity.name,
                            user = mentionedUser
                        )
                    },
                    text = messageDbEntity.text!!,
                    reachTextMessage = messageDbEntity.richText
                )
            } else null

            // groupBy keeps the order in which each reaction first appears, so entities with
            // reactions A, B, A give two entries, A with two users and B with one, in that order.
            message.reactions = reactionsEntity.groupBy { it.reaction.reaction }
                .map {
                    ReactionUsers(
                        unicode = it.key,
                        users = it.value.map { reactionEntity ->
                            val reactionUserEntity = reactionEntity.reaction
                            // As with mentions, a reacting user is only resolved when block status
                            // data was joined; otherwise ReactionData has a null user.
                            val reactionUserBlock = reactionEntity.blockStatus
                            val reactionUser = reactionUserBlock?.let { reactionUserData ->
                                UserBuilder
                                    .fromDbEntity(
                                        user = reactionUserData.chatUser,
                                        blocked = reactionUserData.blockedUser,
                                        currentUserId = viewerId,
                                        stories = emptyList()
                                    )
                                    .build()
                            }

                            ReactionData(
                                userStId = reactionUserEntity.userStId,
                                setAt = reactionUserEntity.setAt,
                                user = reactionUser
                            )
                        }
                    )
                }

            // Comments exist only when discussionId is set; a missing chat stid becomes an empty
            // string and a missing count becomes 0.
            message.comments = messageDbEntity.discussionId?.let { id ->
                MessageComments(
                    chatId = id.toLong(),
                    chatStId = messageDbEntity.discussionChatStId ?: "",
                    commentsCount = messageDbEntity.commentsCount ?: 0L
                )
            }

            // Channel data exists only when channelId is set; the post id is passed on even when
            // null.
            message.channelData = messageDbEntity.channelId?.let {
                Message.ChannelData(
                    channelId = it,
                    postId = messageDbEntity.channelPostId,
                )
            }
            message.stid = messageDbEntity.stid
            message.conversationStid = messageDbEntity.conversationStid
            return message
        }

        /**
         * Builds a minimal builder for an attachment history entry: both timestamps come from its
         * createdAt, the status is always Sent, and there is no text, reactions or row id.
         */
        fun fromChatMessageLoader(
            attachmentHistory: MessagesRemoteMediator.AttachmentHistory,
            viewerId: Long,
            viewerName: String?
        ): MessageBuilder {
            val message = MessageBuilder(
                receivedAt = attachmentHistory.createdAt,
                createdAt = attachmentHistory.createdAt,
                status = MessageSendingStatus.Sent,
                chatId = ChatID(attachmentHistory.conversationId)
            )
            message.messageId = attachmentHistory.messageId
            message.userId = attachmentHistory.userId
            message.viewerId = viewerId
            message.viewerName = viewerName
            message.attachment = attachmentHistory.attachment
            return message
        }

        /**
         * Parses one message object from the API. Required keys ("created_at", "received_at",
         * "user_id", "channel_id", and "id" or "message_id") are read with get calls, which throw
         * JSONException when missing, while optional sections are only read when present and not
         * null. Quoted messages are handled by recursion, so nesting depth follows the JSON.
         */
        fun fromApi(json: JSONObject, chatId: ChatID?, viewerId: Long, viewerName: String?, channelData: Message.ChannelData?): MessageBuilder {
            // API timestamps are in seconds and are converted with fromSeconds.
            val createdAt = SupertextTime.fromSeconds(json.getLong("created_at"))
            val receivedAt = SupertextTime.fromSeconds(json.getLong("received_at"))
            // The caller's chatId wins; only when it is null is "conversation_id" read, and that
            // key is then required.
            val message = MessageBuilder(
                receivedAt = receivedAt,
                createdAt = createdAt,
                status = MessageSendingStatus.Sent,
                chatId = chatId ?: ChatID(json.getLong("conversation_id"))
            )
            message.viewerId = viewerId
            message.viewerName = viewerName
            // "id" is preferred; if it is absent "message_id" must be present.
            message.messageId =
                if (json.has("id")) json.getLong("id") else json.getLong("message_id")
            message.stid = "stid".optStringOrNull(json)

            // optLong returns 0 when the value is not a number, which matches the default for a
            // missing key.
            if (json.has("client_id")) {
                message.clientId = json.optLong("client_id")
            }

            message.userId = json.getLong("user_id")
            // The channel code is required here, while fromMessageEntity reads it from a column.
            message.channel = MessageChannel.fromCode(json.getInt("channel_id"))

            // Process attachments.
            if (json.has("attachment") && !json.isNull("attachment")) {
                // A non-zero "attachment_id" is passed to the factory as its fallback id; a
                // missing or zero value gives null, since optLong returns 0 for a missing key.
                val attachmentFileSize: Long? =
                    if (json.optLong("attachment_id") != 0L) json.optLong("attachment_id") else null
                val attachmentJsonObject = json.getJSONObject("attachment")
                // The messageId is set before this point because it is used as the file cache id
                // for the attachment.
                when (attachmentJsonObject.getString("type")) {
                    "video" -> {
                        if (attachmentJsonObject.has("url")) {
                            val url = attachmentJsonObject.optString("url")
                            if (url.isNotEmpty()) {
                                // Video attachments without a url are skipped.
                                val attachment = ApiAttachmentFactory
                                    .fromJson(
                                        fileCacheId = message.messageId,
                                        json = attachmentJsonObject,
                                        fallbackId = attachmentFileSize
                                    )
                                message.attachment = attachment
                            }
                        }
                    }
                    else -> {
                        // Every other type, including unknown ones, is passed to
                        // ApiAttachmentFactory without a check on its contents.
                        val attachment = ApiAttachmentFactory
                            .fromJson(
                                message.messageId,
                                attachmentJsonObject,
                                attachmentFileSize
                            )
                        message.attachment = attachment
                    }
                }
            }

            // The quoted message is parsed with the same chat id, viewer and viewer name, but
            // without channel data.
            if (json.has("quoted") && !json.isNull("quoted")) {
                val quotedMessageBuilder = fromApi(
                    json.getJSONObject("quoted"),
                    chatId,
                    viewerId,
                    viewerName,
                    channelData = null
                )
                // This is the only place where isTopLevel becomes false; it has to be set before
                // Message(quotedMessageBuilder) reads the builder.
                quotedMessageBuilder.isTopLevel = false
                message.quotedMessage = Message(quotedMessageBuilder)
            }

            if (json.has("reactions") && !json.isNull("reactions")) {
                // Reactions are deserialized with Gson from the array's JSON text; each reaction
                // keeps its order from the array, and users get only their stid and set time, with
                // no resolved user.
                val gson = createGson()
                val reactions: Array<ReactionsApi.Reaction> = gson.fromJson(
                    json.getJSONArray("reactions").toString(),
                    Array<ReactionsApi.Reaction>::class.java
                )
                message.reactions = reactions.map { reactionUsers ->
                    ReactionUsers(
                        unicode = reactionUsers.reaction,
                        users = reactionUsers.userIds
                            .map { ReactionData(it.userStId, it.setAt, null) }
                    )
                }
            }

            // A missing "is_pinned" counts as not pinned.
            message.isPinned = json.optBoolean("is_pinned", false)

            // pinnedBy falls back to 0 through optLong, and pinnedAt stays null when "pinned_at"
            // is missing.
            if (message.isPinned) {
                message.pinnedBy = json.optLong("pinned_by")
                if (json.has("pinned_at")) {
                    message.pinnedAt = SupertextTime.fromSeconds(json.getLong("pinned_at"))
                }
            }

            // The discussion object is deserialized with Gson into MessageCommentsData, and its
            // fields are mapped onto MessageComments.
            if (json.has("discussion")) {
                val gson = createGson()
                val discussion = gson.fromJson(
                    json.getJSONObject("discussion").toString(),
                    MessageCommentsData::class.java
                )
                message.comments = discussion.run {
                    MessageComments(
                        chatId = id,
                        commentsCount = commentsCount,
                        chatStId = stId,
                    )
                }
            }

            // Process text data.
            if (!json.isNull("message")) {
                // isNull is true for a missing key as well as for JSON null, so text is only built
                // when "message" holds a value.
                val messageText = json.getString("message")
                // optString gives an empty string, not null, when "rich_message" is missing.
                val richMessageText = json.optString("rich_message")

                // Mentions come from the "metadata" array when it is present and not null; without
                // it the text has no mentions.
                val mentions = if (json.has("metadata") && !json.isNull("metadata")) {
                    val gson = createGson()
                    val mentionObjects: Array<MentionApi> = gson.fromJson(
                        json.getJSONArray("metadata").toString(),
                        Array<MentionApi>::class.java
                    )
                    // Mentions from the API carry the message's chat id and server id, a local id
                    // of 0 and no resolved user, so they only identify the user by stid and name.
                    mentionObjects.filter { mentionObject ->
                        // Skip all metadata objects that aren't "mention" type.
                        mentionObject.type == "mention"
                    }
                        .map { mention ->
                            Mention(
                                chatID = message.chatId.value,
                                userStId = mention.mention.userStid,
                                messageServerId = message.messageId,
                                messageLocalId = 0,
                                serverUserName = mention.mention.name,
                                user = null
                            )
                        }
                } else emptyList()
                // Text, rich text and mentions are grouped into a single MessageText.
                message.text = Message.MessageText(
                    text = messageText,
                    reachTextMessage = richMessageText,
                    mentions = mentions
                )
            }

            // Channel data comes only from the argument, never from the JSON; quoted messages
            // always get null.
            message.channelData = channelData
            message.conversationStid = "conversation_stid".optStringOrNull(json)
            return message
        }

        /**
         * Creates a new builder from an existing Message; the receivedAt, createdAt and status
         * arguments default to the message's own values, so a caller can replace just one of them,
         * for example a new sending status.
         */
        fun copyOf(
            message: Message,
            receivedAt: SupertextTime = message.receivedAt,
            createdAt: SupertextTime = message.createdAt,
            status: MessageSendingStatus = message.sendingStatus
        ) = MessageBuilder(
            receivedAt = receivedAt,
            createdAt = createdAt,
            status = status,
            chatId = message.chatId
        ).apply {
            // Each remaining builder field is assigned from a property of the source message;
            // references such as attachment, text, reactions and quoted message are shared with
            // the source, not duplicated.
            userId = message.userId
            viewerId = message.authorId
            viewerName = message.uuid
            channel = message.channel
            text = message.messageText
            read = message.isFavorite
            reminderData = message.reminder
            quotedMessage = message.parentMessage
            rowId = message.messageIds.localDbId
            clientId = message.messageIds.clientId
            messageId = message.messageIds.remoteServerId
            stid = message.messageIds.stid
            pinnedAt = message.expiresAt
            pinnedBy = message.sequence
            isPinned = message.isPinned
            isTopLevel = message.isSilent
            attachment = message.attachment
            dlrDetails = message.dlrDetails
            reactions = message.reactions
            comments = message.comments
            channelData = message.channelData
            localStid = message.sourceIdAlias
            conversationStid = message.chatStId
        }
    }
}
