/*
 * Represents a contact card attachment that may exist as a local file, as a server id and URL, or
 * as both. The AttachmentFile getters read from these two sources. The final equals and hashCode
 * compare server data, file and type.
 */
package se.elvivel.android.domain.attachments

import java.io.Serializable

import se.elvivel.android.file.SupertextFile

open class VCardAttachment(
    val serverData: VCardServerData?,
    override val file: SupertextFile?,
) : Attachment, AttachmentFile {

    final override val type = AttachmentType.VCARD
    final override fun getSupertextFile(): SupertextFile? { return file }
    /**
     * Both server getters return null while serverData is absent, for example for a card that only
     * has a local file.
     */
    final override fun getLink(): String? { return serverData?.url }
    final override fun getAttachmentId(): Long? { return serverData?.attachmentId }

    /**
     * Value type for the server side, equal when both the attachment id and the URL match.
     */
    class VCardServerData(val attachmentId: Long, val url: String) : Serializable {
        override fun toString() = "VCardServerData(attachmentId=$attachmentId, url=$url)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VCardServerData) return false

            if (attachmentId != other.attachmentId) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            var result = attachmentId.hashCode()
            result = 31 * result + url.hashCode()
            return result
        }
    }

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VCardAttachment) return false

        if (serverData != other.serverData) return false
        if (file != other.file) return false
        if (type != other.type) return false

        return true
    }

    final override fun hashCode(): Int {
        // Either part may be null, and a null part adds 0 to the hash.
        var result = serverData?.hashCode() ?: 0
        result = 31 * result + (file?.hashCode() ?: 0)
        result = 31 * result + type.typeName.hashCode()
        return result
    }
}
