/*
 * Turns a click into one community-page action, chosen by an integer code fixed when the listener
 * is built. onClick runs against the given activity and reads its viewModel. Depending on the
 * code, it posts an event on one of the view model's event streams, calls a view-model request,
 * opens a help page or goes back. Refresh and close are posted only for members, and share posts
 * nothing when the community id is absent. The companion object holds the action codes that
 * callers pass in.
 */
package se.elvivel.android.ui.community.page

import android.view.View
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.util.extensions.openLink

/**
 * Each instance is bound to a single action code, so one activity can back several listeners, one
 * per code.
 */
class CommunityPageClickListener(
    private val activity: CommunityPageActivity,
    private val clickAction: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Inside this block, viewModel and onBackPressed resolve on the activity, since the
        // listener has neither of its own.
        with(activity) {
            when (clickAction) {
                ACTION_REFRESH -> viewModel.run {
                    // Because run is inline, this return leaves onClick itself, so a click from a
                    // non-member posts no refresh event.
                    if (!isMemberOfCommunity()) return
                    refreshEvents.postUnitEvent()
                }
                // Joining goes straight to the view model, with no membership check here.
                ACTION_JOIN -> viewModel.onCommunityJoinClickButton()
                ACTION_FINISH -> viewModel.finishEvents.postUnitEvent()
                // If communityJoin, its community or the id is null, the safe-call chain stops and
                // no share event is posted.
                ACTION_SHARE -> viewModel.run { communityJoin?.community?.id?.let { shareSelectionEvents.postEvent(it) } }
                 ACTION_CLOSE -> viewModel.run {
                    // This uses the same early return as refresh, so closing is ignored unless the
                    // user is a member.
                    if (!isMemberOfCommunity()) return
                    closeEvents.postUnitEvent()
                }
                ACTION_EDIT_DESCRIPTION -> viewModel.requestDescriptionEdit()
                // The primary and secondary description codes (1 and 13) lead to the same request,
                // so both buttons behave alike.
                ACTION_EDIT_DESCRIPTION_SECONDARY -> viewModel.requestDescriptionEdit()
                ACTION_EDIT_TITLE -> viewModel.requestTitleEdit()
                // The title codes 2 and 3 likewise share one request.
                ACTION_EDIT_TITLE_SECONDARY -> viewModel.requestTitleEdit()

                ACTION_OPEN_COMPETITION_FAQ -> openLink("https://help.example/qas")
                // This branch and the chat branches below use !!, so they throw when
                // communityJoin, its community or the community's competition is missing.
                ACTION_OPEN_SETTINGS -> viewModel.run { openSettingsEvents.postEvent(communityJoin!!.community!!.id) }
                // The announcements conversation id is passed to openChat with null as the second
                // argument.
                ACTION_OPEN_COMMUNITY_ANNOUNCEMENTS_CHAT ->
                    viewModel.run { openChat(communityJoin!!.community!!.announcementsConvId, null) }
                ACTION_SUBMIT_CONTRIBUTION ->
                    viewModel.run {
                        // The community id and its competition id are packed into one
                        // CommunityCompetitionsId, and the leaderboard branch builds the same
                        // pair.
                        submitContributionEvents.postEvent(
                            CommunityPageViewModel.CommunityCompetitionsId(
                                communityJoin?.community?.id!!,
                                communityJoin?.community?.competitionId!!
                            )
                        )
                    }
                ACTION_OPEN_LEADERBOARD ->
                    viewModel.run {
                        openLeaderboardEvents.postEvent(
                            CommunityPageViewModel.CommunityCompetitionsId(
                                communityJoin?.community?.id!!,
                                communityJoin?.community?.competitionId!!
                            )
                        )
                    }
                else -> onBackPressed()
            }
        }
    }

    /**
     * Each value is the previous one plus 1, so the range is 0 to 14. Inserting a constant shifts
     * every value after it. ACTION_BACK is 14 and has no branch in onClick, so it takes the
     * back action.
     */
    companion object {
        // Any other value falls back to the back action
        const val ACTION_JOIN = 0
        /**
         * As an example of the numbering, ACTION_EDIT_TITLE is 2, ACTION_FINISH is 4 and
         * ACTION_REFRESH is 11.
         */
        const val ACTION_EDIT_DESCRIPTION = ACTION_JOIN + 1
        const val ACTION_EDIT_TITLE = ACTION_EDIT_DESCRIPTION + 1
        const val ACTION_EDIT_TITLE_SECONDARY = ACTION_EDIT_TITLE + 1
        const val ACTION_FINISH = ACTION_EDIT_TITLE_SECONDARY + 1
        const val ACTION_OPEN_COMMUNITY_ANNOUNCEMENTS_CHAT = ACTION_FINISH + 1
        const val ACTION_SHARE = ACTION_OPEN_COMMUNITY_ANNOUNCEMENTS_CHAT + 1
        const val ACTION_SUBMIT_CONTRIBUTION = ACTION_SHARE + 1
        const val ACTION_OPEN_LEADERBOARD = ACTION_SUBMIT_CONTRIBUTION + 1
        const val ACTION_OPEN_COMPETITION_FAQ = ACTION_OPEN_LEADERBOARD + 1
        const val ACTION_OPEN_SETTINGS = ACTION_OPEN_COMPETITION_FAQ + 1
        const val ACTION_REFRESH = ACTION_OPEN_SETTINGS + 1
        const val ACTION_CLOSE = ACTION_REFRESH + 1
        /**
         * The secondary description code is 13, far from its primary at 1, so the codes are not
         * grouped by feature.
         */
        const val ACTION_EDIT_DESCRIPTION_SECONDARY = ACTION_CLOSE + 1
        const val ACTION_BACK = ACTION_EDIT_DESCRIPTION_SECONDARY + 1

    }
}
