/*
 * Represents an attachment of an unrecognised kind, reported with type EMPTY. Name and
 * attachmentId define equality, and url takes no part in it.
 */
package se.elvivel.android.domain.attachments

open class UnknownAttachment(
    val name: String,
    val attachmentId: Long?,
    val url: String,
) : Attachment {

    final override val type = AttachmentType.EMPTY

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnknownAttachment) return false

        if (attachmentId != other.attachmentId) return false
        if (name != other.name) return false
        if (type != other.type) return false

        return true
    }

    final override fun hashCode(): Int {
        // attachmentId is nullable; Kotlin's hashCode on a null value gives 0.
        var result = attachmentId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.typeName.hashCode()
        return result
    }
}
