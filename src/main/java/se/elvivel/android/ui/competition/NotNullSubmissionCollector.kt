/*
 * Intercepts each competition submission value on its way downstream. For a non-null value it sets
 * the toolbar title from the active stage and the subtitle from the competition name, then picks
 * the upload button from the current user's own submissions; a user with no entry gets the
 * invisible button. A null value skips both updates but is still forwarded.
 */
package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.R
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin

internal class NotNullSubmissionCollector(
    private val downstream: FlowCollector<CompetitionSubmissionDbJoin?>,
    private val viewModel: CompetitionLeaderboardListViewModel
) :
    FlowCollector<CompetitionSubmissionDbJoin?> {

    override suspend fun emit(value: CompetitionSubmissionDbJoin?) {
        value?.let {
            viewModel.toolbarDetails.value = CompetitionLeaderboardListViewModel.ToolbarDetails(
                title = viewModel.resourceProvider.getFormattedString(
                    R.string.competition_leaderboard_subtitle_with_number,
                    it.competition.activeStage
                ),
                subtitle = it.competition.name
            )

            // Upload is offered when the previous stage's submission passed and the active stage has none yet.
            val isUploadButtonVisible = it.findByMemberId(
                viewModel.currentUser.userIdSt3
            )?.let { competitionSubmission ->
                val stageOfInterest = it.competition.activeStage
                // coerceAtLeast(1) keeps the lookup at stage 1 or above: active stage 3 looks for
                // stage 2, while active stages 1 and 0 both look for stage 1.
                val stagePreviousWinnerImage = competitionSubmission.submissionsEntities.find {
                    it.stage == (stageOfInterest - 1).coerceAtLeast(1)
                }

                // Stage 1 or below needs no earlier pass; otherwise a missing previous-stage
                // submission counts as not passed.
                val alreadyVotedToPreviousWinner = stageOfInterest <= 1 ||
                    stagePreviousWinnerImage?.status == SubmissionStatus.PASSED

                // Compares the submission count, not stage numbers: at active stage 2, one
                // submission still allows upload, and two do not.
                val noStageYetSubmissions =
                    competitionSubmission.submissionsEntities.size < stageOfInterest

                if (alreadyVotedToPreviousWinner && noStageYetSubmissions) {
                    CompetitionLeaderboardListViewModel.UploadButton.Visible(
                        description = viewModel.resourceProvider.getFormattedString(
                            R.string.competition_leaderboard_upload_button_description_with_subscript,
                            stageOfInterest
                        )
                    )
                } else {
                    CompetitionLeaderboardListViewModel.UploadButton.Invisible
                }
            } ?: CompetitionLeaderboardListViewModel.UploadButton.Invisible

            viewModel.uploadButton.value = isUploadButtonVisible
        }

        downstream.emit(value)
    }
}
