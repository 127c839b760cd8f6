/*
 * Wraps a ChatViewData flow so each collection goes through MessagesInnerLiveDataCollector; each
 * collect call creates a new collector and collects the source again.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository.ChatViewData

class MessagesInnerLiveDataFlow(
    private val source: Flow<ChatViewData>,
    private val viewModel: ChatViewModel,
) : Flow<ChatViewData> {
    override suspend fun collect(collector: FlowCollector<ChatViewData>) {
        source.collect(MessagesInnerLiveDataCollector(collector, viewModel))
    }
}
