/*
 * Adds thumbnail and preview-image accessors; either may return null.
 */
package se.elvivel.android.domain.attachments

interface AttachmentThumbnail : Attachment {

    fun getThumbnail(): MessageImage?

    fun getPreviewImage(): MessageImage?

}
