/*
 * Pairs a message with its send progress. Identity uses only the message's localDbId, so two
 * reports for one message are equal whatever their progress.
 */
package se.elvivel.android.app.message

import se.elvivel.android.domain.message.Message

class MessageProgressReport {


    /**
     * equals and hashCode throw if read before this is assigned; create assigns it.
     */
    lateinit var message: Message

    var progress: Float = 0f
        private set

    override fun equals(o: Any?): Boolean {

        if (this === o) {
            return true
        }

        if (o == null || javaClass != o.javaClass) {
            return false
        }

        val that = o as MessageProgressReport

        return message.messageIds.localDbId == that.message.messageIds.localDbId
    }

    /**
     * Folds the 64-bit id into an Int by xoring the high half into the low, e.g. 0x100000002 gives
     * 3.
     */
    override fun hashCode(): Int {
        val uniqueId = message.messageIds.localDbId
        return (uniqueId xor uniqueId.ushr(32)).toInt()
    }

    companion object {

        fun create(progress: Float, message: Message): MessageProgressReport {
            val messageProgressReport = MessageProgressReport()
            messageProgressReport.progress = progress
            messageProgressReport.message = message
            return messageProgressReport
        }
    }
}
