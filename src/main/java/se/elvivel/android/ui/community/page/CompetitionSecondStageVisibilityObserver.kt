/*
 * Shows or hides the activity's competition second-stage view from each Boolean it receives; a
 * null or any other type fails the cast.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

class CompetitionSecondStageVisibilityObserver(
    private val activity: CommunityPageActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.viewBinding.competitionSecondStage.isVisible = p1 as Boolean
    }

}
