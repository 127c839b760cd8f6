/*
 * Adds id, link and file accessors; Attachment's file helpers reach files only through this
 * interface.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.file.SupertextFile

interface AttachmentFile : Attachment {

    fun getAttachmentId() : Long?

    fun getLink() : String?

    fun getSupertextFile(): SupertextFile?
}
