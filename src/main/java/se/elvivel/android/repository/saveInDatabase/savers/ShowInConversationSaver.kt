/*
 * Sets the builder's isTopLevel from a flag fixed at construction, not from either message.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class ShowInConversationSaver (private val showInConversation: Boolean) : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.isTopLevel = showInConversation
        return Message(builder)
    }

    /**
     * Silent local messages always give false. A false flag also always gives false, so this saver
     * only reports a change when it would write isTopLevel as true.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        !local.isSilent && showInConversation
}
