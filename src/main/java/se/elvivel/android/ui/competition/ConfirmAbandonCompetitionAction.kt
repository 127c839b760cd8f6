/*
 * Asks the repository to remove the loaded competitor from the competition. Failure and
 * NetworkError post the generic error text. Any other result counts as abandoned.
 */
package se.elvivel.android.ui.competition

import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.mitarix.utils.livedata.postEvent
import se.elvivel.librarynetwork.api.ResultApi

internal class ConfirmAbandonCompetitionAction(val model: CompetitionChannelInfoPageViewModel) {
    suspend fun run() {
        when (model.channelsRepository
            .leaveCompetition(model.competitionID, model.channelId, model.competitor.id))
        {
            is ResultApi.Failure, is ResultApi.NetworkError -> model.abandonErrorEvent.postEvent(model.resourceProvider.getString(R.string.main_error))
            else -> model.abandonedEvent.postUnitEvent()
        }
    }
}
