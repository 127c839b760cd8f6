/*
 * Describes a message image from up to three nullable sources: server data with attachment id and
 * image, a thumbnail image and a file. Each accessor reads from the source that holds its value
 * and returns null when that source is absent. Equality uses server data, file and the overridable
 * type but ignores the thumbnail, so a doodle or gif never equals a plain image with the same
 * data.
 */
package se.elvivel.android.domain.attachments

import java.io.Serializable
import se.elvivel.android.file.SupertextFile

open class ImageAttachment(
    val serverData: ImageServerData?,
    val image: MessageImage?,
    override val file: SupertextFile?
) : Attachment, AttachmentFile, AttachmentThumbnail {

    private val attachmentType = AttachmentType.IMAGE

    final override fun getAttachmentId(): Long? = serverData?.attachmentId

    final override fun getSupertextFile(): SupertextFile? = file

    final override fun getLink(): String? = serverData?.image?.imageUrl

    override val type: AttachmentType
        get() = attachmentType

    final override fun getThumbnail(): MessageImage? = image

    final override fun getPreviewImage(): MessageImage? = serverData?.image

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageAttachment) return false
        if (serverData != other.serverData) return false
        if (file != other.file) return false
        if (type != other.type) return false
        return true
    }

    final override fun hashCode(): Int {
        var result: Int = serverData?.hashCode() ?: 0
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + type.typeName.hashCode()
        return result
    }

    /**
     * Being a data class, two values with the same id and image are equal, which ImageAttachment
     * equality and hashing depend on.
     */
    data class ImageServerData(
        val attachmentId: Long,
        val image: MessageImage
    ) : Serializable

}
