/*
 * Copies the remote message's comments into the builder, with a cache flag limiting when
 * shouldSave reports a change.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class CommentsSaver (private val loadedFromCache: Boolean) : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.comments = newMessage.comments
        return Message(builder)
    }

    /**
     * When loaded from cache, this is true only if the local comments are null and differ from the
     * remote ones. Otherwise it is true whenever the two differ.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        (!loadedFromCache || local.comments == null) &&
                local.comments != remote.comments
}
