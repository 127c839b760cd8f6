/*
 * Clears the search field text without submitting it, and does nothing when there is no search
 * view.
 */
package se.elvivel.android.ui.contacts

class ClearSearchQueryObserver(
    val activity: ContactsActivity,
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        val searchView = activity.searchView
        searchView?.setQuery("", false)
    }
}
