package se.elvivel.android.ui.chatview.messageslist

import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow

class ChatViewMessagesRowOrderComparator : Comparator<Any> {

    override fun compare(lhsAny: Any, rhsAny: Any): Int {
        val lhs = lhsAny as MessageRow<*>
        val rhs = rhsAny as MessageRow<*>

        if (lhs.message != null && rhs.message != null) {
            val lhsOrderingId = lhs.orderingId
            val rhsOrderingId = rhs.orderingId

            // Rows with positive orderingIds on both sides sort by id, so ids 5 and 7 give -1
            // whatever their times. If either id is 0 or below, orderingTime decides.
            return if (lhsOrderingId > 0 && rhsOrderingId > 0) {
                if (lhsOrderingId == rhsOrderingId) {
                    // Equal ids fall back to orderingTime.
                    return lhs.orderingTime.compareTo(rhs.orderingTime)
                } else if (lhsOrderingId <= rhsOrderingId) {
                    -1
                } else {
                    1
                }
            } else {
                lhs.orderingTime.compareTo(rhs.orderingTime)
            }
        }
        // Rows without a message keep their side: the footers (type 5) after the messages, the
        // headers before them; rows on the same side keep the order they were added in.
        return sideOf(lhs).compareTo(sideOf(rhs))
    }

    private fun sideOf(row: MessageRow<*>): Int = when {
        row.message != null -> 0
        row.rowType.rowTypeCode == 5 -> 1
        else -> -1
    }
}
