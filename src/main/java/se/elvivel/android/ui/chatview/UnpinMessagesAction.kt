package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.librarynetwork.api.ResultApi

internal class UnpinMessagesAction(
    private val messages: List<Message>,
    private val viewModel: MessageActionViewModel
) {
    suspend operator fun invoke() {
        // Grouping by chat sends one unpin request per chat, carrying all of that chat's message
        // ids.
        messages.groupBy { it.chatId }
            .forEach { (chatId, messages) ->
                val messageIds = messages.map { it.messageIds.serverId }
                when (val pinResponse = viewModel.messageRepository.unpinMessages(chatId.value, messageIds)) {
                    is ResultApi.Success -> pinResponse.data.pinData
                        .filter {
                            // Only failed entries count, and their reasons are deduplicated, so
                            // several messages rejected for one reason post one error.
                            !it.isSuccess
                        }.map { it.reason }
                        .distinct()
                        .map { reason ->
                            when (reason) {
                                "invalid_message_id",
                                "message_not_found" -> {
                                    // distinct works on reasons, not strings, so both reasons
                                    // together post this text twice.
                                    R.string.error_pin_invalid_message_id_or_not_found
                                }
                                "permission_denied" -> {
                                    R.string.error_pin_permission_denied
                                }
                                else -> {
                                    R.string.error_pin_other
                                }
                            }
                        }.forEach { messageRes ->
                            viewModel.errorMessages.postEvent(viewModel.resourceProvider.getString(messageRes))
                        }
                    is ResultApi.NetworkError, is ResultApi.Failure -> {
                        // One network error is shown per failing chat. It is set directly rather
                        // than through postEvent.
                        viewModel.errorMessages.value = Event(viewModel.resourceProvider.getString(R.string.error_network))
                    }
                    else -> {}
                }
            }
    }
}
