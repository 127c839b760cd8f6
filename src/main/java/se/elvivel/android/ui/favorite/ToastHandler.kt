/*
 * Shows a toast with the given text, and skips it when the fragment has no context.
 */
package se.elvivel.android.ui.favorite

import se.mitarix.utils.showToast

internal class ToastHandler(
    private val fragment: BaseMessageListFragment) : (String) -> Unit {

    override fun invoke(content: String) {
        fragment.context?.showToast(content)
    }
}
