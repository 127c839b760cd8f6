/*
 * Sorts chat headers by display time in millis, and a null header or null time counts as 0.
 */
package se.elvivel.android.domain.chatheader

class InboxOrderComparator(private val descending: Boolean = false) :
    Comparator<ChatHeader?> {

    /**
     * By default the latest time comes first. With descending set to true, the earliest time comes
     * first.
     */
    override fun compare(o1: ChatHeader?, o2: ChatHeader?) =
        if (descending) (o1?.displayTime?.millis ?: 0L).compareTo(o2?.displayTime?.millis ?: 0L)
        else (o2?.displayTime?.millis ?: 0L).compareTo(o1?.displayTime?.millis ?: 0L)
}
