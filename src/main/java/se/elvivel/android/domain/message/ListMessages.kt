/*
 * Wraps a mutable list of Messages with status checks, pruning by server id, and time sorting. The
 * constructor stores the caller's ArrayList itself, so changes made through either reference are
 * visible to both. The factory methods build a new list each time, so the result never shares
 * storage with the argument.
 */
package se.elvivel.android.domain.message

import java.io.Serializable
import java.util.Collections
import se.elvivel.android.report.ExceptionReporter

open class ListMessages constructor(messages: ArrayList<Message>) : Serializable {

    val messages: MutableList<Message> = messages

    /**
     * True when no message is either not sent or currently sending.
     */
    fun hasNoFlaggedMessages() = !messages.any { it.isNotSent || it.isSending }

    fun hasUnread() = messages.any { it.isNotSent }

    fun hasPinned() = messages.any { it.isSending }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    fun getMessage(index: Int) = messages[index]

    /**
     * Keeps only messages whose remoteServerId is greater than serverId, in their original order.
     * For example, ids 5, 10 and 15 with serverId 10 leave only 15, and messages with id 0 are
     * always dropped. A serverId of 0 or less leaves the list unchanged.
     */
    fun removeMessagesUpTo(serverId: Long) {
        if (serverId <= 0) return

        // A snapshot is taken because the list is cleared before the kept messages are added back.
        val originalMessages = ArrayList(messages)
        messages.clear()
        originalMessages.forEach { message ->
            if (message.messageIds.remoteServerId > serverId) {
                messages.add(message)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ListMessages

        // Two instances are equal when their lists hold equal messages in the same order; hashCode
        // matches this.
        if (messages != other.messages) return false

        return true
    }

    fun sortByTime() {
        try {
            // Collections.sort throws IllegalArgumentException when the comparator breaks its
            // contract. That error is caught and reported with a dump of each message's ids, times
            // and status instead of being rethrown.
            Collections.sort(messages, MessageReceivedComparator())
        } catch (e: IllegalArgumentException) {
            ExceptionReporter.recordMessage(
                messages.joinToString(
                    separator = "/",
                    transform = { item ->
                        "sId: ${item.messageIds.remoteServerId}, " +
                                "own: ${item.isOwnMessage()}, " +
                                "and: ${item.channel == MessageChannel.Android}, " +
                                "crt: ${item.createdAt.epochSeconds}, " +
                                "rsv: ${item.receivedAt.epochSeconds}, " +
                                "gtTm: ${item.getDisplayTime().millis}, " +
                                "lcDb: ${item.messageIds.localDbId}, " +
                                "snSt: ${item.sendingStatus.code}"
                    }
                )
            )
            ExceptionReporter.recordException(e.message, e)
        }
    }

    override fun hashCode() = messages.hashCode()

    companion object {
        fun fromMessage(message: Message) = ListMessages(arrayListOf(message))

        fun fromList(list: List<Message>) =
            ListMessages(ArrayList(list))
    }
}
