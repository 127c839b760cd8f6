/*
 * Builds outgoing attachments from local content URIs. Each result wraps the URI in a
 * SupertextFile made with fromLocalUri and leaves server data null. Gallery picks enter through
 * createAttachment, which routes by index to the image, GIF or video builder. Audio and document
 * attachments come from companion functions that need no Context. Images and GIFs get a thumbnail
 * on the same URI sized by FileUtils, while videos measure a decoded frame.
 */
package se.elvivel.android.domain.attachments

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.FileUtils

class AttachmentFactory(
    private val application: Application,
    val fileUtils: FileUtils
) {

    val context: Context = application

    /**
     * Index 1 and 2 build JPEG and PNG images, 3 a GIF and 4 a video, and any other index throws.
     * Each branch asserts that uri is non-null, so a pick without a URI throws
     * NullPointerException.
     */
    fun createAttachment(gpResult: GalleryPickResults.PickResult): Attachment {
        return with(gpResult) {
            when (index) {
                1 -> createImageAttachment(uri!!, SupportedFileType.JPEG, quality)
                2 -> createImageAttachment(uri!!, SupportedFileType.PNG, quality)
                3 -> createGifAttachment(uri!!)
                4 -> createVideoAttachment(uri!!, quality)
                else -> throw RuntimeException("Invalid media selected")
            }
        }
    }

    /**
     * The selected quality is not used here, and fromLocalUri is called without an outgoing
     * quality.
     */
    fun createGifAttachment(fileGif: Uri): GifAttachment {
        val thumbnailUrl = fileGif.toString()
        val imageSize = fileUtils.getImageSize(fileGif)
        val thumbnail = MessageImage(thumbnailUrl, imageSize)

        val file = SupertextFile.fromLocalUri(SupportedFileType.GIF, fileGif)

        return GifAttachment(
            data = null,
            image = thumbnail,
            file = file
        )

    }

    fun createImageAttachment(
        localFile: Uri,
        fileType: SupportedFileType,
        quality: AttachmentOutgoingQuality
    ): ImageAttachment {

        // Rejects file types whose attachmentType is EMPTY before any size lookup or file
        // wrapping.
        if (fileType.attachmentType == AttachmentType.EMPTY) {
            throw RuntimeException("UNKNOWN fileType attachmentType")
        }

        val imageSize = fileUtils.getImageSize(localFile)

        val thumbnailUrl = localFile.toString()
        val thumbnail = MessageImage(thumbnailUrl, imageSize)

        val file = SupertextFile.fromLocalUri(fileType, localFile, outgoingQuality = quality)

        return ImageAttachment(
            serverData = null,
            image = thumbnail,
            file = file
        )

    }

    fun createVideoAttachment(
        videoFile: Uri,
        quality: AttachmentOutgoingQuality
    ): VideoAttachment {

        val thumbnailUrl = videoFile.toString()

        // The retriever decodes one frame only to learn the thumbnail size. If setDataSource or
        // frame extraction throws, the bitmap stays null and the thumbnail gets a null size.
        val mediaMetadataRetriever = MediaMetadataRetriever()

        var videoThumbSize: Size? = null

        var videoThumbBmp: Bitmap? = null

        try {
            mediaMetadataRetriever.setDataSource(application, videoFile)
            videoThumbBmp = mediaMetadataRetriever.frameAtTime
        } catch (e: RuntimeException) {
            // no frame could be read; the thumbnail size stays unknown
        } finally {
            // Release runs in finally, so the retriever is freed whether or not frame extraction
            // succeeded.
            try {
                mediaMetadataRetriever.release()
            } catch (e: RuntimeException) {
                // release failures are ignored
            }
        }

        // A frame with a zero or negative dimension counts as unknown size, while a 1280x720 frame
        // gives Size(1280, 720). The bitmap is recycled right away because only its dimensions are
        // kept.
        videoThumbBmp?.let {
            videoThumbSize = if ((it.width <= 0) || (it.height <= 0)) {
                null
            } else {
                Size(it.width, it.height)
            }
            it.recycle()
        }

        val thumbnail = MessageImage(thumbnailUrl, videoThumbSize)

        val file = SupertextFile.fromLocalUri(SupportedFileType.MP4, videoFile, outgoingQuality = quality)

        return VideoAttachment(
            serverData = null,
            duration = 0L,
            thumbnail = thumbnail,
            file = file
        )

    }

    companion object {
        /**
         * Takes the file type, display name and duration in milliseconds from the caller instead
         * of reading them from the file.
         */
        fun createAudioAttachment(
            uri: Uri,
            fileName: String,
            durationInMs: Long,
            mimeType: SupportedFileType,
            isVoice: Boolean
        ): AudioAttachment = AudioAttachment(
            serverData = null,
            isVoice = isVoice,
            duration = durationInMs,
            file = SupertextFile.fromLocalUri(
                mimeType,
                uri,
                fileName
            )
        )

        fun createDocumentAttachment(
            uri: Uri,
            displayName: String,
            mimeType: String,
            size: Long
        ): DocumentAttachment {
            // fileType and the wrapped file both take whatever fromMimeTypeOrDefault returns for
            // mimeType, so the two agree.
            return DocumentAttachment(
                serverData = null,
                fileType = SupportedFileType.fromMimeTypeOrDefault(mimeType),
                size = size,
                file = SupertextFile.fromLocalUri(
                    SupportedFileType.fromMimeTypeOrDefault(mimeType),
                    uri,
                    displayName
                )
            )
        }
    }
}
