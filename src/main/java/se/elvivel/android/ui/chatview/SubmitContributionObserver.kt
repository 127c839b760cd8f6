/*
 * Opens the contribution submission screen for the emitted community and competition ids.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.community.page.CommunityPageViewModel
import se.elvivel.android.ui.competition.SubmitContributionActivity

class SubmitContributionObserver(private val activity: ChatViewActivity) :
    (CommunityPageViewModel.CommunityCompetitionsId) -> Unit {
    override fun invoke(data: CommunityPageViewModel.CommunityCompetitionsId) {
        // newIntent receives the constant 2 first, then the activity, the community id and the
        // competition id, in that order.
        activity.startActivity(
            SubmitContributionActivity.newIntent(
                2, activity, data.communityId, data.competitionId
            )
        )
    }
}
