/*
 * Shares plain text through ShareUtil from the fragment's activity.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.util.extensions.ShareUtil

class ShareTextHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(textToShare: String) {
        ShareUtil.shareText(fragment.requireActivity(), textToShare)
    }
}
