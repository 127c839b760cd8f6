package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

class JoinCompetitionButtonVisibilityObserver(
    private val activity: CommunityPageActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // True shows the button; false removes it from layout; null throws.
        activity.viewBinding.joinCompetitionButton.isVisible = p1 as Boolean
    }

}
