/*
 * Shares all image attachment behavior, changing only the reported attachment type to GIF.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.file.SupertextFile

open class GifAttachment(
    data: ImageAttachment.ImageServerData?,
    image: MessageImage?,
    file: SupertextFile?
) : ImageAttachment(data, image, file) {

    final override val type: AttachmentType = AttachmentType.GIF
}
