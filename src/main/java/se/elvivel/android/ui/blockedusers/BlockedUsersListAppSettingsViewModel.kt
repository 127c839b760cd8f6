/*
 * Exposes the repository's blocked-users flow as LiveData and runs loading and unblocking as
 * coroutines in viewModelScope, so they are cancelled when the view model is cleared.
 */
package se.elvivel.android.ui.blockedusers

import se.mitarix.utils.livedata.MutableEventLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.user.User
import se.elvivel.android.repository.BlockUserRepository

class BlockedUsersListAppSettingsViewModel(
    val repository: BlockUserRepository
) : ViewModel() {

    val blockedUsers = repository.getBlockedUsersList().asLiveData(viewModelScope.coroutineContext)

    /**
     * Carries each tapped user as an event that is handled once.
     */
    val unblockEvent = MutableEventLiveData<User>()

    fun onViewCreated() {
        viewModelScope.launch {
            repository.getBlockedUsers()
        }
    }

    fun onUnblockUser(user: User) {
        viewModelScope.launch {
            repository.unblockUser(user.userId)
        }
    }
}
