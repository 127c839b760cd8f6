/*
 * For false, hides the share-link view but keeps its layout space (invisible, not gone); for true,
 * shows it.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isInvisible

class ShareLinkVisibilityObserver(
    private val activity: CommunityPageActivity
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.viewBinding.communityLinkShare.isInvisible = !(p1 as Boolean)
    }

}
