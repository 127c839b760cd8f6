/*
 * Replaces the builder's quotedMessage with the remote message's parentMessage.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class QuotedMessageSaver : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.quotedMessage = newMessage.parentMessage
        return Message(builder)
    }

    /**
     * Ignores both messages and reports true for every message that is not the user's own, even
     * when the quoted message is unchanged.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        !isOwnMessage
}
