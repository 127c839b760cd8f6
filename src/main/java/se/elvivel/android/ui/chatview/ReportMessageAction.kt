package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

internal class ReportMessageAction(
    private val viewModel: MessageActionViewModel,
    private val message: Message
) {

    suspend operator fun invoke() {
        // The report is sent before the deletion. The notice is posted after both calls return,
        // whatever their results.
        viewModel.chatRepository.reportSendingUser(message)
        // Hidden for me by its server id (the server knows no local ids), and removed here.
        viewModel.messageRepository.deleteMessagesForMe(listOf(message))
        viewModel.errorMessages.value = Event(viewModel.resourceProvider.getString(R.string.delete_message_report_info))
    }
}
