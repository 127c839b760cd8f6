/*
 * Turns a picked content Uri into an attachment and shows it as a preview. The display name, MIME
 * type and size come from the content resolver. The MIME type is mapped to a supported file type,
 * which picks the image, video, audio or document factory call. Media attachments are previewed at
 * once. Any other file first has its size checked in a coroutine, and a failed check posts a
 * warning instead of a preview.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.attachments.AttachmentFactory
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.repository.FileRestrictionModule
import se.elvivel.android.util.extensions.getContentSize
import se.elvivel.android.util.extensions.getDisplayName
import se.elvivel.android.util.extensions.getMediaDuration

class FileAttachmentSelectedAction(
    private val viewModel: ChatViewModel,
    private val uri: Uri
) {
    fun run() {
        // TODO Do this in background?
        val factory = viewModel.attachmentFactory

        // Starts as UNKNOWN, so mimeType below defaults to UNKNOWN's MIME type until the resolver
        // reports one.
        var 拡張子: SupportedFileType = SupportedFileType.UNKNOWN
        val displayName: String =
            uri.getDisplayName(factory.context.contentResolver)
        var mimeType: String = 拡張子.mimeType
        // A non-null type from the resolver replaces the default.
        factory.context.contentResolver.getType(uri)?.let {
            mimeType = it
        }

        val contentSize =
            factory.context.contentResolver.getContentSize(uri)

        // 拡張子 is still UNKNOWN here, so the file type always comes from mimeType.
        if (拡張子 == SupportedFileType.UNKNOWN) {
            拡張子 = SupportedFileType.fromMimeTypeOrDefault(mimeType)
        }

        // Images and video get Undefined outgoing quality. Audio uses the display name and the
        // media duration, and is not marked as voice. Every other type, UNKNOWN included, becomes
        // a document that keeps the raw MIME type and content size.
        val attachment = when (拡張子) {
            SupportedFileType.JPEG, SupportedFileType.PNG, SupportedFileType.GIF -> {
                factory.createImageAttachment(
                    localFile = uri,
                    fileType = 拡張子,
                    quality = AttachmentOutgoingQuality.Undefined
                )
            }
            SupportedFileType.MP4 -> {
                factory.createVideoAttachment(
                    videoFile = uri,
                    quality = AttachmentOutgoingQuality.Undefined
                )
            }
            SupportedFileType.AUDIO_MP3, SupportedFileType.AUDIO_MPEG -> {
                AttachmentFactory.createAudioAttachment(
                    uri = uri,
                    fileName = displayName,
                    durationInMs = factory.context.getMediaDuration(uri),
                    mimeType = 拡張子,
                    isVoice = false
                )
            }
            else -> {
                AttachmentFactory.createDocumentAttachment(uri, displayName, mimeType, contentSize)
            }
        }

        // Branches on the built attachment's required file type, not on 拡張子. The else branch casts
        // to DocumentAttachment, so it relies on each non-media type having come from
        // createDocumentAttachment.
        when (attachment.requiredFile.fileType) {
            SupportedFileType.JPEG, SupportedFileType.PNG, SupportedFileType.GIF,
            SupportedFileType.MP4, SupportedFileType.AUDIO_MP3, SupportedFileType.AUDIO_MPEG -> {
                viewModel.updatePreview(attachment, false, false)
            }
            else -> {
                // Check file restriction.
                viewModel.viewModelScope.launch {
                    (attachment as DocumentAttachment)
                    // The check runs inside a launched coroutine, so run returns before either the
                    // preview or the warning appears.
                    when (val res =
                        viewModel.fileRestrictionModule.checkRestriction(attachment.size)
                    ) {
                        is FileRestrictionModule.RestrictionResult.Failure -> {
                            // Setting value directly needs the main thread, which viewModelScope's
                            // default dispatcher provides.
                            viewModel.warningEvent.value =
                                Event(
                                    ChatViewModel.WarningMessage(
                                        message = res.error
                                    )
                                )
                        }
                        is FileRestrictionModule.RestrictionResult.Success -> {
                            viewModel.updatePreview(attachment, false, false)
                        }
                    }
                }
            }
        }
    }
}
