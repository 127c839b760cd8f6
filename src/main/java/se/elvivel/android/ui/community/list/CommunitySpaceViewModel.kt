/*
 * Backs the community space screen by exposing repository flows of grouped and promoted
 * communities, the user's stored interests as selectable items, and one-shot events for opening a
 * space or a search. Loading sets isLoading around the repository refresh and reports network
 * errors as a string resource id. A ticker started by the first startTimer call posts tickCount
 * every five seconds.
 */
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
import se.mitarix.utils.livedata.postEvent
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

    /**
     * Holds a string resource id, not text; only loadCommunityList sets it.
     */
    val errorMessage = MutableLiveData<Int>()
    val isLoading = MutableLiveData<Boolean>()
    /** True while the interests are being loaded; the screen shows a modal dialog meanwhile. */
    val interests = MutableLiveData<Boolean>()
    val communityCreationEvent = MutableEventUnitLiveData()

    val spaces = MutableLiveData<Map<CommunitySpaceType, List<CommunityEntity>>>()
    val openSpaceEvent = MutableEventLiveData<CommunityEntity>()
    /** Carries the id of the interest whose communities the search should show. */
    val openSearchEvent = MutableEventLiveData<String>();

    fun getCommunitiesSpaceFlow(): Flow<Map<CommunitySpaceType, List<CommunityEntity>>> {
        return communityRepository.getCommunitiesSpace().map { it }
    }

    /**
     * Each stored user interest becomes an unchecked SelectableInterest, and asLiveData collects
     * the DAO flow only while the LiveData has active observers.
     */
    val communitySpaceList = repository.database.userInterestsDao().getUserInterestsFlow().map { community ->
        community.map {
            UserDataFormViewModel.SelectableInterest(
                id = it.interestId,
                name = it.interestName,
                checked = false
            )
        }
    }.asLiveData()

    /** The promoted communities, once there are any. */
    fun getPromotedCommunitiesFlow(): Flow<List<CommunityEntity>> =
        communityRepository.getPromotedCommunities()
            .filter { list -> list.isNotEmpty() }

    fun onInterestClick(space: UserDataFormViewModel.SelectableInterest) {
        openSearchEvent.postEvent(space.id)
    }

    fun logScreenView() {
        statsModule.logScreenView("community_space_screen", null)
    }

    val tickEvent = MutableEventLiveData<Int>()
    var tickCount = 0
    var tickChannel: ReceiveChannel<Unit>? = null

    // Publishes the tick count every 5 seconds until the ticker channel closes.
    fun startTimer() {
        // Because tickChannel is never reset to null, only the first call creates a ticker, and
        // later calls do nothing even after that channel has closed.
        if (tickChannel == null) {
            tickChannel = timerProvider.ticker(5000, 5000)
            viewModelScope.launch {
                // The loop ends only when the channel closes; cancelling viewModelScope on clear
                // throws out of it, so the cancel below is skipped then.
                for (tick in tickChannel!!) {
                    tickEvent.postEvent(tickCount)
                }
                tickChannel?.cancel()
            }
        }
    }

    fun checkInterests() {
        viewModelScope.launch {
            // The coroutine starts the update and moves on, without checking its outcome or
            // setting any state.
            repository.updateUserPreferencesIfEmpty()
        }
    }

    fun loadCommunityList() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setValue is allowed here without
            // switching threads.
            isLoading.setValue(true)
            val communitiesResponse = communityRepository.updateCommunitiesSpace()
            isLoading.setValue(false)
            // isLoading is already false here for every result; only a NetworkError sets a
            // message, so other failures leave errorMessage as it was.
            if (communitiesResponse is ResultApi.NetworkError) {
                errorMessage.setValue(R.string.community_connection_error)
            }
        }
    }


}
