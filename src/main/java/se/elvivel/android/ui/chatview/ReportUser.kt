/*
 * Reports the sender of a message, then, if the reporter is verified, also tries to block that
 * sender. The outcome is posted as a one-shot Event on the view model's errorMessages.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.librarynetwork.api.ResultApi

/** @suppress **/
suspend fun reportUser(
    viewModel: MessageActionViewModel,
    message: Message,
    isVerified: Boolean
) {
    // The report is sent first in every case; blocking is only attempted afterwards.
    viewModel.chatRepository.reportSendingUser(message)
    // Unverified reporters cannot block, so they only see the reported notice.
    if (!isVerified) {
        viewModel.errorMessages.value =
            Event(viewModel.resourceProvider.getString(R.string.reported_user_message))
    } else {
        when (viewModel.blockUserRepository.blockUser(message.userId)) {
            is ResultApi.Success -> {
                viewModel.errorMessages.value =
                    Event(viewModel.resourceProvider.getString(R.string.blocked_user_message))
            }
            is ResultApi.NetworkError -> {
                viewModel.errorMessages.value =
                    Event(viewModel.resourceProvider.getString(R.string.error_network_down))
            }
            else -> {
                viewModel.errorMessages.value =
                    Event(viewModel.resourceProvider.getString(R.string.reported_user_message))
            }
        }
    }
}
