/*
 * Observer for the personas inbox that reacts by type code, like the communities observer but with
 * codes 0 and 1 swapped.
 */
package se.elvivel.android.ui.inbox

import androidx.lifecycle.Observer

class InboxPersonasObserver(
    private val fragment: InboxPersonasFragment,
    private val type: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> { fragment.inboxAdapter.notifyDataSetChanged() }
            1 -> { fragment.viewBinding.suggestionBox.updateVisibility(value as Boolean) }
            // Type 2 clears the filter without reading the value; the default branch trims a
            // String value, filters, then passes ScrollToTop as the callback.
            2 -> { fragment.inboxAdapter.filter = "" }
            else -> { fragment.inboxAdapter.applyFilter((value as String).trim(), InboxPersonasFragment.ScrollToTop(fragment)) }
        }
    }
}
