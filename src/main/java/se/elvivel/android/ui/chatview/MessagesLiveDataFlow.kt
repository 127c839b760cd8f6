/*
 * Wraps a ChatViewData flow so each collection goes through MessagesLiveDataCollector, which runs
 * story loading and link parsing before values reach the caller.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository.ChatViewData

class MessagesLiveDataFlow(
    private val source: Flow<ChatViewData>,
    private val viewModel: ChatViewModel,
) : Flow<ChatViewData> {
    override suspend fun collect(collector: FlowCollector<ChatViewData>) {
        source.collect(MessagesLiveDataCollector(collector, viewModel))
    }
}
