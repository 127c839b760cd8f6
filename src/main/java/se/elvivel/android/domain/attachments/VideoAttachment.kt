/*
 * Represents a video attachment with optional server data, a duration, a required thumbnail and an
 * optional local file. The getters expose the file, the server link and id, and the thumbnail.
 * Equality compares server data, duration, file and type. All these overrides are final, so
 * subclasses of the open class keep this behaviour.
 */
package se.elvivel.android.domain.attachments

import java.io.Serializable

import se.elvivel.android.file.SupertextFile

open class VideoAttachment(
    val serverData: VideoServerData?,
    val duration: Long,
    private val thumbnail: MessageImage,
    override val file: SupertextFile?,
) : Attachment, AttachmentFile, AttachmentThumbnail {

    /**
     * Server-side identity of the video: the attachment id plus the link, both used in equals and
     * hashCode.
     */
    class VideoServerData(
        val attachmentId: Long,
        val link: String,
    ) : Serializable {
        override fun toString(): String =
            "VideoServerData(attachmentId=${attachmentId}, link=${link})"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoServerData) return false

            if (attachmentId != other.attachmentId) return false
            if (link != other.link) return false

            return true
        }

        override fun hashCode(): Int {
            var result = attachmentId.hashCode()
            result = 31 * result + link.hashCode()
            return result
        }
    }

    final override val type = AttachmentType.VIDEO
    final override fun getSupertextFile(): SupertextFile? { return file }
    final override fun getLink(): String? { return serverData?.link }
    final override fun getAttachmentId(): Long? { return serverData?.attachmentId }
    final override fun getThumbnail() = thumbnail
    final override fun getPreviewImage() = null

    /**
     * The thumbnail takes no part in equality, so two videos that differ only in thumbnail are
     * equal.
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoAttachment) return false

        if (serverData != other.serverData) return false
        if (duration != other.duration) return false
        if (file != other.file) return false
        if (type != other.type) return false

        return true
    }

    final override fun hashCode(): Int {
        // hashCode on the nullable serverData gives 0 when it is null.
        var result = serverData.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + type.typeName.hashCode()
        return result
    }
}
