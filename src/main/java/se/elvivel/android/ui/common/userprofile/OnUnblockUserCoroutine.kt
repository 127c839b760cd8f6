/*
 * Unblocks the selected user through the block repository. On success it resets the initialized
 * and isExpired flags, then runs the optional callback.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.librarynetwork.api.ResultApi

class OnUnblockUserCoroutine(
    private val viewModel: UserProfileViewModel,
    private val onSuccess: (() -> Unit)?,
) {
    suspend operator fun invoke(
    ) {
        val response = viewModel.blockUserRepository
            .unblockUser(viewModel.selectedUser.userId)
        // A payload-carrying Success and the SuccessEmpty object both count as success. Any other
        // result posts the unblock error message.
        if (response is ResultApi.Success || response == ResultApi.SuccessEmpty) {
            viewModel.initialized = true
            viewModel.isExpired = false
            onSuccess?.invoke()
        } else {
            viewModel.errorMessage.value = Event(R.string.profile_unblock_error_message)
        }
    }
}
