/*
 * Shows text as a toast, and does nothing if the fragment has no context.
 */
package se.elvivel.android.ui.favorite

import se.mitarix.utils.showToast

internal class ShowToastHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.context?.showToast(text)
    }
}
