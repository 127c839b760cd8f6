/*
 * Replaces the builder's text with the remote message's messageText.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class TextSaver : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.text = newMessage.messageText
        return Message(builder)
    }

    /**
     * True for every message not sent by the user, whether or not the text changed.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        !isOwnMessage

}
