package se.elvivel.android.ui.community.page

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.CompetitionRepository

class CompetitionsListViewModel(
    channelsRepository: ChannelsRepository,
    communityRepository: CommunityRepository,
    val competitionRepository: CompetitionRepository
) : ViewModel() {
    var communityId: String? = null
    var seasonId: String? = null

    val competitionItems =
        MutableEventLiveData<List<CompetitionItem>>()
    val emptyState = MutableEventLiveData<Boolean>()
    val loadingState = MutableEventLiveData<Any>()

    fun init(communityId: String, competitionId: String) {
        // The fetch runs in viewModelScope, so it is cancelled when this ViewModel is cleared. The
        // parameters shadow the properties of the same name, and init leaves those properties
        // unchanged.
        viewModelScope.launch {
            competitionRepository.fetchCompetition(communityId, competitionId)
        }
    }
}
