package se.elvivel.android.ui.competition

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.community.page.CompetitionItem
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Holds leaderboard UI state as LiveData, plus the search query as a StateFlow.
 */
class CompetitionLeaderboardListViewModel(
    val competitionRepository: CompetitionRepository,
    val currentUser: CurrentUser,
    val resourceProvider: ResourceProvider
) : ViewModel() {

    data class ToolbarDetails(
        val title: String,
        val subtitle: String
    )

    /**
     * Only Visible carries text, the formatted description for the upload button.
     */
    sealed class UploadButton {
        object Invisible : UploadButton()
        data class Visible(val description: String) : UploadButton()
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var searchQuery: String

    /**
     * Stays 0 until a competition is selected.
     */
    var selectedCompetitionId: Int = 0
    val toolbarDetails = MutableLiveData<ToolbarDetails>()

    val channelItems = MutableLiveData<List<CompetitionItem>>()
    val uploadButton = MutableLiveData<UploadButton>()
    val isLoading = MutableLiveData<Boolean>()

    val searchQueryFlow = MutableStateFlow("")
}
