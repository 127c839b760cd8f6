/*
 * Models a shared link as an attachment with an id, URL, optional image, preview type and optional
 * audio metadata. The image serves as the thumbnail, and there is never a preview image. getTitle
 * and getDescription fall back to pieces of the audio metadata when the stored text is blank.
 * Equality and hashing use the raw stored fields, not the fallback text.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.domain.attachments.factory.ApiAttachmentFactory
import se.elvivel.android.util.extensions.isNotNullOrBlank

class LinkAttachment(
    val id: Long,
    val url: String,
    val image: MessageImage?,
    private val title: String?,
    private val description: String?,
    val previewType: LinkPreviewType?,
    val audioDescription: ApiAttachmentFactory.AudioDescription?,
) : Attachment, AttachmentThumbnail {

    override val type = AttachmentType.LINK
    override fun getThumbnail() = image
    override fun getPreviewImage() = null

    /**
     * Example: with description null, album "Blue" and genre null, the result is "Blue"; with both
     * album and genre set, it is "Blue - Jazz". If both are blank, the join yields an empty string
     * rather than null.
     */
    fun getDescription(): String? {
        var text = description
        // Without a description, fall back to the audio metadata (or null when there is none)
        if (!text.isNotNullOrBlank()) {
            text = if (audioDescription != null) {
                val parts = listOf(audioDescription.album, audioDescription.genre)
                parts
                    .filter { it.isNotNullOrBlank() }
                    .joinToString(" - ")
            } else {
                null
            }
        }
        return text
    }

    /**
     * Uses the same fallback as getDescription but joins artist then title, so a missing title
     * with artist "A" and title "B" reads "A - B".
     */
    fun getTitle(): String? {
        var text = title
        // Without a title, fall back to the audio metadata (or null when there is none)
        if (!text.isNotNullOrBlank()) {
            text = if (audioDescription != null) {
                val parts = listOf(audioDescription.artist, audioDescription.title)
                parts
                    .filter { it.isNotNullOrBlank() }
                    .joinToString(" - ")
            } else {
                null
            }
        }
        return text
    }

    fun hasImage(): Boolean {
        return image != null
    }

    /**
     * Compares the private title and description as stored, so two links that show the same
     * fallback text but hold different raw fields are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkAttachment) return false

        if (id != other.id) return false
        if (url != other.url) return false
        if (image != other.image) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (previewType != other.previewType) return false
        if (audioDescription != other.audioDescription) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (previewType?.hashCode() ?: 0)
        result = 31 * result + (audioDescription?.hashCode() ?: 0)
        result = 31 * result + type.typeName.hashCode()
        return result
    }
}
