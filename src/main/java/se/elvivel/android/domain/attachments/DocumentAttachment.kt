/*
 * Document attachment holding optional server data, the resolved file type, a size and a local
 * file. Server data provides the attachment id and link. Equality and hashing cover all of these
 * plus the type name.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import java.io.Serializable

open class DocumentAttachment(
    val serverData: DocumentServerData?,
    val fileType: SupportedFileType,
    val size: Long,
    override val file: SupertextFile?
) : Attachment, AttachmentFile {

    override val type = AttachmentType.FILE

    override fun getAttachmentId(): Long? {
        return serverData?.attachmentId
    }

    override fun getLink(): String? {
        return serverData?.link
    }

    override fun getSupertextFile() = file

    /**
     * Holds an uploaded document's id and link and is compared and hashed on both fields.
     */
    class DocumentServerData(
        val attachmentId: Long,
        val link: String
    ) : Serializable {

        override fun toString(): String {
            return "DocumentServerData(attachmentId=$attachmentId, link=$link)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DocumentServerData) return false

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

    /**
     * Compares server data, file type, size, file and attachment type, returning false at the
     * first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentAttachment) {
            return false
        }

        if (serverData != other.serverData) return false
        if (fileType != other.fileType) return false
        if (size != other.size) return false

        if (file != other.file) return false

        if (type != other.type) {
            return false
        }

        return true
    }

    /**
     * Mixes fields with the 31-multiplier pattern and folds the Long size into an Int by xor with
     * its upper 32 bits. The file type enters through its mimeType string and the attachment type
     * through its name.
     */
    override fun hashCode(): Int {
        var result = serverData?.hashCode() ?: 0
        result *= 31
        result += fileType.mimeType.hashCode()
        result *= 31
        result += (size xor (size ushr 32)).toInt()
        result *= 31
        result += file?.hashCode() ?: 0
        result *= 31
        result += type.typeName.hashCode()
        return result
    }


}
