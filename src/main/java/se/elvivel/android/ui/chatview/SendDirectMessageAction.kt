package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

internal class SendDirectMessageAction(
    private val viewModel: MessageActionViewModel,
    private val message: Message
) {

    suspend operator fun invoke() {
        // A null chat means a direct message is not allowed, so an error is shown. Otherwise the
        // chat id is posted on openDirectChatEvent.
        when (val chat = viewModel.chatRepository.getOneToOneChat(message.userId, message.chatId)) {
            null -> {
                viewModel.errorMessages.value =
                    Event(viewModel.resourceProvider.getString(R.string.error_direct_message_not_allowed))
            }
            else -> viewModel.openDirectChatEvent.value = Event(chat.id)
        }
    }
}
