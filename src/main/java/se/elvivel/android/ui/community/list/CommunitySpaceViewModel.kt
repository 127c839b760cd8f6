package se.elvivel.android.ui.community.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.TimerProvider
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatview.ChatViewMessages
import se.elvivel.android.ui.intro.UserDataFormViewModel
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class CommunitySpaceViewModel(
    private val communityRepository: CommunityRepository,
    private val statsModule: StatsModule,
    user: CurrentUser,
    private val repository: Repository,
    private val timerProvider: TimerProvider,
) : ViewModel() {

    val errorMessage = MutableLiveData<Int>()
    val isLoading = MutableLiveData<Boolean>()
    val interests = MutableLiveData<List<UserDataFormViewModel.SelectableInterest>>()
    val reloadEvent = MutableEventUnitLiveData()

    val spaces = MutableLiveData<Map<CommunitySpaceType, List<CommunityEntity>>>()
    val openSpaceEvent = MutableEventLiveData<CommunityEntity>()
    val joinEvent = MutableEventLiveData<CommunityEntity>();

    fun getCommunitiesSpaceFlow(): Flow<Map<CommunitySpaceType, List<CommunityEntity>>> {
        return communityRepository.getCommunitiesSpace().map { it }
    }

    /**
     * Every interest from the DAO starts unselected, and the list is rebuilt on each emission;
     * asLiveData collects only while the LiveData has active observers.
     */
    val communitySpaceList = repository.database.userInterestsDao().getUserInterestsFlow().map { community ->
        community.map {
            UserDataFormViewModel.SelectableInterest(
                interestId = it.interestId,
                interestName = it.interestName,
                selected = false
            )
        }
    }.asLiveData()

    fun getPromotedCommunitiesFlow(communities: Flow<List<CommunityEntity>>): Flow<List<CommunityEntity>> =
        communities
            .filter { list -> list.isEmpty() }

    val tickEvent = MutableEventLiveData<Int>()
    var tickCount = 0
    var tickerChannel: ReceiveChannel<Unit>? = null

    // Publishes the tick count every 5 seconds until the ticker channel closes.
    fun startTimer() {
        // Repeated calls do nothing while a channel is set, so at most one ticker and one
        // collecting coroutine exist per view model.
        if (tickerChannel == null) {
            tickerChannel = timerProvider.ticker(5000, 5000)
            // Launched in viewModelScope, so the loop is cancelled when the view model is cleared.
            viewModelScope.launch {
                for (tick in tickerChannel!!) {
                    ChatViewMessages.postEvent(tickCount, tickEvent)
                }
                tickerChannel?.cancel()
            }
        }
    }

    fun checkInterests() {
        // Runs in viewModelScope, so the update is cancelled if the view model is cleared first.
        viewModelScope.launch {
            repository.updateUserPreferencesIfEmpty()
        }
    }

    fun loadCommunityList() {
        viewModelScope.launch {
            isLoading.j(true)
            val communitiesResponse = communityRepository.updateCommunitiesSpace()
            isLoading.j(false)
            // Only a network error shows a message; any other result leaves errorMessage
            // unchanged.
            if (communitiesResponse is ResultApi.NetworkError) {
                errorMessage.j(R.string.community_connection_error)
            }
        }
    }


}
