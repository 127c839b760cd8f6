/*
 * Copies the remote message's channelData into the builder and builds a Message.
 */
package se.elvivel.android.repository.saveInDatabase.savers

import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver

class CommunityDataSaver : DatabaseSaver {
    override suspend fun saveMessage(
        builder: MessageBuilder,
        existingMessage: Message,
        newMessage: Message
    ): Message {
        builder.channelData = newMessage.channelData
        return Message(builder)
    }

    /**
     * True only while the local channelData is null. Once the local message has channel data, this
     * saver reports no further change, even if the remote data differs.
     */
    override fun shouldSave(local: Message, remote: Message, isOwnMessage: Boolean): Boolean =
        local.channelData == null
}
