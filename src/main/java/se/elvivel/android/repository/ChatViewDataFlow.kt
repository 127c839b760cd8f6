/*
 * Adapts a stream of marketing message lists into chat view data for one fixed chat. Every emitted
 * list becomes a fresh ChatViewData holding that chat and the messages wrapped in ListMessages,
 * with the quoted message and channel member left null.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.marketing.MarketingMessage

internal class ChatViewDataFlow(
    private val source: Flow<List<MarketingMessage>>,
    private val chat: Chat,
) : Flow<Repository.ChatViewData> {
    override suspend fun collect(collector: FlowCollector<Repository.ChatViewData>) {
        source.collect { messages ->
            collector.emit(
                Repository.ChatViewData(
                    chat,
                    ListMessages.fromList(messages),
                    null,
                    null,
                ),
            )
        }
    }
}
