/*
 * Blocks the selected user through the block repository; on success it clears initialized and sets
 * isExpired, otherwise it posts an error event.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.librarynetwork.api.ResultApi

suspend fun UserProfileViewModel.blockCurrentUser() {
    val result = blockUserRepository.blockUser(selectedUser.userId)

    if (result is ResultApi.Success) {
        initialized = false
        isExpired = true
    } else {
        errorMessage.postValue(Event(2131953208))
    }
}
