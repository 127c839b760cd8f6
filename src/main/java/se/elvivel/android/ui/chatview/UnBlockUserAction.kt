/*
 * Asks the repository to unblock the chat's other user and posts a warning if the call fails with
 * a network error.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.librarynetwork.api.ResultApi

internal class UnBlockUserAction(
    private val viewModel: ChatViewModel,
    private val chat: Chat
) {
    suspend operator fun invoke() {

        // Throws if the chat has no other user.
        val result = viewModel.blockUserRepository.unblockUser(chat.otherUser!!.userId)
        // Other result types post no warning.
        if (result is ResultApi.NetworkError) {
            viewModel.warningEvent.postEvent(
                ChatViewModel.WarningMessage(
                    stringResource = R.string.failed_to_unblock_user
                )
            )
        }
    }

}
