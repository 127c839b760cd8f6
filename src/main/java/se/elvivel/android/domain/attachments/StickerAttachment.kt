/*
 * Describes a sticker in a message that has a separate full image and thumbnail: getPreviewImage
 * returns the image and getThumbnail returns the thumbnail. Value equality covers all four fields
 * plus the type.
 */
package se.elvivel.android.domain.attachments

class StickerAttachment(
    val stickerId: Long?,
    val messageId: Long,
    val image: MessageImage,
    private val thumbnail: MessageImage,
) : Attachment, AttachmentThumbnail {

    override val type = AttachmentType.STICKER
    override fun getThumbnail() = thumbnail
    override fun getPreviewImage() = image

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerAttachment) return false

        if (stickerId != other.stickerId) return false
        if (messageId != other.messageId) return false
        if (image != other.image) return false
        if (thumbnail != other.thumbnail) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // A null stickerId contributes 0 before the other fields are folded in with the usual
        // multiply-by-31 step.
        var result = stickerId?.hashCode() ?: 0
        result = 31 * result + messageId.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + thumbnail.hashCode()
        result = 31 * result + type.typeName.hashCode()
        return result
    }
}
