/*
 * Builds the message stream for an open chat or channel and pipes it into a given collector, so it
 * can serve as the transform inside a flatMap over page requests. The view model's current view
 * type picks the repository source, and the page information passed in bounds what that source
 * loads.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ChatViewModel.ChatViewType
import se.elvivel.android.ui.chatview.ChatViewModel.PageInformation

internal class ChatOpenFlatMap(
        private val viewModel: ChatViewModel
) {
    suspend operator fun invoke(
            collector: FlowCollector<Repository.ChatViewData>,
            pageInformation: PageInformation) {
        // An invalid ID is only reported, not thrown, so a flow is still built and collected.
        if (!ChatID.isValidId(viewModel.chatID)) {
            val e = RuntimeException("Invalid ChatID in getMessagesLiveData")
            ExceptionReporter.recordException(e.message, e)
        }
        val flow: Flow<Repository.ChatViewData> = when (val chatViewType = viewModel.chatViewType) {
            is ChatViewType.ChatView -> viewModel.chatRepository.getRecentMessagesFlow(viewModel.chatID, pageInformation)
            is ChatViewType.ChannelView -> viewModel.chatRepository.getRecentChannelMessages(pageInformation, chatViewType.dataChannel)
        }
        collector.emitAll(flow)
    }
}
