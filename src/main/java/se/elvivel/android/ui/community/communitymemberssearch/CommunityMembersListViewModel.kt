/*
 * Turns search-bar text into member search results and keeps a placeholder state that matches each
 * outcome. Text is deduplicated and debounced, and a query is sent to the repository only when it
 * is longer than one character after trimming. Each outcome sets the placeholder: too short, no
 * members, failure, or members found, which clears it. The activity must assign communityId before
 * collecting the search flow.
 */
package se.elvivel.android.ui.community.communitymemberssearch

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import se.elvivel.android.R
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity
import se.elvivel.librarynetwork.api.ResultApi

class CommunityMembersListViewModel(private val repository: CommunityRepository) : ViewModel() {
    val placeholderData = MutableLiveData<PlaceholderData?>()
    /**
     * This holds a pending request to open a member's permission screen, and the activity clears
     * it after acting on it.
     */
    val openPermissionData =  MutableLiveData<CommunityMemberPermissionActivity.OpenCommunityPermissionData>()
    lateinit var communityId: String

    data class PlaceholderData(@StringRes val title: Int, @StringRes val description: Int, @DrawableRes val image: Int)

    /**
     * Repeated identical text is dropped, and only text left unchanged for 400 ms passes on.
     * mapLatest cancels a search still running when newer text arrives. For example, " a " trims
     * to "a" with length 1, so no request is sent.
     */
    fun listenSearchInput(searchInput: Flow<String>): LiveData<List<CommunityRepository.CommunityMember>> =
        searchInput.distinctUntilChanged().debounce(400).mapLatest {
            // Queries of at most one character are not searched
            if (it.trim().length <= 1) {
                placeholderData.value = PlaceholderData(R.string.empty_search_title, R.string.empty_search_description, R.drawable.ic_empty)
                emptyList<CommunityRepository.CommunityMember>()
            } else {
                executeSearch(it)
            }
        }.asLiveData(viewModelScope.coroutineContext)

    @Suppress("UNCHECKED_CAST")
    private suspend fun executeSearch(search: String): List<CommunityRepository.CommunityMember> = when (val response = repository.searchCommunityMember(communityId, search)) {
        is ResultApi.Success<*> -> {
            val members = response.data as List<CommunityRepository.CommunityMember>
            if (members.isEmpty()) {
                placeholderData.value = PlaceholderData(R.string.community_members_list_empty, R.string.community_members_list_empty_description, R.drawable.ic_members_empty)
            } else {
                // Null tells the activity to hide the placeholder panel so the list is visible.
                placeholderData.value = null
            }
            members
        }
        else -> {
            placeholderData.value = PlaceholderData(R.string.community_members_list_failed, R.string.community_members_list_failed_description, R.drawable.ic_members_empty)
            listOf()
        }
    }
}
