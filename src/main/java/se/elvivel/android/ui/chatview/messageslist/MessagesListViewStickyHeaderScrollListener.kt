/*
 * Keeps a sticky date header in step with the first visible row, showing that row's message
 * display time or hiding the header when there is no message.
 */
package se.elvivel.android.ui.chatview.messageslist

import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.domain.message.Message

class MessagesListViewStickyHeaderScrollListener(private val scrollInterface: MessagesListScrollInterface) : RecyclerView.OnScrollListener() {

    private var lastStickyPosition: Int = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val position = scrollInterface.getFirstVisiblePosition()
        val messagesCount = scrollInterface.getMessagesCount()
        if (messagesCount < 2) {
            scrollInterface.showStickyHeader(false, null)
            return
        }
        // Only a changed position is looked up, and it is saved only when a message exists, so a
        // position without one is retried on the next scroll. Since the saved position starts at
        // 0, position 0 shows nothing until another position is seen.
        if (lastStickyPosition != position) {
            val message: Message? = if (position != -1) {
                scrollInterface.getMessageAt(position)
            } else {
                null
            }
            if (message == null) {
                scrollInterface.showStickyHeader(false, null)
            } else {
                lastStickyPosition = position
                scrollInterface.showStickyHeader(true, message.getDisplayTime())
            }
        }
    }

    companion object
}
