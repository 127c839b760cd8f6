/*
 * Asks for older history when the user scrolls upward near the top of the list, reading visible
 * positions from the layout manager on each scroll event.
 */
package se.elvivel.android.ui.chatview.messageslist

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MessagesHistoryScrollListener(
    private val scrollInterface: MessagesListScrollInterface,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy < 0) {
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            val itemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // Only upward scrolls (dy below zero) qualify, and only with the first visible row at
            // position 0 to 5. A position of -1, meaning no row is visible, is excluded.
            if (itemCount > lastVisibleItemPosition && firstVisibleItemPosition >= 0 && firstVisibleItemPosition < 6) {
                scrollInterface.loadMoreHistory()
            }
        }
    }
}
