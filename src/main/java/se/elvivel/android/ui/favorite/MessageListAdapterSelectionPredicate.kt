/*
 * Selection rules for the message list: several rows may be selected at once, and any key or
 * position may change state only while the adapter's selectionEnabled is true.
 */
package se.elvivel.android.ui.favorite

import androidx.recyclerview.selection.SelectionTracker

class MessageListAdapterSelectionPredicate(private val adapter: MessageListAdapter) :
    SelectionTracker.SelectionPredicate<Long>() {

    override fun canSelectMultiple(): Boolean = true

    override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean =
        adapter.selectionEnabled

    override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean =
        adapter.selectionEnabled
}
