package se.elvivel.android.domain.chatheader

class ChatsHeadersList : ArrayList<ChatHeader> {
    val chatHeaders: List<ChatHeader>
    /**
     * The superclass copies the given list, but chatHeaders keeps the passed reference, so later
     * changes to this list do not reach chatHeaders or isAllIgnored.
     */
    constructor(chatHeaders: List<ChatHeader>) : super(chatHeaders) {
        this.chatHeaders = chatHeaders
    }

    /**
     * An empty list counts as all ignored.
     */
    val isAllIgnored: Boolean
        get() = chatHeaders.all {
            it.isChatType20 || it.isChatType10
        }

    // A missing user counts as not passing the user checks below
    fun filterShareGroups() =
        ChatsHeadersList(asSequence()
            .filter { it.isVisibleInList }
            .filter { !it.isChatType5 }
            .filter { !(it.isChatType6 && it.users.getUser()?.isFriend != true) }
            .filter { !(it.isOneToOne && it.users.otherUser?.isBlocked != false) }
            .filter { !(it.isOneToOne && it.users.otherUser?.isVerified != false) }
            .toList())

    companion object {
        const val DEFAULT_FLAGS = 0
        fun of(chatHeaderList: List<ChatHeader>) =
            ChatsHeadersList(chatHeaderList)
    }
}
