/*
 * Resends the selected user's pending invitation for the given chat and reports the result through
 * errorMessage.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarynetwork.api.ResultApi

internal class ReInviteClickAction(
    private val viewModel: UserProfileViewModel,
    private val chatId: ChatID,
) {
    suspend operator fun invoke() {
        // The success text also goes through errorMessage. Any other result type, such as
        // SuccessEmpty, shows nothing.
        when (viewModel.repository.resendPendingUserInvitation(viewModel.selectedUser.userId, chatId)) {
            is ResultApi.Success -> viewModel.errorMessage.value = Event(R.string.user_profile_pending_reinvite_success)
            is ResultApi.Failure, is ResultApi.NetworkError -> viewModel.errorMessage.value = Event(R.string.something_went_wrong)
            else -> {}
        }
    }
}
