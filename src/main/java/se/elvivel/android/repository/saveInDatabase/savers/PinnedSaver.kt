/*
 * Writes the remote message's pin state and two related fields into the builder, for messages
 * whose pinned flag changed.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class PinnedSaver : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.isPinned = newMessage.isPinned
        builder.pinnedBy = newMessage.sequence
        builder.pinnedAt = newMessage.expiresAt
        return Message(builder)
    }

    /**
     * True only when the pinned flag differs and the message is not the user's own. For example, a
     * pin on one's own message gives false.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        local.isPinned != remote.isPinned && !isOwnMessage

}
