/*
 * Sends each search text change to the view model, and on submit closes the search view and
 * collapses its menu item.
 */
package se.elvivel.android.ui.contacts

import android.view.MenuItem
import androidx.appcompat.widget.SearchView

class ContactsActivityQueryTextListener(
    val activity: ContactsActivity,
    val menuItem: MenuItem,
) : SearchView.OnQueryTextListener {
    override fun onQueryTextChange(string: String): Boolean {
        val viewModel = activity.viewModel
        viewModel.onTypeInSearchField(string)
        // Returning true marks the change as handled here.
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        val searchView = activity.searchView
        if (searchView != null) {
            // setIconified is called only while the view is expanded.
            if (!searchView.isIconified) {
                searchView.setIconified(true)
            }
        }
        val menuItem = menuItem
        menuItem.collapseActionView()
        // Returning false leaves the submit to SearchView's default handling.
        return false
    }
}
