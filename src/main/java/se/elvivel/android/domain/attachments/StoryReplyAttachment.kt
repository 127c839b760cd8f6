/*
 * Carries the story id, text, time and sender details of a reply to a story, exposing only a
 * thumbnail and no preview image.
 */
package se.elvivel.android.domain.attachments

import org.joda.time.DateTime

class StoryReplyAttachment(
    val storyId: Long,
    val text: String?,
    val createdAt: DateTime?,
    val senderName: String?,
    val senderImageUrl: String?,
    private val thumbnail: MessageImage?,
) : Attachment, AttachmentThumbnail {

    override val type = AttachmentType.STORY
    override fun getThumbnail() = thumbnail
    override fun getPreviewImage() = null
}
