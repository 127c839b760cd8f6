/*
 * Merges the attachment of a newly received message into the stored one. saveMessage picks which
 * attachment to keep and copies file identifiers onto the remote attachment's file. It then writes
 * the chosen attachment into the shared builder and builds a Message from it. shouldSave reports
 * whether the two attachments differ at all.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.LinkAttachment
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver
import se.elvivel.android.util.extensions.isNotNullOrBlank

class AttachmentSaver(private val supertextPath: SupertextPath) : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        val attachment = existingMessage.attachment
        val remoteAttachment = newMessage.attachment
        // A null remote attachment keeps the local one. Matching audio or link pairs are resolved
        // below. Any other pairing takes the remote attachment, including a null local attachment
        // or a change of attachment type.
        val updatedAttachment = when {
            remoteAttachment == null -> attachment
            attachment != null && attachment is AudioAttachment && remoteAttachment is AudioAttachment -> {
                // Remote audio without metadata replaces the local audio only while the local one
                // has no serverData. For example, a local audio that already has serverData stays
                // when the remote copy lacks metadata.
                if (!newMessage.asAudio().hasMetadata()) {
                    if (attachment.serverData == null) newMessage.asAudio() else attachment
                } else {
                    newMessage.asAudio()
                }
            }
            attachment != null && attachment is LinkAttachment && remoteAttachment is LinkAttachment -> {
                // Keep the local link when the remote one carries no preview data
                val remotePreview = newMessage.asLink()
                // A remote link counts as empty only if title, description, image and audio
                // description are all missing.
                if (!remotePreview.getTitle().isNotNullOrBlank() &&
                    !remotePreview.getDescription().isNotNullOrBlank() &&
                    !remotePreview.hasImage() &&
                    remotePreview.audioDescription == null
                ) attachment
                else newMessage.asLink()
            }
            else -> remoteAttachment
        }

        // Only a remote attachment with a file is changed. It takes the local randomTempID when
        // the local attachment also has a file, and its fileCacheID becomes the remote server id
        // as a string.
        if (remoteAttachment != null && remoteAttachment.hasFile()) {
            if (attachment != null && attachment.hasFile()) {
                val file = remoteAttachment.requiredFile
                file.randomTempID = attachment.requiredFile.randomTempID
            }
            remoteAttachment.requiredFile.fileCacheID = newMessage.messageIds.remoteServerId.toString()
        }
        builder.attachment = updatedAttachment
        // onAttachmentDelivered runs on the file of the built message's attachment, so it sees the
        // attachment actually chosen. Nothing runs when that attachment or its file is null.
        return Message(builder).also {
            it.attachment?.file?.onAttachmentDelivered(supertextPath)
        }
    }

    /**
     * Compares with the attachments' equals, so two null attachments give false.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        local.attachment != remote.attachment

}
