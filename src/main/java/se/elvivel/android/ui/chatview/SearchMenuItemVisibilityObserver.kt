/*
 * Sets the search menu item's visibility to each flag it receives; a null menu or missing item
 * does nothing.
 */
package se.elvivel.android.ui.chatview

import android.view.Menu

import se.elvivel.android.R

class SearchMenuItemVisibilityObserver(private val menu : Menu?) : (Boolean) -> Unit {
    override fun invoke(isVisible: Boolean) {
        menu?.findItem(R.id.menu_search)?.isVisible = isVisible
    }
}
