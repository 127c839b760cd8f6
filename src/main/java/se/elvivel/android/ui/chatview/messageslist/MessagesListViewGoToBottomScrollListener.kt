/*
 * Shows the go-to-bottom button once the list holds more than three messages. It pushes the unread
 * count, capped at 999, to the interface whenever visibility changes or an update is forced.
 */
package se.elvivel.android.ui.chatview.messageslist

import androidx.recyclerview.widget.RecyclerView

class MessagesListViewGoToBottomScrollListener(val scrollInterface: MessagesListScrollInterface) : RecyclerView.OnScrollListener() {

    var unreadCount: Int = 0

    private var goToBottomVisible: Boolean = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (scrollInterface.getMessagesCount() > 3) {
            updateGoToBottomState(true, false)
        } else {
            unreadCount = 0
            updateGoToBottomState(false, true)
        }
    }

    /**
     * force pushes the unread count even when visibility is unchanged. Visibility itself is sent
     * only on a change, so repeated scrolls make no repeated visibility calls.
     */
    fun updateGoToBottomState(newVisibility: Boolean, force: Boolean) {
        if (goToBottomVisible != newVisibility || force) {
            scrollInterface.setUnreadCount(if (unreadCount > 999) 999 else unreadCount)
        }

        if (goToBottomVisible != newVisibility) {
            goToBottomVisible = newVisibility
            scrollInterface.setGoToBottomVisible(goToBottomVisible)
        }
    }

    companion object
}
