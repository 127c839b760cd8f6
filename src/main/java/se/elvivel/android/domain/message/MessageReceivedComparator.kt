/*
 * Sorts messages by passing each comparison straight to Message.compareOrder.
 */
package se.elvivel.android.domain.message

class MessageReceivedComparator : Comparator<Message> {
    override fun compare(message1: Message, message2: Message): Int {
        return message1.compareOrder(message2)
    }
}
