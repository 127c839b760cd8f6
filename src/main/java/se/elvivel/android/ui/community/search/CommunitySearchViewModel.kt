/*
 * Backs a community search screen by combining a text query, the selected interests and a sort
 * order into search requests, then posting the results to LiveData for the view. The selected
 * interests and the sort live in StateFlows, so a change to either starts a new search once
 * listenSearchInput is collecting. The interest chips come from the local interest table, and each
 * is marked checked against the current selection. Calling init before listenSearchInput lets an
 * interest passed in be part of the first search.
 */
package se.elvivel.android.ui.community.search

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.R
import se.elvivel.android.domain.api.SearchCommunityApi
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.intro.UserDataFormViewModel
import se.elvivel.librarynetwork.api.ResultApi

class CommunitySearchViewModel(
    val communityRepository: CommunityRepository,
    val repository: Repository,
    val appPreferences: AppSP,
) : ViewModel() {
    data class SearchData(val searchQuery: String, val sort: String, val interests: List<String>)

    data class InterestsData(val interests: List<UserDataFormViewModel.SelectableInterest>, val scrollToInterest: String?)

    enum class SearchSort(
        @DrawableRes val iconRes: Int,
        val optionIndex: Int,
        @StringRes val titleRes: Int,
        val queryValue: String,
    ) {
        /**
         * optionIndex is matched against the stored preference to pick the starting sort, and
         * queryValue is what SearchData carries as the sort.
         */
        ALPHABETICALLY(R.drawable.ic_sort, 0, R.string.select_sort_alpha, "alphabetical"),
        POPULARITY(R.drawable.ic_sort_popularity, 1, R.string.select_sort_popularity, "popularity"),
    }

    var scrollToInterest: String? = null

    val events = MutableEventLiveData<Int>()
    val sortIconRes = MutableLiveData<Int>()
    val noResults = MutableLiveData<Boolean>()
    val results = MutableLiveData<List<SearchCommunityApi>>()
    val selectedInterests = MutableStateFlow<List<UserDataFormViewModel.SelectableInterest>>(emptyList())
    /**
     * The !! throws if the stored index matches no entry, so only 0 or 1 can be stored.
     */
    val sort =
        MutableStateFlow(
            SearchSort.values().find {
                it.optionIndex == appPreferences.getInt(0, "select_sort_option")
            }!!,
        )

    val interests =
        repository.database
            .userInterestsDao()
            .allInterestsFlow()
            .map { list ->
                list.map { interestEntity ->
                    val isSelected = selectedInterests.value.any { it.id == interestEntity.interestId }
                    UserDataFormViewModel.SelectableInterest(
                        id = interestEntity.interestId,
                        name = interestEntity.interestName,
                        checked = isSelected,
                    )
                }
            }.map {
                InterestsData(it, scrollToInterest)
            }.asLiveData()

    fun init(interestId: String?) {
        // An interest given by the caller starts selected, and its chip is scrolled into view.
        if (interestId != null) {
            scrollToInterest = interestId
            // Only the id is used to match a selection, so the name is left empty.
            selectedInterests.value = listOf(UserDataFormViewModel.SelectableInterest(true, interestId, ""))
        }
        // Runs without waiting, so search and interests may start before the preferences are
        // updated.
        viewModelScope.launch {
            repository.updateUserPreferencesIfEmpty()
        }
    }

    fun onInterestClick(interestId: String, checked: Boolean) {
        // Removing the id first keeps each interest in the list at most once, so checking an
        // interest that is already selected does not add it twice.
        val others = selectedInterests.value.filter { it.id != interestId }
        selectedInterests.value = if (checked) others + UserDataFormViewModel.SelectableInterest(true, interestId, "") else others
    }

    fun cancelFilterButtonClicked() {
        selectedInterests.value = emptyList()
    }

    // Searches whenever the query, the selected interests or the sort changes
    fun listenSearchInput(queryFlow: Flow<String>) {
        viewModelScope.launch {
            combine(queryFlow, selectedInterests, sort) { query, interests, sort ->
                when {
                    // For example, a query of "a" with no interests clears the list and sends no
                    // request, while "ab" or any selected interest does send one.
                    query.length >= 2 || interests.isNotEmpty() ->
                        SearchData(
                            query,
                            sort.queryValue,
                            interests.map { it.id },
                        )
                    else -> {
                        noResults.setValue(false)
                        results.setValue(emptyList())
                        null
                    }
                }
            }.filterNotNull()
                .mapLatest {
                    communityRepository.getSearchCommunityFlow(it)
                }.collectLatest { result ->
                    if (result is ResultApi.Success<*>) {
                        @Suppress("UNCHECKED_CAST")
                        val value = result.data as List<SearchCommunityApi>

                        // A successful but empty answer shows the no-results state.
                        if (value.isNotEmpty()) noResults.setValue(false) else noResults.setValue(true)
                        results.setValue(value)
                    } else {
                        // Any result that is not a success is shown the same as an empty search.
                        noResults.setValue(true)
                        results.setValue(emptyList())
                    }
                }
        }
    }
}
