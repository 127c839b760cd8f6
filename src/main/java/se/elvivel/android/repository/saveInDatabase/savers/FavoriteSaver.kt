/*
 * Marks a message read when the remote copy is a favorite.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class FavoriteSaver : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        // Only read is set; the favorite flag itself is not written here. A remote copy that is
        // not a favorite leaves read unchanged.
        if (newMessage.isFavorite) builder.read = true
        return Message(builder)
    }

    /**
     * Requires a favorite change on someone else's message; own messages always give false.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        local.isFavorite != remote.isFavorite && !isOwnMessage

}
