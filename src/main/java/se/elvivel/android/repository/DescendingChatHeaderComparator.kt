package se.elvivel.android.repository

import se.elvivel.android.domain.chatheader.ChatHeader

/**
 * Orders chat headers by sort order, the highest first.
 */
class DescendingChatHeaderComparator : Comparator<ChatHeader> {
    override fun compare(a: ChatHeader, b: ChatHeader): Int = b.sortOrder.compareTo(a.sortOrder)
}
