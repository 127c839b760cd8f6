/*
 * Keeps the chat view model in step with the message list's selection tracker. Each selection
 * change maps the selected keys to messages through the adapter and reports whether action mode is
 * open. A restored selection instead flags a pending scroll to the bottom.
 */
package se.elvivel.android.ui.chatview

import androidx.recyclerview.selection.DefaultSelectionTracker
import androidx.recyclerview.selection.SelectionTracker

class ChatViewActivitySelectionObserver(
    private val activity: ChatViewActivity,
    private val selectionTracker: DefaultSelectionTracker<Long>
) : SelectionTracker.SelectionObserver<Long>() {
    override fun onSelectionChanged() {
        with(ChatViewActivity) {
            activity.chatViewModel.updateSelection(
                messages = activity.messagesAdapter.toMessages(selectionTracker.selection.toList()),
                actionModeEnabled = activity.actionMode != null
            )
        }
    }

    override fun onSelectionRestored() {
        with(ChatViewActivity) {
            activity.chatViewModel.pendingScrollToBottom = true
        }
    }
}
