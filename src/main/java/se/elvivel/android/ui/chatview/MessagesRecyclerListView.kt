/*
 * A RecyclerView for chat messages that always uses a vertical ChatViewLayoutManager which stacks
 * items from the end, so the newest messages sit at the bottom. Visible-position lookups go
 * through that layout manager. scrollToBottom posts a ScrollToEndRunnable on the view after a
 * short delay.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.ui.chatview.messageslist.ChatViewLayoutManager

/** @suppress **/
class MessagesRecyclerListView constructor(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    companion object {
        const val ZERO = 0
    }

    init {
        // stackFromEnd makes content fill from the bottom edge, which suits a chat where the
        // latest message is last.
        val linearLayoutManager: LinearLayoutManager = ChatViewLayoutManager(RecyclerView.VERTICAL)
        linearLayoutManager.stackFromEnd = true
        setLayoutManager(linearLayoutManager)
    }

    private fun getChatViewLayoutManager(): ChatViewLayoutManager =
        layoutManager as ChatViewLayoutManager

    private fun setLayoutManager(layout: LinearLayoutManager) {
        // This check is what makes the unchecked cast in getChatViewLayoutManager hold for layouts
        // set through this overload.
        if (layout !is ChatViewLayoutManager) {
            throw RuntimeException(
                "MessagesRecyclerListView can only use ChatViewLayoutManager as layout manager"
            )
        }
        super.setLayoutManager(layout)
    }

    fun getFirstVisibleItemPosition(): Int {
        return getChatViewLayoutManager().findFirstVisibleItemPosition()
    }

    fun getLastVisibleItemPosition(): Int {
        val totalItemCount = adapter?.itemCount ?: return 0
        val lastVisibleItem: Int = getChatViewLayoutManager().findLastVisibleItemPosition()
        // Counts the items below the last visible one, for example 10 items with position 7
        // visible last gives 10 - 7 - 1 = 2; a negative result is clamped to ZERO.
        val resultItemPosition = totalItemCount - lastVisibleItem - 1

        return when {
            resultItemPosition >= 0 -> resultItemPosition
            else -> ZERO
        }
    }

    fun scrollToBottom() {
        val scrollTask = ScrollToEndRunnable(this, 1)
        // The 100 ms delay lets pending layout settle before ScrollToEndRunnable runs.
        postDelayed(scrollTask, 100L)
    }
}
