/*
 * Shows or hides the activity's admin message from each Boolean it receives; a null or non-Boolean
 * value fails the cast.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

class AdminMessageVisibilityObserver(
    private val activity: CommunityPageActivity
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.viewBinding.adminMessage.isVisible = p1 as Boolean
    }
}
