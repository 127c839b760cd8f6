/*
 * Votes on the latest submission's stage and competitor. A success with a next vote timeout posts
 * timer dialog data with the competitor name, and a success without one posts nothing. Any other
 * result posts the generic error.
 */
package se.elvivel.android.ui.competition

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.util.views.VoteTimerImageDialog
import se.elvivel.librarynetwork.api.ResultApi

internal class VoteButtonClickAction(private val model: CompetitionChannelInfoPageViewModel) {
    suspend fun run() {
        val competitionID = model.competitionID
        val entity = model.lastSubmissionEntity
        val result= model.competitionRepository
            .voteCompetition(competitionID, model.channelId, entity.stage, entity.competitorId)
        if (result is ResultApi.Success) {
            result.data.myVote.nextVoteTimeout
                ?.let {
                    model.voteDialogEvent.postEvent(VoteTimerImageDialog.VoteDialogData(it, model.competitor.name))
                }
        } else {
            val errorMessage = model.resourceProvider.getString(R.string.main_error)
            model.voteErrorEvent.postValue(Event(errorMessage))
        }
    }
}
