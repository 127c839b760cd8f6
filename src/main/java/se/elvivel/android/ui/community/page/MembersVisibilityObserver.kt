/*
 * Shows or hides the member and announcement counters, each with its description label, together
 * from one boolean.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

internal class MembersVisibilityObserver(val activity: CommunityPageActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.viewBinding.membersCount.isVisible = visible
        activity.viewBinding.membersCountDescription.isVisible = visible
        activity.viewBinding.announcementCount.isVisible = visible
        activity.viewBinding.announcementCountDescription.isVisible = visible
    }
}
