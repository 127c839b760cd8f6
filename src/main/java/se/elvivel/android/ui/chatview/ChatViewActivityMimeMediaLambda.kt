/*
 * Turns media received by the message input, given as a MIME type and URI, into an image
 * attachment preview. The lambda hands its fields to the ChatViewModel extension, which resolves a
 * supported file type and builds an attachment with undefined outgoing quality for the preview. If
 * no type resolves, it records the failure and posts a warning.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.report.ExceptionReporter

class ChatViewActivityMimeMediaLambda(
    private val activity: ChatViewActivity,
    private val mimeType: String,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            activity.chatViewModel.inputMessageMimeMediaCollected(mimeType, uri)
        }
    }
}

fun ChatViewModel.inputMessageMimeMediaCollected(mimeType: String, uri: Uri) {
    val supportedFileType = when {
        SupportedFileType.fromMimeTypeOrNull(mimeType) != null -> SupportedFileType.fromMimeTypeOrNull(mimeType)

        // Checked only after the lookup returns null, so rich text content is previewed as a JPEG
        // image.
        mimeType == "text/richtext" -> SupportedFileType.JPEG

        else -> null
    }
    if (supportedFileType != null) {
        val imageOrGifAttachment = attachmentFactory.createImageAttachment(
            localFile = uri,
            fileType = supportedFileType,
            quality = AttachmentOutgoingQuality.Undefined
        )
        updatePreview(
            imageOrGifAttachment,
            false,
            false
        )
    } else {
        // An unresolved type is logged with its URI, and the warning text is formatted with the
        // MIME type.
        ExceptionReporter.recordMessage(
            "OnInputMessageMimeMediaCollected: [mimeType: $mimeType] [uri:$uri]"
        )
        warningEvent.postEvent(
            ChatViewModel.WarningMessage(R.string.message_mime_media_collected_failed, formatParam = mimeType)
        )
    }
}
