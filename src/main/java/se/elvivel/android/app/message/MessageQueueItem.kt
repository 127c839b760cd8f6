/*
 * Wraps a queued message keyed by its localDbId; construction throws NullPointerException for a
 * null message or an id of 0 or below.
 */
package se.elvivel.android.app.message

import se.elvivel.android.domain.message.Message

class MessageQueueItem internal constructor(message: Message?) {
    var message: Message
    internal val uniqueId: Long

    init {
        if (message == null) {
            throw NullPointerException("MessageQueueItem must have a not-null message")
        }
        uniqueId = message.messageIds.localDbId
        if (uniqueId <= 0) {
            throw NullPointerException("Invalid message UniqueID: $uniqueId")
        }
        this.message = message
    }

    /**
     * Equality and hash use only uniqueId, which is fixed at construction even if message is later
     * replaced.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is MessageQueueItem) return false

        return uniqueId == o.uniqueId
    }

    override fun hashCode(): Int {
        return (uniqueId xor uniqueId.ushr(32)).toInt()
    }

    companion object {
    }
}
