package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent

internal class MenuButtonClickedAction(private val viewModel: ChannelsInboxListViewModel) {

    suspend operator fun invoke() {
        // If no community matches communityId, nothing is posted. Otherwise the open-community-page event is
        // posted before the menu event.
        viewModel.communityRepository.mainDao.getCommunityById(viewModel.communityId)?.also {
            viewModel.openCommunityPageEvent.postEvent(it.id)
            viewModel.menuEvent.postUnitEvent()
        }
    }
}
