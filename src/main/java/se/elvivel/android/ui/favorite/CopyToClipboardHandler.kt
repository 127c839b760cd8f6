/*
 * Copies a given string to the clipboard using the fragment's context.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.util.extensions.copyToClipboard

internal class CopyToClipboardHandler(
    private val fragment: BaseMessageListFragment) : (String) -> Unit {

    override fun invoke(label: String) {
        // requireContext throws if the fragment is detached.
        label.copyToClipboard(fragment.requireContext())
    }
}
