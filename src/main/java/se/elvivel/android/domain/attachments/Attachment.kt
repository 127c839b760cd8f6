/*
 * Common contract for attachments: a type, file helpers that find a file only when the attachment
 * also implements AttachmentFile, and a multi-line text description.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.file.SupertextFile
import java.io.Serializable

interface Attachment : Serializable {

    val type: AttachmentType

    val file: SupertextFile?
        get() = (this as? AttachmentFile)?.getSupertextFile()

    /**
     * Throws NullPointerException when no file exists, including for attachments that do not
     * implement AttachmentFile.
     */
    val requiredFile: SupertextFile
        get() = (this as? AttachmentFile)?.getSupertextFile()!!

    fun hasFile() = (this as? AttachmentFile)?.getSupertextFile() != null

    fun describe(): String {
        val type = "(Type:${this.type.typeName})"
        val haveFile = this.hasFile()

        val fileData = file?.toString() ?: "-"

        return """
            [ATTACHMENT]
            - Type: $type 
            - HaveFile: $haveFile 
            - FileData: $fileData
            """
    }

}
