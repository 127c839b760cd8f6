/*
 * Shows the media carousel container for true and sets it to GONE for false, so it takes no layout
 * space.
 */
package se.elvivel.android.ui.common.userprofile

import android.view.View

private class MediaCarouselVisibilityHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val show = p1 as Boolean
        with(activity.viewBinding) {
            mediaCarouselContainer.visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
