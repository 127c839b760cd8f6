/*
 * Copies the remote server id, stid and chat stid into the builder, so the local message takes on
 * the identifiers the server assigned.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class ServerIdSaver : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.messageId = newMessage.messageIds.remoteServerId
        builder.stid = newMessage.messageIds.stid
        builder.conversationStid = newMessage.chatStId
        return Message(builder)
    }

    /**
     * Any one of the three identifiers differing is enough. For example, a local message still
     * without a server id but with a matching stid and chatStId still gives true.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        local.messageIds.remoteServerId != remote.messageIds.remoteServerId ||
                local.messageIds.stid != remote.messageIds.stid ||
                local.chatStId != remote.chatStId
}
