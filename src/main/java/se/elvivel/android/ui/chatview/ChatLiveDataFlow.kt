/*
 * Decorates a chat flow so that each collection routes every emitted chat through
 * ChatLiveDataCollector, which updates the view model first.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.domain.chat.Chat

class ChatLiveDataFlow(
    private val source: Flow<Chat?>,
    private val viewModel: ChatViewModel,
) : Flow<Chat?> {
    override suspend fun collect(collector: FlowCollector<Chat?>) {
        source.collect(ChatLiveDataCollector(collector, viewModel))
    }
}
