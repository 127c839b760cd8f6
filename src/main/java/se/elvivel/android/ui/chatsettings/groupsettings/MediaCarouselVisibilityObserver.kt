/*
 * Shows or hides the media carousel container from the received value, which must be a Boolean or
 * the cast throws.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.core.view.isVisible

class MediaCarouselVisibilityObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.viewBinding.mediaCarouselContainer.isVisible = p1 as Boolean
    }
}
