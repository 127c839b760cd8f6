package se.elvivel.android.repository.saveInDatabase

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

/**
 * One step of merging a message from the server into the stored one. DatabaseSaverRepository runs
 * the savers one after another, each on the result of the one before.
 */
interface DatabaseSaver {

    /** The stored message with this saver's part taken from newMessage. */
    suspend fun saveMessage(builder: MessageBuilder, existingMessage: Message, newMessage: Message): Message

    fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean

    /**
     * Applies this saver when shouldSave holds and passes the pair on. isNew tells the chain that
     * the message came in as new; the savers decide from the two messages alone.
     */
    suspend fun process(message: DbSaverMessage, isNew: Boolean): DbSaverMessage {
        val local = message.dbMessage
        if (!shouldSave(local, message.supertextMessage, local.isOwnMessage())) return message
        return message.copy(dbMessage = saveMessage(MessageBuilder.copyOf(local), local, message.supertextMessage))
    }

    /** A stored message and the same message as the server sent it. */
    data class DbSaverMessage(val dbMessage: Message, val supertextMessage: Message)
}
