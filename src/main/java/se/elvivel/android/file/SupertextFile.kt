package se.elvivel.android.file

import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import java.io.File
import java.io.Serializable
import java.util.UUID
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.copyUriToFile
import se.elvivel.android.util.extensions.createParentDirectories
import se.elvivel.android.util.extensions.deleteFile
import se.elvivel.android.util.extensions.ensureDirectoryExists
import se.elvivel.android.util.extensions.isLocalFileUri
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.extensions.isReadableFile

/**
 * Represents a file that can be linked to a [MessageDbEntity]
 */
class SupertextFile(

    val fileType: SupportedFileType,

    /**
     * Uri of the local source media, read through the content resolver
     */
    val localSourceMediaFile: String? = null,

    /**
     * A random temporary ID used to store the file
     * in the [SupertextPath.attachmentsTempDir]
     */
    var randomTempID: String?,

    /**
     * The ID used to build the name of the permanent cache file
     */
    var fileCacheID: String? = null,

    /**
     * The filename that was provided manually
     *
     * This is usually used for documents only
     */
    val definedFileName: String? = null,

    /**
     * The quality desired to be used when sending the file
     */
    var attachmentOutgoingQuality: AttachmentOutgoingQuality = AttachmentOutgoingQuality.Undefined,

    ) : Serializable {

    /**
     * True if it has temp file
     */
    fun hasTempFile(path: SupertextPath): Boolean {
        // The ID check runs first. A file built with an empty temp ID, as fromCacheId and
        // fromMessageEntity may build, reports no temp file without touching the disk.
        return randomTempID.isNotNullOrBlank() && getOutgoingFile(path).isReadableFile()
    }

    /**
     * True if it has permanent cache file
     */
    fun hasCacheFile(path: SupertextPath): Boolean {
        // fileCacheID is checked before getCacheFile is called, because getCacheFile throws when
        // it is null.
        return fileCacheID != null && getCacheFile(path).isReadableFile()
    }

    /**
     * Returns a valid URI if it exists, null otherwise
     *
     * It returns first the cache file if exists
     */
    fun resolveUri(path: SupertextPath): Uri? {
        // Order matters here. A delivered cache file wins over the source Uri, and the source Uri
        // wins over the outgoing temp file. The source Uri is returned without checking that it
        // still resolves.
        return if (hasCacheFile(path)) {
            return getCacheFile(path).toUri()
        } else if (localSourceMediaFile != null && localSourceMediaFile.isNotNullOrBlank()) {
            Uri.parse(localSourceMediaFile)
        } else if (hasTempFile(path)) {
            getOutgoingFile(path).toUri()
        } else {
            null
        }
    }

    /**
     * Returns a valid file if it exists, null otherwise
     *
     * It returns first the cache file if exists
     */
    fun resolveFile(supertextPath: SupertextPath): File? {
        // Unlike resolveUri, the source Uri is never considered here, so a file known only by its
        // source Uri yields null.
        return if (hasCacheFile(supertextPath)) {
            getCacheFile(supertextPath)
        } else if (hasTempFile(supertextPath)) {
            getOutgoingFile(supertextPath)
        } else {
            null
        }
    }

    /**
     * Returns the cache file, which is it the final location of the attached file
     *
     * @see [buildCacheFileName]
     */
    fun getCacheFile(path: SupertextPath): File {
        // Throws IllegalStateException when no cache ID is set, so callers check hasCacheFile or
        // fileCacheID first.
        if (fileCacheID == null) error("The CacheID is not valid: $fileCacheID")

        // Only these types get their own folder. Every other type, including UNKNOWN and VCARD,
        // goes into "file".
        val attachmentFolderName = when (fileType) {
            SupportedFileType.JPEG,
            SupportedFileType.PNG,
            SupportedFileType.GIF,
            -> "image"

            SupportedFileType.AUDIO_MPEG,
            SupportedFileType.AUDIO_MP3,
            -> "audio"

            SupportedFileType.MP4 -> "video"
            else -> "file"
        }

        // Both folders are ensured on every call, so the parent of the returned file always
        // exists.
        val attachmentsFolder = File(path.dataDir, "attachments").apply(File::ensureDirectoryExists)
        val attachmentsTypeFolder = File(attachmentsFolder, attachmentFolderName).apply(File::ensureDirectoryExists)

        return File(attachmentsTypeFolder, buildCacheFileName()).apply(File::createParentDirectories)
    }

    /**
     * Builds the cache file name, which is it the final location of the attached file
     *
     * Structure: [typeName]_[fileCacheID].[extension]
     *
     * @see [fileCacheID]
     */
    fun buildCacheFileName(): String {
        if (fileCacheID == null) error("The CacheID is not valid: $fileCacheID")

        // A blank type name falls back to "UNKNOWN", so the name never starts with an underscore.
        // For example, a type name "image" with cache ID 42 and JPEG gives "IMAGE_42.jpg".
        val typeName = if (fileType.attachmentType.typeName.isNotNullOrBlank())
            fileType.attachmentType.typeName.uppercase()
        else "UNKNOWN"

        return "${typeName}_${fileCacheID}.${fileType.extension}"
    }

    /**
     * Returns a valid URI to the local source media file if it exists
     */
    fun getLocalSourceUri(): Uri? {
        if (localSourceMediaFile == null) return null
        return if (localSourceMediaFile.isNotNullOrBlank()) {
            Uri.parse(localSourceMediaFile)
        } else null
    }

    /**
     * Equality ignores randomTempID and attachmentOutgoingQuality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as SupertextFile

        if (fileType != other.fileType) return false
        if (localSourceMediaFile != other.localSourceMediaFile) return false
        if (fileCacheID != other.fileCacheID) return false
        if (definedFileName != other.definedFileName) return false

        return true
    }

    /**
     * Creates an intent to save the file as a new document
     */
    fun createSaveIntent(): Intent {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            // definedFileName wins when set. Without it, buildCacheFileName runs and throws when
            // fileCacheID is null.
            val fileName = definedFileName ?: buildCacheFileName()
            addCategory(Intent.CATEGORY_OPENABLE)
            type = fileType.mimeType
            putExtra(Intent.EXTRA_TITLE, fileName)
        }

        return intent
    }

    /**
     * Builds the temporary file name, which is it where the file is stored before
     * it is copied to the final file
     *
     * Structure: [typeName]_[randomTempID].[extension]
     *
     * @see [randomTempID]
     */
    fun buildTempFileName(): String {
        val typeName = if (fileType.attachmentType.typeName.isNotNullOrBlank())
            fileType.attachmentType.typeName.uppercase()
        else "UNKNOWN"

        // randomTempID is interpolated as it stands. An empty ID gives "IMAGE_.jpg" and a null ID
        // gives "IMAGE_null.jpg".
        return "${typeName}_${randomTempID}.${fileType.extension}"
    }

    /**
     * Returns the outgoing file, which is it where the file is just picked
     * It is copied to the cache file and deleted once the attachment is delivered
     */
    fun getOutgoingFile(path: SupertextPath): File {
        // The "outgoing_" prefix keeps this name distinct from a cache file name built the same
        // way.
        val outgoingFileName = "outgoing_${buildTempFileName()}"
        return File(path.attachmentsTempDir, outgoingFileName).apply(File::createParentDirectories)
    }

    /**
     * Produce a hash for the object, which it is used for comparison
     */
    override fun hashCode(): Int {
        // fileType is hashed by its mimeType, which matches SupportedFileType.equals, so equal
        // objects hash alike.
        var result = fileType.mimeType.hashCode()
        result = 31 * result + (localSourceMediaFile?.hashCode() ?: 0)
        result = 31 * result + (fileCacheID?.hashCode() ?: 0)
        result = 31 * result + (definedFileName?.hashCode() ?: 0)
        return result
    }

    /**
     * Copies the sending attachment into a [fileCacheID] permanent file
     *
     * Copy from temp file and deletes the temporary file
     *
     * Otherwise copy from local [localSourceMediaFile] and delete it when it is
     * a local file inside the temporary attachments folder
     */
    fun onAttachmentDelivered(path: SupertextPath) {
        // The missing ID is logged and the call returns, because getCacheFile would throw here.
        if (fileCacheID == null) {
            Logcat.e("Invalid CacheID in onAttachmentDelivered")
            return
        }

        val cacheFile = getCacheFile(path)
        if (hasTempFile(path)) {
            val tempFile = getOutgoingFile(path)
            // copyTo does not overwrite. It throws if cacheFile already exists, and the temp file
            // is then kept.
            tempFile.copyTo(cacheFile)
            // The temp file is deleted only once the copy exists on disk.
            if (cacheFile.exists() && !tempFile.deleteFile()) {
                Logcat.e("Failed to delete ${tempFile.absolutePath}")
            }
        } else {
            // When there is no temp file, the copy comes from the source Uri through the content
            // resolver.
            val localUri = localSourceMediaFile?.takeIf(String::isNotNullOrBlank)?.toUri()
            if (localUri != null) {
                copyUriToFile(path.context.contentResolver, localUri, cacheFile)
                // The source is deleted only when it is a readable file Uri whose direct parent is
                // attachmentsTempDir. Files anywhere else are left in place.
                localUri.let { uri ->
                    if (
                        uri.isLocalFileUri() &&
                        uri.path?.let(::File)?.let { file ->
                            file.isReadableFile() &&
                                    file.parent == path.attachmentsTempDir.absolutePath
                        } == true
                    ) uri.path?.let { localFilePath -> File(localFilePath).deleteFile() }
                }
            }
        }
    }

    /**
     * To show a loggable version
     */
    override fun toString(): String {
        return "SupertextFile (\n fileType=${fileType.extension}, " +
                "\n localSourceMediaFile=$localSourceMediaFile, " +
                "\n definedFileName=$definedFileName, " +
                "\n fileCacheID=$fileCacheID, " +
                "\n randomTempID=$randomTempID, " +
                "\n attachmentOutgoingQuality=${attachmentOutgoingQuality.value}, " +
                "\n)"
    }

    companion object {

        /**
         * Builds a [SupertextFile] from a selected local uri (outgoing file)
         */
        fun fromLocalUri(
            fileType: SupportedFileType,
            localFile: Uri,
            definedFileName: String? = null,
            outgoingQuality: AttachmentOutgoingQuality = AttachmentOutgoingQuality.Undefined,
        ): SupertextFile {
            // Each call gets a fresh random temp ID, so two picks of the same Uri use different
            // outgoing files.
            return SupertextFile(
                fileType = fileType,
                localSourceMediaFile = localFile.toString(),
                randomTempID = UUID.randomUUID().toString(),
                definedFileName = definedFileName,
                attachmentOutgoingQuality = outgoingQuality,
            )
        }

        /**
         * Builds a [SupertextFile] from a stored cache ID
         */
        fun fromCacheId(fileType: SupportedFileType, definedFileName: String?, cacheId: Long): SupertextFile {
            // With an empty temp ID, hasTempFile is false, so only the cache file can be resolved.
            return SupertextFile(
                fileType = fileType,
                fileCacheID = "$cacheId",
                randomTempID = "",
                localSourceMediaFile = null,
                definedFileName = definedFileName,
                attachmentOutgoingQuality = AttachmentOutgoingQuality.Undefined,
            )
        }

        /**
         * Builds a [SupertextFile] from a [MessageDbEntity]
         *
         * The file entity stores information about the file from a given [MessageDbEntity]
         * It must be previously created from [fromLocalUri] or [fromCacheId]
         */
        fun fromMessageEntity(entity: MessageDbEntity): SupertextFile? {
            // A missing mime type, or the UNKNOWN one, yields null. Any other unlisted mime type
            // still yields a file with fileType UNKNOWN.
            return if (!entity.mimeType.isNullOrBlank() && entity.mimeType != SupportedFileType.UNKNOWN.mimeType) {
                SupertextFile(
                    fileType = SupportedFileType.fromMimeTypeOrDefault(entity.mimeType!!),
                    fileCacheID = entity.remoteServerId.toString(),
                    definedFileName = entity.definedFileName,
                    randomTempID = entity.randomTempId ?: "",
                    localSourceMediaFile = entity.localSourceMediaFile,
                    attachmentOutgoingQuality = AttachmentOutgoingQuality.fromValue(entity.outgoingQuality),
                )
            } else null
        }
    }
}
