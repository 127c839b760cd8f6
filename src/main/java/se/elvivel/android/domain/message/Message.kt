/*
 * Models one chat message built from a MessageBuilder and exposes its ids, sending status, times,
 * text, attachment and social data as read-only values. The builder's viewer id and user id decide
 * which MessageIds form is built, and the same comparison decides isOwnMessage. Checks on the
 * attachment type feed the unchecked casting helpers, the send-request builder, buildDisplayText
 * and describeAttachment. buildDisplayText falls back to the mention-annotated text when no status
 * or attachment string applies. compareOrder orders two messages by server id or by display time,
 * and equals and hashCode cover most of the fields.
 */
package se.elvivel.android.domain.message

import android.content.Context
import android.os.Parcelable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

import com.linkedin.android.spyglass.mentions.MentionSpan
import se.elvivel.android.R

import java.io.Serializable

import kotlinx.parcelize.Parcelize

import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.api.SendMessageV2RequestApi
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentThumbnail
import se.elvivel.android.domain.attachments.AttachmentType.Companion.AUDIO
import se.elvivel.android.domain.attachments.AttachmentType.Companion.DOODLE
import se.elvivel.android.domain.attachments.AttachmentType.Companion.EVENT
import se.elvivel.android.domain.attachments.AttachmentType.Companion.FILE
import se.elvivel.android.domain.attachments.AttachmentType.Companion.GIF
import se.elvivel.android.domain.attachments.AttachmentType.Companion.IMAGE
import se.elvivel.android.domain.attachments.AttachmentType.Companion.LINK
import se.elvivel.android.domain.attachments.AttachmentType.Companion.LOCATION
import se.elvivel.android.domain.attachments.AttachmentType.Companion.STICKER
import se.elvivel.android.domain.attachments.AttachmentType.Companion.STORY
import se.elvivel.android.domain.attachments.AttachmentType.Companion.VIDEO
import se.elvivel.android.domain.attachments.AttachmentType.Companion.YO_PING
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.EventAttachment
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.attachments.LinkAttachment
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.attachments.StoryReplyAttachment
import se.elvivel.android.domain.attachments.UnknownAttachment
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.MessageSendingStatus.NotSent
import se.elvivel.android.domain.message.MessageSendingStatus.Sending
import se.elvivel.android.domain.user.User
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.repository.MentionsRepository
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageDlrDetails
import se.elvivel.android.util.extensions.isNotNullOrBlank

/**
 * Message is Serializable, so Java serialization also writes every value it holds, including the
 * nested Message in parentMessage.
 */
