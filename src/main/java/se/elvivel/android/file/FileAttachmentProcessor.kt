/*
 * Prepares the outgoing file for a message's attachment at the size and quality chosen for it.
 * processMessageAttachment resolves the attachment's source URI and its outgoing destination
 * through the path object. It reuses a destination that already holds data; otherwise it
 * dispatches on the attachment type. Images and doodles are resized, videos are transcoded or
 * copied, and GIFs and other files are copied byte for byte. Each branch yields the internal
 * Result, which is then wrapped with the original message as a ProcessAttachmentResult.
 */
package se.elvivel.android.file

import android.app.Application
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.max77.transcoder.Transcoder
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.max
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.message.Message
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.util.extensions.copyUriToFile
import se.elvivel.android.util.extensions.createParentDirectories
import se.elvivel.android.util.extensions.ensureDirectoryExists
import se.elvivel.android.util.extensions.isNonEmptyFile
import se.elvivel.android.util.extensions.openInputStream
import se.elvivel.android.util.extensions.resizeAndSaveImage
import se.elvivel.android.util.extensions.copyToFile

class FileAttachmentProcessor(
        application: Application,
        private val path: SupertextPath,
        private val configRepository: AppConfigSyncRepository,
        private val exceptionReporter: ExceptionReporter
) {

    companion object

    private val context: Context = application

    /**
     * Holds the Transcoder of the most recent non-Original video run; it is replaced on each such
     * run and is not cleared when transcoding ends.
     */
    var transcoder: Transcoder? = null

    /**
     * Outcome of one file operation without the message; toProcessAttachmentResult pairs it with
     * the message so callers get the same message back on success.
     */
    sealed class Result {
        object Success : Result()

        data class Failure(val exception: Exception) : Result()

        fun toProcessAttachmentResult(message: Message): ProcessAttachmentResult =
                when (this) {
                    is Success -> ProcessAttachmentResult.Success(message)
                    is Failure -> ProcessAttachmentResult.Failure(exception)
                }
    }

    /**
     * Copies the picked content into the attachments_comp_temp directory under dataDir using the
     * given name. If openInputStream returns null, nothing is copied, yet the same File is still
     * returned.
     */
    fun copyToTempFile(
            pickedFileUri: Uri,
            name: String
    ): File {
        val tempFilesDir = File(path.dataDir, "attachments_comp_temp")
        tempFilesDir.ensureDirectoryExists()
        val destFile = File(tempFilesDir, name)

        destFile.createParentDirectories()

        context
                .openInputStream(pickedFileUri)
                ?.apply {
                    this.copyToFile(destFile)
                }

        return destFile
    }


    suspend fun processImageAttachment(
            attachmentUri: Uri,
            destinationFile: File,
            quality: AttachmentOutgoingQuality
    ): Result {
        // The maximum edge starts at 2048 and is replaced by the "max_size_image" setting once the
        // configuration is complete. Medium and Low then override it regardless of config: for
        // example, a configured 3000 with Medium becomes 1024.
        var maxImageSize = 2048
        if (configRepository.getAppConfiguration().isComplete) {
            maxImageSize = configRepository.getAppConfiguration().appSettings.getIntSetting(maxImageSize, "max_size_image")
        }

        when (quality) {
            AttachmentOutgoingQuality.Medium -> maxImageSize = 1024
            AttachmentOutgoingQuality.Low -> maxImageSize = 512
            else -> {
            }
        }

        // Success is judged only by the destination being a non-empty file after resizing, not by
        // anything resizeAndSaveImage reports.
        return if (attachmentUri.resizeAndSaveImage(
                        context = context,
                        destination = destinationFile,
                        maxWidth = maxImageSize,
                        maxHeight = maxImageSize
                ).isNonEmptyFile) {
            Result.Success
        } else {
            Result.Failure(RuntimeException("Destination file not readable or not existing"))
        }
    }

    suspend fun processVideoAttachment(
            attachmentUri: Uri,
            destinationFile: File,
            quality: AttachmentOutgoingQuality,
            mute: Boolean,
            progress: (progress: Float) -> Unit = {}
    ): Result =
            context.let { context ->
                when (quality) {
                    // Original skips transcoding entirely. The return exits processVideoAttachment
                    // itself, not just the let block, and reports success without checking the
                    // copy.
                    AttachmentOutgoingQuality.Original -> {
                        copyUriToFile(
                                contentResolver = context.contentResolver,
                                uri = attachmentUri,
                                destinationFile = destinationFile
                        )
                        return Result.Success
                    }
                    else -> {
                        // Apply logic below
                    }
                }

                // The divider shrinks the source resolution: Medium 2, Low 4, qualities not listed
                // 1. For VideoCompetition it is derived from metadata with integer division.
                // 3840x2160 gives max(2, max(1, 1)) = 2, and 1280x720 gives max(0, max(0, 1)) = 1.
                // The floor of 1 keeps the divider from reaching zero, and missing width or height
                // falls back to 2.
                val resolutionDivider = when (quality) {
                    AttachmentOutgoingQuality.Medium -> 2
                    AttachmentOutgoingQuality.Low -> 4

                    // Max 1920x1920
                    AttachmentOutgoingQuality.VideoCompetition -> {
                        val metadata = MediaMetadataRetriever()
                        try {
                        metadata.setDataSource(context, attachmentUri)
                        val height = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toLongOrNull()
                        val width = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toLongOrNull()
                        if (height != null && width != null) {
                            max(width / 1920L, max(height / 1920L, 1L)).toInt()
                        } else {
                            2
                        }
                        } finally {
                            // Releases the retriever even when setDataSource or extraction throws;
                            // the exception itself still propagates.
                            metadata.release()
                        }
                    }
                    else -> 1
                }

                // Bit rate in bits per second: 625000 for Low and 1250000 for every other quality.
                val bitRate = when (quality) {
                    AttachmentOutgoingQuality.Low -> 625_000
                    else -> 1250 * 1000
                }

                // A null value leaves fps unset on the builder, so the Transcoder's own default
                // applies.
                val fps = when (quality) {
                    AttachmentOutgoingQuality.Low -> 20
                    AttachmentOutgoingQuality.Medium -> 25
                    AttachmentOutgoingQuality.VideoCompetition -> 30
                    else -> null
                }

                val option = Transcoder.Builder()
                option.context = context
                option.source = attachmentUri
                option.destination = destinationFile.absolutePath
                option.resolutionDivider = resolutionDivider
                // maxConstraint caps the output at 1920 independently of the divider; integer
                // division alone would leave a 3000-pixel-wide source at divider 1.
                option.maxConstraint = 1920
                option.bitRate = bitRate
                option.minKeyFrameInterval = 2
                option.forceKeyFrameIntervalMuted = mute
                option.mimeType = "video/avc"
                option.releaseNativeResources = false
                if (fps != null) {
                    option.fps = fps
                }
                val currentTranscoder = Transcoder(option)
                // Assigned before startTranscoding, so the field refers to this run for the whole
                // time it executes.
                transcoder = currentTranscoder

                // On error, the cause and the options used are recorded as breadcrumbs before the
                // throwable itself. result.message is passed to recordThrowable and returned
                // directly when it is an Exception; otherwise it is wrapped as the cause of a new
                // Exception.
                when (val result = currentTranscoder.startTranscoding(progress)) {
                    is Transcoder.TranscoderResult.Success -> Result.Success
                    is Transcoder.TranscoderResult.Error -> {
                        exceptionReporter.recordMessage("TranscoderError '${result.message}'")
                        exceptionReporter.recordMessage("TranscoderError option.source ${attachmentUri}")
                        exceptionReporter.recordMessage("TranscoderError option.fps ${fps}")
                        exceptionReporter.recordMessage("TranscoderError option.resolutionDivider ${resolutionDivider}")
                        exceptionReporter.recordMessage("TranscoderError option.bitrate ${bitRate}")
                        for ((key, value) in result.exception) {
                            exceptionReporter.recordMessage("TranscoderError[${key}] '${value}'")
                        }
                        exceptionReporter.recordThrowable(result.message)
                        Result.Failure(result.message as? Exception ?: Exception(result.message))
                    }
                }
            }

    suspend fun processMessageAttachment(message: Message, progress: (progress: Float) -> Unit = {}): ProcessAttachmentResult {
        // Messages without displayable content need no file work and are returned unchanged as a
        // success.
        if (!message.hasDisplayableContent()) {
            return ProcessAttachmentResult.Success(message)
        }

        // Both non-null assertions throw if a message with displayable content lacks an attachment
        // or its URI cannot be resolved.
        val attachmentRequiredFile = message.attachment!!.requiredFile
        val attachmentType = attachmentRequiredFile.fileType
        ExceptionReporter.log("ProcessAttachment (attachmentType: ${attachmentType.attachmentType.typeName})")
        val attachmentSource = attachmentRequiredFile.resolveUri(path)!!
        ExceptionReporter.log("ProcessAttachment (attachmentSource: ${attachmentSource})")
        val destinationFile = attachmentRequiredFile.getOutgoingFile(path)
        ExceptionReporter.log("ProcessAttachment (destination: ${destinationFile.absolutePath})")
        val quality = attachmentRequiredFile.attachmentOutgoingQuality
        ExceptionReporter.log("ProcessAttachment (quality: ${quality.name})")

        // An existing non-empty output is reused, so processing the same message again does no
        // file work.
        if (destinationFile.isNonEmptyFile) {
            ExceptionReporter.log("ProcessAttachment ${destinationFile.absolutePath} already exists")
            return ProcessAttachmentResult.Success(message)
        }

        val fileOperationResult: Result = when (attachmentType.attachmentType) {
            AttachmentType.IMAGE, AttachmentType.DOODLE -> {
                processImageAttachment(
                        attachmentUri = attachmentSource,
                        destinationFile = destinationFile,
                        quality = quality
                )
            }
            AttachmentType.VIDEO -> {
                processVideoAttachment(
                        attachmentUri = attachmentSource,
                        destinationFile = destinationFile,
                        quality = quality,
                        mute = false,
                        progress = progress
                )
            }
            AttachmentType.GIF -> {
                // GIFs are copied byte for byte, not passed through the image resizer. Success
                // requires a non-empty result, and a null stream becomes a failure.
                context.openInputStream(attachmentSource)
                        ?.let { gifInputStream ->
                            gifInputStream.copyToFile(destinationFile)
                            if (destinationFile.isNonEmptyFile) {
                                Result.Success
                            } else {
                                Result.Failure(RuntimeException("Cannot save GIF InputStream to file"))
                            }
                        } ?: Result.Failure(RuntimeException("Cannot open GIF InputStream"))
            }
            AttachmentType.FILE, AttachmentType.AUDIO, AttachmentType.VCARD -> {

                // Unlike the GIF branch, success here only requires the stream to open; the copied
                // file's size is not checked. A null stream yields FileNotFoundException.
                context.openInputStream(attachmentSource)?.let { attachmentInputStream ->
                    attachmentInputStream.copyToFile(destinationFile)
                    Result.Success
                } ?: Result.Failure(FileNotFoundException())
            }
            else -> {
                // Any other attachment type writes no file, and the early return reports success
                // with the message.
                return ProcessAttachmentResult.Success(message)
            }
        }

        return fileOperationResult.toProcessAttachmentResult(message)
    }

}
