/*
 * Observer for the communities inbox that maps a type code to one reaction, so one class can serve
 * several observed values.
 */
package se.elvivel.android.ui.inbox

import androidx.lifecycle.Observer

class InboxCommunitiesObserver(
    private val fragment: InboxCommunitiesFragment,
    private val type: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            // Type 0 casts the value to Boolean and the default branch casts it to String, so
            // other value types throw.
            0 -> { fragment.viewBinding.suggestionBox.updateVisibility(value as Boolean) }
            1 -> { fragment.inboxAdapter.notifyDataSetChanged() }
            // Type 2 ignores the value and only clears the adapter's filter query.
            2 -> { fragment.inboxAdapter.filterQuery = "" }
            else -> { fragment.inboxAdapter.applyFilter(query = (value as String).trim(), onFilterFinished = fragment::onFilterApplied) }
        }
    }
}