open class Message(
    messageBuilder: MessageBuilder
) : Serializable {

    /**
     * When the viewer id equals the user id, the ids are stored as a locally created message:
     * local row, client id and remote id. Otherwise the row and message id are stored as database
     * and server ids.
     */
    val messageIds: MessageIds = if (messageBuilder.viewerId == messageBuilder.userId) {
        MessageIds(localDbId = messageBuilder.rowId,
            clientId = messageBuilder.clientId,
            remoteId = messageBuilder.messageId,
            stid = messageBuilder.stid)
    } else {
        MessageIds(
            dbId = messageBuilder.rowId,
            serverId = messageBuilder.messageId,
            stid = messageBuilder.stid
        )
    }

    val chatId: ChatID = messageBuilder.chatId
    val userId: Long = messageBuilder.userId
    val sendingStatus: MessageSendingStatus = messageBuilder.status
    val authorId: Long = messageBuilder.viewerId
    /**
     * uuid holds the builder's viewerName. findReactionUsers compares each reaction user's
     * userStId against it.
     */
    val uuid: String? = messageBuilder.viewerName
    val receivedAt: SupertextTime = messageBuilder.receivedAt
    val createdAt: SupertextTime = messageBuilder.createdAt
    /**
     * isFavorite takes the builder's read flag, and sequence and expiresAt take pinnedBy and
     * pinnedAt.
     */
    val isFavorite: Boolean = messageBuilder.read
    val channel: MessageChannel? = messageBuilder.channel
    val messageText: MessageText? = messageBuilder.text
    val text: String? = messageText?.text
    val parentMessage: Message? = messageBuilder.quotedMessage
    val dlrDetails: MessageDlrDetails? = messageBuilder.dlrDetails
    val attachment: Attachment? = messageBuilder.attachment
    val reminder: MessageReminderData? = messageBuilder.reminderData
    val isPinned: Boolean = messageBuilder.isPinned
    val sequence: Long = messageBuilder.pinnedBy
    val expiresAt: SupertextTime? = messageBuilder.pinnedAt
    val reactions: List<ReactionUsers> = messageBuilder.reactions
    val comments: MessageComments? = messageBuilder.comments
    val channelData: ChannelData? = messageBuilder.channelData
    val sourceId: String? = messageBuilder.localStid
    /**
     * sourceIdAlias always holds the same value as sourceId.
     */
    val sourceIdAlias: String? = sourceId
    val chatStId: String? = messageBuilder.conversationStid
    /**
     * isSilent copies the builder's isTopLevel flag.
     */
    val isSilent: Boolean = messageBuilder.isTopLevel

    fun hasAttachment() = attachment != null

    /**
     * Each has...Attachment check compares the type against one constant, so a message with no
     * attachment returns false from all of them.
     */
    fun hasEventAttachment() = attachment?.type == EVENT

    fun hasGifAttachment() = attachment?.type == GIF

    fun hasVideoAttachment() = attachment?.type == VIDEO

    fun hasLocationAttachment() = attachment?.type == LOCATION

    fun hasImageAttachment() = attachment?.type == IMAGE

    fun hasAudioAttachment() = attachment?.type == AUDIO

    fun hasStickerAttachment() = attachment?.type == STICKER

    fun hasLinkAttachment() = attachment?.type == LINK

    fun hasFileAttachment() = attachment?.type == FILE

    fun hasYoPingAttachment() = attachment?.type == YO_PING

    fun hasParentMessage() = parentMessage != null

    /**
     * Returns true only for GIF, image, audio, video, doodle or file attachments. Any other type,
     * or no attachment, gives false.
     */
    fun hasDisplayableContent(): Boolean {
        return if (hasAttachment()) {
            hasGifAttachment() || hasImageAttachment() || hasAudioAttachment() || hasVideoAttachment() || attachment?.type == DOODLE || hasFileAttachment()
        } else false
    }

    /** A message deleted for everybody keeps neither its text nor its attachment. */
    val isDeleted: Boolean
        get() = text.isNullOrEmpty() && attachment == null

    /**
     * A reminder counts as active only when it is set and its time is still after now. A reminder
     * whose time has passed counts as inactive.
     */
    fun hasActiveReminder(): Boolean {
        return reminder != null && reminder.reminderTime.isAfterNow()
    }

    val isNotSent: Boolean
        get() = sendingStatus == NotSent

    val isSending: Boolean
        get() = sendingStatus == Sending

    val isSent: Boolean
        get() = sendingStatus == MessageSendingStatus.Sent

    // A user id of -100 also marks a marketing chat
    val isMarketingChat: Boolean
        get() = MarketingFakeChat.isMarketingChat(chatId) || userId == -100L

    /**
     * Uses the same comparison that chose the MessageIds form at construction.
     */
    fun isOwnMessage(): Boolean {
        return authorId == userId
    }

    /**
     * Returns 1, 0 or -1 like a comparator. A null argument returns 1, so it sorts before this
     * message.
     */
    fun compareOrder(message: Message?): Int {
        if (message == null) {
            return 1
        }

        return this.messageIds.let { myMessage ->
            val other = message.messageIds
            // Server ids decide the order only when both are positive. For example, ids 120 and 95
            // give 1, and 95 and 120 give -1.
            if (myMessage.remoteServerId > 0 && other.remoteServerId > 0) {
                if (myMessage.remoteServerId == other.remoteServerId) return 0
                if (myMessage.remoteServerId > other.remoteServerId) return 1
            } else {
                // At least one of the messages has no server id yet
                if (getDisplayTime().millis == message.getDisplayTime().millis) {
                    // When display times are equal in milliseconds, the local database id breaks
                    // the tie, so two messages without server ids still get a fixed order.
                    if (myMessage.localDbId == other.localDbId) return 0
                    if (myMessage.localDbId > other.localDbId) return 1
                } else if (getDisplayTime().millis > message.getDisplayTime().millis) {
                    return 1
                }
            }
            // Reached in both branches whenever this message is neither equal to nor later than
            // the other.
            return -1
        }
    }

    /**
     * The as... helpers cast without checking. Calling one for a different attachment type, or
     * with no attachment, throws, so callers test the matching has... method first.
     */
    fun asEvent(): EventAttachment {
        return attachment as EventAttachment
    }

    fun asStoryReply(): StoryReplyAttachment {
        return attachment as StoryReplyAttachment
    }

    fun asThumbnail(): AttachmentThumbnail {
        return attachment as AttachmentThumbnail
    }

    fun asLocation(): LocationAttachment {
        return attachment as LocationAttachment
    }

    fun asAudio(): AudioAttachment {
        return attachment as AudioAttachment
    }

    /**
     * The JSON send body for this message; fileId is the id of its uploaded file, if any.
     */
    fun toSendMessageV2RequestApi(mentions: List<String>?, fileId: String?): SendMessageV2RequestApi {
        // The location is read only for location attachments and is also sent as a separate
        // latitude and longitude field.
        val location = if (hasLocationAttachment()) asLocation().locationData else null
        // Stickers go out as a sticker_v2 attachment carrying the sticker's messageId. Other
        // attachments are included only with an uploaded fileId, a yo ping or a location, so a
        // link attachment without a fileId sends no attachment at all.
        val attachmentApi = when {
            hasStickerAttachment() ->
                SendMessageV2RequestApi.Attachment("sticker_v2", (attachment as StickerAttachment).messageId.toString())
            attachment != null && (fileId != null || hasYoPingAttachment() || location != null) ->
                SendMessageV2RequestApi.Attachment(attachment.type.typeName, fileId)
            else -> null
        }
        // The text prefers reachTextMessage, then plain text, then an empty string. createdAt is
        // sent in epoch seconds, the quote uses the parent's remote server id, and null mentions
        // leave the metadata null.
        return SendMessageV2RequestApi(
            message = messageText?.reachTextMessage ?: messageText?.text ?: "",
            createdAt = createdAt.epochSeconds,
            clientId = messageIds.clientId.toString(),
            attachment = attachmentApi,
            location = location?.let { SendMessageV2RequestApi.Location(it.latitude, it.longitude) },
            quotedMessageId = parentMessage?.messageIds?.remoteServerId?.toString(),
            metadata = mentions?.let { SendMessageV2RequestApi.Metadata(it) }
        )
    }

    fun asLink(): LinkAttachment {
        return attachment as LinkAttachment
    }

    /**
     * Own messages from the Android channel show their creation time; all other messages show the
     * time they were received.
     */
    fun getDisplayTime(): SupertextTime {
        return if (isOwnMessage() && channel == MessageChannel.Android) {
            createdAt
        } else {
            receivedAt
        }
    }

    /**
     * Returns an empty string, never null, when there is no text.
     */
    fun getTrimmedText(): String {
        return if (messageText == null) {
            ""
        } else messageText.text.trim()
    }

    /**
     * Returns the first reaction group, in list order, that contains a user whose userStId equals
     * uuid. Returns null when no group does.
     */
    fun findReactionUsers(): ReactionUsers? {
        for (reactionUsers in reactions) {
            for (reactionData in reactionUsers.users) {
                if (reactionData.userStId == uuid) {
                    return reactionUsers
                }
            }
        }
        return null
    }

    /**
     * Status comes first: not-sent and sending messages show a fixed string whatever their
     * content.
     */
    fun buildDisplayText(context: Context, user: ListUser?, isShownInThreadPreview: Boolean): Spannable {
        val spannable: Spannable
        val displayText: Spanned? = when {
            sendingStatus == NotSent ->
                SpannableString.valueOf(context.getString(R.string.message_not_sent))

            sendingStatus == Sending ->
                SpannableString.valueOf(context.getString(R.string.sending_message))

            // The attachment string is skipped when the message has non-blank text and is shown in
            // a thread preview, so the text is used instead.
            attachment != null && !(messageText?.text?.isNotNullOrBlank() == true && isShownInThreadPreview) -> {
                when {
                    attachment.type == EVENT -> {
                        // Event text is rendered as blue italic HTML followed by a colon. Without
                        // a user it stays null, and the message text is used instead.
                        if (user != null) Html.fromHtml(
                            "<font color='${context.resources.getColor(R.color.supertext_blue_text)}'>" +
                                    "<i>${asEvent().formatText(context, user)}:</i></font> "
                        ) else null
                    }
                    attachment.type == YO_PING -> {
                        val yoMessage = attachment as YoPingAttachment
                        // The name comes from the user looked up by this message's userId. It is
                        // null when no ListUser is passed or the lookup finds nothing.
                        val recipientName = user?.getUserById(userId)?.getDisplayName()
                        SpannableString.valueOf(
                            YoPingAttachment.getYoMessage(context, recipientName)
                        )
                    }
                    (attachment.type != LINK && attachment.type != STORY) -> {
                        // Link and story attachments are excluded here and fall through to null,
                        // so their message text is shown.
                        SpannableString.valueOf(describeAttachment(context))
                    }
                    else -> null
                }
            }
            else -> null
        }

        // Mention spans are set on the editable returned by MentionsRepository, one for each
        // recorded start and end. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of
        // the span.
        if (displayText == null && messageText != null) {
            val mentionTextData = MentionsRepository.toMentionTextData(messageText)
            spannable = mentionTextData.mentionEditable
            for (userIndex in mentionTextData.mentionIndexes) {
                spannable.setSpan(
                    MentionSpan(InputMessageView.UserMentionable(userIndex.user)),
                    userIndex.start,
                    userIndex.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            // With neither a display string nor text, the result is an empty spannable, never
            // null.
            spannable = displayText?.let { SpannableString.valueOf(it) } ?: SpannableString.valueOf("")
        }

        return spannable
    }

    /**
     * A new-contact event gives a string formatted with the app name; any other event type gives
     * an empty string.
     */
    fun describeAttachment(context: Context): String {
        return if (attachment is EventAttachment) {
            if ((attachment as EventAttachment).eventType === EventType.NEW_CONTACT_ADDED)
                String.format(context.getString(R.string.new_contact_added), context.getString(R.string.app_name))
            else ""
        } else if (attachment is UnknownAttachment) {
            // An unknown attachment shows its url when one is set. Otherwise it shows a fallback
            // string formatted with the package name and the app name.
            attachment.url ?: String.format(
                context.getString(R.string.chatlist_message_unknown_attachment),
                context.packageName,
                context.getString(R.string.app_name)
            )
        } else if (attachment is YoPingAttachment) {
            context.getString(R.string.yo)
        } else {
            // This generic case needs a non-null attachment, because type!! throws otherwise. The
            // result is the type's emoji, a space and its localized label.
            val type = attachment?.type
            "${type!!.getEmoji()} ${type.getLabel(context)}"
        }
    }

    /**
     * Puts the received time, in d MMM HH:mm form and in brackets, before the trimmed text. When a
     * user is given, their chatNickname and a colon come between them.
     */
    fun formatForShare(user: User?): String {
        return if (user != null) {
            "[" + receivedAt.formatPattern("d MMM HH:mm") + "] " + user.chatNickname + ": " + getTrimmedText()
        } else {
            "[" + receivedAt.formatPattern("d MMM HH:mm") + "] " + getTrimmedText()
        }
    }

    /**
     * createdAt, authorId, parentMessage, uuid, isSilent and the string ids are not compared.
     * Authorship counts only through isOwnMessage.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false

        if (chatId != other.chatId) return false
        if (userId != other.userId) return false
        if (messageIds != other.messageIds) return false
        if (sendingStatus != other.sendingStatus) return false
        if (receivedAt != other.receivedAt) return false
        if (isFavorite != other.isFavorite) return false
        if (isPinned != other.isPinned) return false
        if (sequence != other.sequence) return false
        if (expiresAt != other.expiresAt) return false
        if (channel != other.channel) return false
        if (messageText != other.messageText) return false
        if (dlrDetails != other.dlrDetails) return false
        if (attachment != other.attachment) return false
        if (reminder != other.reminder) return false
        if (isOwnMessage() != other.isOwnMessage()) return false
        if (reactions != other.reactions) return false
        if (comments != other.comments) return false
        if (channelData != other.channelData) return false

        return true
    }

    /**
     * Combines the fields that equals compares using the multiplier 31 and 0 for nulls.
     * isOwnMessage is left out, and the reminder adds only its reminderTime.
     */
    override fun hashCode(): Int {
        var result = chatId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + messageIds.hashCode()
        result = 31 * result + sendingStatus.hashCode()
        result = 31 * result + receivedAt.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + isPinned.hashCode()
        result = 31 * result + sequence.hashCode()
        result = 31 * result + (expiresAt?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (messageText?.hashCode() ?: 0)
        result = 31 * result + (dlrDetails?.hashCode() ?: 0)
        result = 31 * result + (attachment?.hashCode() ?: 0)
        result = 31 * result + (reminder?.reminderTime?.hashCode() ?: 0)
        result = 31 * result + reactions.hashCode()
        result = 31 * result + (comments?.hashCode() ?: 0)
        result = 31 * result + (channelData?.hashCode() ?: 0)
        return result
    }

    /**
     * An invalid chat id prints as 0, and trimIndent strips the shared leading indentation. The
     * last line adds the attachment's own describe text, or nothing when there is no attachment.
     */
    fun toDebugString(): String {
        return """
            ChatID: ${if (ChatID.isValidId(chatId)) chatId.value else 0} 
            ChatStId: $chatStId 
            MessageID: ${messageIds.remoteServerId}
            
             [MESSAGE]
             - TextMessage: ${if (TextUtils.isEmpty(getTrimmedText())) "-" else getTrimmedText()}
             - ReachMessage: ${messageText?.reachTextMessage}
             - Status: ${sendingStatus.name}
             - Channel: ${if (channel != null) "${channel.code} (${channel.name})" else "-"}
             - UserId: $userId
             - isOwnMessage: ${isOwnMessage()}
             - ConversationId: ${if (ChatID.isValidId(chatId)) chatId.value else 0}
             - Reminder: ${if (hasActiveReminder()) reminder?.reminderTime else "no"}
             - isFavorite: $isFavorite
             
             [TIME]
             - Time: ${getDisplayTime().toLogString()}
             - CreatedAt: ${createdAt.toLogString()}
             - ReceivedAt: ${receivedAt.toLogString()}
             
             [ID]
             - IDs: $messageIds
             
             [COMMUNITY]
             - ChannelId: ${channelData?.channelId}
             - AnnouncementID: ${channelData?.postId}
             
             [ATTACHMENT-DATA]
             - HasAnyTypeOfAttachment: ${hasAttachment()}
             - HasVideoAttachment: ${hasVideoAttachment()}
             - HasImageAttachment: ${hasImageAttachment()}
             - HasGifAttachment: ${hasGifAttachment()}
             - HasAttachmentEvent: ${hasEventAttachment()}
             - HasAudioAttachment: ${hasAudioAttachment()}
             - HasYoPingAttachment: ${hasYoPingAttachment()}
             - HasStickerAttachment: ${hasStickerAttachment()}
             - HasLinkAttachment: ${hasLinkAttachment()}
             - HasFileDocumentAttachment: ${hasFileAttachment()}
             - HasLocationAttachment: ${hasLocationAttachment()}
             - HasReactions: ${reactions.isNotEmpty()}
             - HasMentions: ${messageText?.mentions?.isNotEmpty() == true}
             ${attachment?.describe() ?: ""}
             """.trimIndent()
    }

    /**
     * Parcelize generates the Parcelable implementation from the two constructor properties.
     */
    @Parcelize
    data class ChannelData(val channelId: String, val postId: String?) : Parcelable, Serializable {
        /**
         * Returns true exactly when no postId is set.
         */
        fun isChannelOnly(): Boolean {
            return postId == null
        }
    }

    data class MessageText(
        val text: String,
        val reachTextMessage: String?,
        val mentions: List<*>
    ) : Serializable {
        /**
         * Builds a text with no reach text and no mentions.
         */
        constructor(text: String) : this(text, null, emptyList<Any?>())
    }
}
