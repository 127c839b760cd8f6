/*
 * When the search view closes, clears downloadInProgress; returning false keeps the search view's
 * default close handling.
 */
package se.elvivel.android.ui.favorite

import androidx.appcompat.widget.SearchView

class SearchCloseListener(private val fragment: BaseMessageListFragment) :
    SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        fragment.messageActionViewModel.downloadInProgress = false
        return false
    }
}
