/*
 * Passes each ChatViewData downstream unchanged, after handing its messages to
 * viewModel.updateMessages, so the view model is updated before collectors see the value.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository.ChatViewData

class MessagesInnerLiveDataCollector(
    private val collector: FlowCollector<ChatViewData>,
    private val viewModel: ChatViewModel,
) : FlowCollector<ChatViewData> {
    override suspend fun emit(value: ChatViewData) {
        viewModel.updateMessages(value.messages)
        collector.emit(value)
    }
}
