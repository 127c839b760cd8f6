/*
 * Adapts the RecyclerView selection library to the chat list: multi-select is always on, while
 * every key or position change asks the adapter.
 */
package se.elvivel.android.ui.inbox

import androidx.recyclerview.selection.SelectionTracker

// Chats can be selected only while the adapter allows selection
class AdapterSelectionPredicate(private val adapter: InboxChatListAdapter): SelectionTracker.SelectionPredicate<Long>() {
    override fun canSelectMultiple(): Boolean {
        return true
    }

    /**
     * The flag is read on every call, and nextState is ignored, so deselection is blocked too.
     */
    override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean {
        return adapter.selectionAllowed
    }

    override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
        return adapter.selectionAllowed
    }
}
