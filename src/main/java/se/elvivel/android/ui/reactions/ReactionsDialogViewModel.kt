/*
 * Backs the reactions sheet by exposing the message's reaction users as LiveData and handling taps
 * on them. A removal runs in viewModelScope and reports back through two event LiveData objects
 * that the fragment turns into a dismiss or a toast: emptyEvent when no reactions remain,
 * errorMessage on a network error.
 */
package se.elvivel.android.ui.reactions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.librarynetwork.api.ResultApi

class ReactionsDialogViewModel(
    private val repository: ReactionsRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {
    val emptyEvent: MutableEventUnitLiveData = MutableEventUnitLiveData()
    val errorMessage: MutableEventLiveData<String> = MutableEventLiveData()

    /**
     * The flow is collected in viewModelScope's context, so collection ends at the latest when
     * this ViewModel is cleared.
     */
    fun getReactionUserList(messageStId: String) =
        repository.getMessageReactionsFlow(messageStId).asLiveData(viewModelScope.coroutineContext)

    // Only the current user's own reaction can be removed
    fun onReactionClick(user: ReactionsUsersListAdapter.ReactionUser) {
        // A row without a user counts as someone else, so tapping their row does
        // nothing.
        if (user.reactionData.user?.isSelf == true) {
            viewModelScope.launch {
                val result = repository.removeReaction(user.reactionData.messageStId, user.reaction)
                if (result is ResultApi.Success) {
                    // For example, removing the only reaction returns an empty list here, and the
                    // sheet closes because nobody is left to show.
                    if (result.data.reactions.isEmpty()) {
                        emptyEvent.postUnitEvent()
                    }
                } else if (result is ResultApi.NetworkError) {
                    // Other failed results post nothing, so the user gets no message for them.
                    errorMessage.postEvent(resourceProvider.getString(R.string.network_error))
                }
            }
        }
    }
}
