/*
 * Turns a stream of search text into a LiveData list of channel members and publishes which
 * placeholder the screen should show with it. Text passes through distinctUntilChanged, a 400 ms
 * debounce and mapLatest, which cancels an unfinished search when newer text settles. Short
 * queries return an empty list with the hint, and longer ones query the repository. channelId must
 * be set before the first search. openPermissionData carries a navigation request that the
 * activity consumes and then clears.
 */
package se.elvivel.android.ui.community.channelmemberssearch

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
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.librarynetwork.api.ResultApi

class ChannelMembersListViewModel(private val repository: ChannelsRepository): ViewModel() {

    /**
     * String and drawable resource ids for the placeholder; a null placeholderData means no
     * placeholder is shown.
     */
    data class PlaceholderData(
        @StringRes val title: Int,
        @StringRes val description: Int,
        @DrawableRes val image: Int
    )

    data class OpenChannelPermissionData(
        val memberId: String,
        val channelId: String
    )

    /**
     * Reading this before the activity assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var channelId: String

    val placeholderData = MutableLiveData<PlaceholderData?>()
    val openPermissionData = MutableLiveData<OpenChannelPermissionData>()

    /**
     * Example: typing "an" and then "ann" within 400 ms emits only "ann". Collection runs in
     * viewModelScope's context, which uses the main dispatcher, so placeholderData.value may be
     * set directly.
     */
    fun listenSearchInput(input: Flow<String>): LiveData<List<ChannelsRepository.ChannelMember>> {
        return input
            .distinctUntilChanged()
            .debounce(400)
            .mapLatest {
                // Queries of at most one character show the search hint instead of searching
                if (it.trim().length <= 1) {
                    // Example: " a " trims to "a", whose length is 1, so the hint is set and an
                    // empty list clears any earlier results.
                    placeholderData.value = PlaceholderData(
                        title = R.string.search_field_placeholder_title,
                        description = R.string.search_field_placeholder_description,
                        image = R.drawable.search_logo)
                    listOf()
                } else {
                    executeSearch(it)
                }
            }
            .asLiveData(viewModelScope.coroutineContext)
    }

    /**
     * A success with members hides the placeholder, a success with none shows the no-results
     * placeholder, and any other result shows the generic error with an empty list. The query is
     * sent untrimmed.
     */
    private suspend fun executeSearch(query: String): List<ChannelsRepository.ChannelMember> {
        return when (val result = repository.searchChannelMember(channelId, query.toString())) {
            is ResultApi.Success<*> -> {
                @Suppress("UNCHECKED_CAST")
                val members = result.data as List<ChannelsRepository.ChannelMember>
                if (members.isEmpty()) {
                    placeholderData.value =
                        PlaceholderData(title = R.string.search_no_results_title,
                            description = R.string.search_no_results_description,
                            image = R.drawable.search_empty_logo)
                } else {
                    placeholderData.value = null
                }
                members
            }
            else -> {
                placeholderData.value =
                    PlaceholderData(title = R.string.generic_error_title,
                        description = R.string.generic_error_description,
                        image = R.drawable.search_empty_logo)
                listOf()
            }
        }
    }
}
