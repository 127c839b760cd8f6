/*
 * Builds a SendMessageApi request for one message and sends it through the repository's
 * serviceApi, returning the server's message response. The request goes out as a channel message
 * or as a post comment. The constructor fixes the message, the repository and a pair whose first
 * element is the text. invoke takes the result of an earlier file upload, and the attachment type
 * decides how that result is used.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelMessageResponseApi
import se.elvivel.android.domain.api.SendMessageApi
import se.elvivel.android.domain.api.UploadFileResponseApi
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.message.Message
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

internal class SendRequestV2MessageUpload(
    private val message: Message,
    private val repository: MessageRepository,
    private val pair: Pair<*, *>
) {
    suspend operator fun invoke(uploadFileResponseApi: UploadFileResponseApi?): ResultApi<ChannelMessageResponseApi.MessageResponseApi> {
        val api = SendMessageApi().apply {
            // The first element of the pair must be a String; any other value makes this cast
            // throw ClassCastException.
            text = pair.first as String
            clientMessageId = message.messageIds.localDbId.toString()
            quotedMessageId = message.parentMessage?.messageIds?.clientId?.toString()
        }
        // A message with no attachment matches no branch, so no attachment is assigned here.
        when (message.attachment?.type) {
            AttachmentType.STICKER -> api.attachment = SendMessageApi.Attachment(
                type = "STICKER",
                stickerId = (message.attachment as StickerAttachment).messageId.toString()
            )
            // For media and file types, invoke throws a NullPointerException when
            // uploadFileResponseApi or its file is null.
            AttachmentType.VIDEO,
            AttachmentType.IMAGE,
            AttachmentType.DOODLE, AttachmentType.GIF -> api.attachment =
                SendMessageApi.Attachment(
                    type = "MEDIA",
                    mediaList = listOf(uploadFileResponseApi?.file!!.id)
                )
            AttachmentType.FILE -> api.attachment =
                SendMessageApi.Attachment(type = "FILES", mediaList = listOf(uploadFileResponseApi?.file!!.id))
            // A voice recording is sent as VOICE, and any other audio is sent as MEDIA.
            AttachmentType.AUDIO -> api.attachment = SendMessageApi.Attachment(
                type = if (message.asAudio().isVoice) "VOICE" else "MEDIA",
                mediaList = listOf(uploadFileResponseApi?.file!!.id)
            )
            AttachmentType.LOCATION -> api.attachment = SendMessageApi.Attachment(
                type = "LOCATION",
                location = SendMessageApi.Location(message.asLocation().locationData.latitude, message.asLocation().locationData.longitude)
            )
        }
        // Messages with a post id are sent as comments on that post, all others go to the channel itself
        return if (message.channelData?.postId != null) {
            // postId is added to the same request object, and the comment response is mapped to
            // the common return type.
            repository.serviceApi.sendPostComment(message.channelData!!.channelId, api
                .apply { postId = message.channelData?.postId }
            ).map { it.comment }
        } else {
            // The !! throws when the message has no channelData.
            repository.serviceApi.sendChannelMessage(message.channelData?.channelId!!, api)
                .map { it.messageResponseApi }
        }
    }
}
