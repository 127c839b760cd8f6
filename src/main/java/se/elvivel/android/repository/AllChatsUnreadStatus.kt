/*
 * A predicate that ignores both the unread count and the channel id and returns true for every
 * chat.
 */
package se.elvivel.android.repository

internal object AllChatsUnreadStatus : (Long, String) -> Boolean {
    override fun invoke(unreadCount: Long, channelId: String): Boolean {
        return true
    }
}
