/*
 * Wraps a list of chat headers as an ArrayList so it can be filtered into a new instance of the
 * same type. filterShareGroups returns a fresh list and leaves this one unchanged.
 */
package se.elvivel.android.domain.chatheader

class ChatsHeadersList : ArrayList<ChatHeader> {
    /**
     * Holds the list passed in, not the ArrayList copy. isAllIgnored reads this field, so later
     * edits to the ArrayList do not change its answer.
     */
    val chatHeaders: List<ChatHeader>
    constructor(chatHeaders: List<ChatHeader>) : super(chatHeaders) {
        this.chatHeaders = chatHeaders
    }

    /**
     * This is true for an empty list, because all() over no elements returns true.
     */
    val isAllIgnored: Boolean
        get() = chatHeaders.all {
            it.chatType == 20 || it.chatType == 10
        }

    // A missing user counts as not passing the user checks below
    fun filterShareGroups() =
        ChatsHeadersList(asSequence()
            .filter { it.isVisibleInList() }
            .filter { !(it.chatType == 5) }
            .filter { !(it.chatType == 6 && it.users.findCurrentUser()?.isFriend != true) }
            .filter { !(it.isOneToOne && it.users.findFirstOtherUser()?.isBlocked() != false) }
            .filter { !(it.isOneToOne && it.users.findFirstOtherUser()?.isVerified != false) }
            .toList())

    companion object {
        const val DEFAULT_FLAGS = 0
        fun of(chatHeaderList: List<ChatHeader>) =
            ChatsHeadersList(chatHeaderList)
    }
}
