/*
 * Backs a competition leaderboard screen. init stores the competition id and stage, starts a
 * background refresh of the competitors, and returns the competition with its submissions;
 * collecting that result is what updates toolbarDetails and uploadButton. getCompetitionChannels
 * and onUploadClicked read competitionId, so init must run first. The channel list reruns its
 * repository query whenever searchQueryFlow changes, and openChat and openContributionForm are
 * one-way signals the screen observes.
 */
package se.elvivel.android.ui.competition

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.community.page.CompetitionItem
import se.elvivel.librarycurrentuser.CurrentUser

class CompetitionLeaderboardListViewModel(
    val competitionRepository: CompetitionRepository,
    val currentUser: CurrentUser,
    val resourceProvider: ResourceProvider
) : ViewModel() {

    data class ToolbarDetails(
        val title: String,
        val subtitle: String
    )

    sealed class UploadButton {
        object Invisible : UploadButton()
        data class Visible(val description: String) : UploadButton()
    }

    lateinit var searchQuery: String

    /**
     * Stays 0 until init sets it.
     */
    var stage: Int = 0
    val toolbarDetails = MutableLiveData<ToolbarDetails>()

    /** The channel of the clicked competitor; its observer opens the chat. */
    val openChat = MutableLiveData<ChannelEntity>()
    val uploadButton = MutableLiveData<UploadButton>()
    /** The competition whose contribution form is to be opened. */
    val openContributionForm = MutableLiveData<String>()

    /**
     * Each new value cancels the running channel query in getCompetitionChannels and starts a
     * fresh one filtered by that value; the empty start value matches every channel.
     */
    val searchQueryFlow = MutableStateFlow("")

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var competitionId: String

    /**
     * Refreshes the competitors and returns the competition with its submissions; observing it keeps
     * the toolbar and upload button current.
     */
    fun init(competitionId: String, stage: Int): LiveData<CompetitionSubmissionDbJoin?> {
        this.competitionId = competitionId
        this.stage = stage
        // The refresh runs in viewModelScope, so it is cancelled when the ViewModel is cleared,
        // and the returned LiveData does not wait for it to finish.
        viewModelScope.launch {
            competitionRepository.updateCompetitors(competitionId, currentUser.userIdSt3)
        }
        return flow {
            collectCompetitionSubmissions(competitionRepository.observeCompetitionSubmissions(competitionId), this@CompetitionLeaderboardListViewModel)
        }.asLiveData()
    }

    fun onUploadClicked() {
        openContributionForm.value = competitionId
    }

    /** The competitors' channels matching the search query, as items. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getCompetitionChannels(): LiveData<List<CompetitionItem>> =
        searchQueryFlow.flatMapLatest { query ->
            competitionRepository.observeCompetitorChannels(competitionId).map { filterCompetitionChannels(it, query) }
        }.let { channels ->
            flow { channels.collect(CompetitionItemCollector(this)) }
        }.asLiveData()
}
