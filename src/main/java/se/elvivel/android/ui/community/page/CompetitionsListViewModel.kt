package se.elvivel.android.ui.community.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import se.elvivel.android.db.entity.ChannelEntity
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

    /** Carries a string resource id to show as a toast. */
    val messageEvent =
        MutableEventLiveData<Int>()
    val emptyState = MutableEventLiveData<Boolean>()
    val openChatEvent = MutableEventLiveData<ChannelEntity>()

    fun init(communityId: String, competitionId: String) {
        this.communityId = communityId
        this.seasonId = competitionId
        // The fetch runs in viewModelScope, so it is cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            competitionRepository.updateCompetitors(competitionId, null)
        }
    }

    /** The competitors' channels of the competition as items, as they change. */
    fun getCompetitionChannels(): LiveData<List<CompetitionItem>> =
        competitionRepository.observeCompetitorChannels(seasonId!!).toItemFlow(this).asLiveData()
}
