/*
 * Forwards a search query to the fragment's applySearchQuery.
 */
package se.elvivel.android.ui.favorite

internal class SearchQueryHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(query: String) {
        fragment.applySearchQuery(query)
    }
}
