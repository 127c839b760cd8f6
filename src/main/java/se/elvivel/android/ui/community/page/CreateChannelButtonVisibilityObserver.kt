package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

class CreateChannelButtonVisibilityObserver(
    private val activity: CommunityPageActivity
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Non-Boolean or null input throws; false collapses the button to GONE.
        activity.viewBinding.createChannelButton.isVisible = p1 as Boolean
    }

}
