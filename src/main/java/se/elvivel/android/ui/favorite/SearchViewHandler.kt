/*
 * Expands the fragment's search view, if there is one, and fills in the query without submitting
 * it.
 */
package se.elvivel.android.ui.favorite

internal class SearchViewHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(query: String) {
        fragment.searchView?.isIconified = false
        fragment.searchView?.setQuery(query, false)
    }
}
