/*
 * Sends the selected user's admin-privilege change for one chat to the repository. If the call
 * fails, it posts a try-again error and reverts the checkbox.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarynetwork.api.ResultApi

internal class AdminCheckBoxSetCoroutine(
    private val viewModel: UserProfileViewModel,
    private val chatId: ChatID,
    private val isAdmin: Boolean,
) {
    suspend fun execute() {
        val resultApi = viewModel
            .repository
            .editChatUserAdminPrivileges(
                chatId,
                viewModel.getSelectedUser(),
                isAdmin
            )

        // Any other result leaves the checkbox as the user set it.
        if (resultApi is ResultApi.Failure || resultApi is ResultApi.NetworkError)
        {
            viewModel.errorMessage.setValue(
                Event(R.string.generic_error_try_again)
            )

            // The checkbox goes back to the state before the click, since the server did not apply
            // the change.
            viewModel.isAdminChecked.setValue(!isAdmin)
        }
    }
}
