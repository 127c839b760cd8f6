/*
 * Votes for the latest submission of the competitor in the joined channel. On success it may post
 * a vote-timer snackbar. On any other result it posts a generic error warning.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.api.competition.VoteWrapperApi
import se.elvivel.android.util.views.VoteTimerImageDialog
import se.elvivel.librarynetwork.api.ResultApi

class LikeClickAction(private val viewModel: ChatViewModel) {
    suspend fun run() {
        // Each !! throws if the channel join, competition id, latest submission or competitor is
        // missing, so no vote is sent with partial data.
        val result = viewModel.competitionRepository.vote(
            competitionId = viewModel.channelJoin?.channel?.competitionId!!,
            submissionId = viewModel.channelJoin?.competitorSubmissions?.getLatestSubmission()?.submissionId!!,
            voteSequenceNumber = viewModel.channelJoin?.competitorSubmissions?.getLatestSubmission()?.voteNumber!!,
            competitorId = viewModel.channelJoin?.competitorSubmissions?.competitor?.id!!,
        )
        if (result is ResultApi.Success) {
            val res: VoteWrapperApi = result.data
            // Despite its name, mins holds the remaining seconds as a Long. No snackbar is posted
            // when there is no own vote or no remaining time.
            val mins: Long? = res.getMyVote()?.getRemainingSeconds()?.toLong()
            if (mins != null) {
                viewModel.snackbarEvent.postEvent(VoteTimerImageDialog.VoteDialogData(mins, viewModel.channelJoin?.competitorSubmissions!!.competitor.name))
            }
        } else {
            viewModel.warningEvent.postEvent(ChatViewModel.WarningMessage(stringResource = R.string.error_generic_failed))
        }
    }
}
