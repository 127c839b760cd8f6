/*
 * Turns an incoming share intent into shared text and a list of attachments. A plain-text type
 * reads only the text extra. Any other type collects stream URIs from a single or multiple send,
 * asks the content resolver for each URI's MIME type, and builds a matching attachment. Document
 * sizes go through the restriction module, and its first failure ends parsing with that error. The
 * result is a sealed outcome: success, failure with a message, or nothing usable.
 */
package se.elvivel.android.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentFactory
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.repository.FileRestrictionModule
import se.elvivel.android.ui.common.AppShareIntents
import se.elvivel.android.util.extensions.getContentSize
import se.elvivel.android.util.extensions.getDisplayName
import se.elvivel.android.util.extensions.getMediaDuration

class ShareIntentParser(application: Application, private val restrictionModule: FileRestrictionModule, private val attachmentFactory: AttachmentFactory) {
    private val context: Context = application

    /**
     * Callers branch on these three outcomes. Failure carries the restriction module's message
     * unchanged.
     */
    sealed class IntentParseResult {
        data class Success(val appShareIntents: AppShareIntents) : IntentParseResult()
        data class Failure(val error: String) : IntentParseResult()
        object NoDataToShare : IntentParseResult()
    }

    suspend fun parseIntent(intent: Intent): IntentParseResult {
        var sharedText: String? = null
        val sharedAttachments = mutableListOf<Attachment>()

        // The type is trimmed and lowercased before matching, so " Text/Plain " still takes the
        // text branch. That branch ignores any EXTRA_STREAM on the intent.
        when (intent.type?.trim()?.lowercase()) {
            "text/plain" -> {
                // Trimming turns whitespace-only text into an empty string, which the final check
                // treats as no text.
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()
            }
            else -> {
                // A send without EXTRA_STREAM, or any other action, shares no streams.
                val sharedUris: List<Uri> = when (intent.action) {
                    Intent.ACTION_SEND_MULTIPLE -> {
                        intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
                    }
                    Intent.ACTION_SEND -> {
                        listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                    }
                    else -> emptyList()
                }
                for (streamUri in sharedUris) {
                    // The type comes from the resolver for each URI, not from the intent's own
                    // type, so a mixed multi-share is sorted item by item.
                    val mimeType = context.contentResolver.getType(streamUri)

                    when (mimeType) {
                        // URIs the resolver cannot type are skipped without an error.
                        null -> Unit
                        SupportedFileType.GIF.mimeType -> {
                            sharedAttachments.add(attachmentFactory.createGifAttachment(streamUri))
                        }
                        SupportedFileType.JPEG.mimeType -> {
                            sharedAttachments.add(
                                attachmentFactory.createImageAttachment(
                                    streamUri, SupportedFileType.JPEG, AttachmentOutgoingQuality.Undefined
                                )
                            )
                        }
                        SupportedFileType.PNG.mimeType -> {
                            sharedAttachments.add(
                                attachmentFactory.createImageAttachment(
                                    streamUri, SupportedFileType.PNG, AttachmentOutgoingQuality.Undefined
                                )
                            )
                        }
                        // Documents are size-checked before they are added. One file that fails
                        // the check fails the whole share and drops any attachments already
                        // collected.
                        SupportedFileType.PDF.mimeType,
                        SupportedFileType.DOC.mimeType,
                        SupportedFileType.DOCX.mimeType,
                        SupportedFileType.XLS.mimeType,
                        SupportedFileType.XLSX.mimeType,
                        SupportedFileType.PPT.mimeType,
                        SupportedFileType.PPTX.mimeType -> {
                            val bytes = context.contentResolver.getContentSize(streamUri)
                            val restriction = restrictionModule.checkRestriction(bytes)
                            if (restriction is FileRestrictionModule.RestrictionResult.Failure) {
                                return IntentParseResult.Failure(restriction.error)
                            }

                            sharedAttachments.add(
                                AttachmentFactory.createDocumentAttachment(
                                    uri = streamUri,
                                    displayName = streamUri.getDisplayName(context.contentResolver),
                                    mimeType = context.contentResolver.getType(streamUri) ?: "application/octet-stream",
                                    size = bytes,
                                )
                            )
                        }
                        // MP3 and MPEG audio differ only in the file type passed. Both are marked
                        // as non-voice and carry a duration read from the media.
                        SupportedFileType.AUDIO_MP3.mimeType -> {
                            sharedAttachments.add(
                                AttachmentFactory.createAudioAttachment(
                                    uri = streamUri,
                                    fileName = streamUri.getDisplayName(context.contentResolver),
                                    durationInMs = context.getMediaDuration(streamUri),
                                    mimeType = SupportedFileType.AUDIO_MP3,
                                    isVoice = false,
                                )
                            )
                        }
                        SupportedFileType.AUDIO_MPEG.mimeType -> {
                            sharedAttachments.add(
                                AttachmentFactory.createAudioAttachment(
                                    uri = streamUri,
                                    fileName = streamUri.getDisplayName(context.contentResolver),
                                    durationInMs = context.getMediaDuration(streamUri),
                                    mimeType = SupportedFileType.AUDIO_MPEG,
                                    isVoice = false,
                                )
                            )
                        }
                        else -> {
                            when {
                                mimeType.startsWith("video/") ->{
                                    sharedAttachments.add(
                                        attachmentFactory.createVideoAttachment(
                                            streamUri, AttachmentOutgoingQuality.Undefined
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Example: sharing one unsupported file with no text yields NoDataToShare, not Success
        // with an empty list.
        if (sharedAttachments.isEmpty() && sharedText.isNullOrBlank()) {
            return IntentParseResult.NoDataToShare
        }

        return IntentParseResult.Success(
            AppShareIntents(
                text = sharedText,
                attachments = sharedAttachments
            )
        )
    }
}
