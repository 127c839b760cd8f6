/*
 * Copies a SupertextFile's metadata onto a MessageDbEntity, so the stored message row keeps the
 * mime type, local source, temp id, file name and outgoing quality.
 */
package se.elvivel.android.domain.attachments.factory

import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.file.SupertextFile

object DatabaseAttachmentFactory {
    fun copyFileFields(entity: MessageDbEntity, file: SupertextFile) {
        entity.mimeType = file.fileType.mimeType
        entity.localSourceMediaFile = file.localSourceMediaFile
        entity.randomTempId = file.randomTempID
        entity.definedFileName =  file.definedFileName
        entity.attachmentOutgoingQuality = file.attachmentOutgoingQuality.value
    }
}
