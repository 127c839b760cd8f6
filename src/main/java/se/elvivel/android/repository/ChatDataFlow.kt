/*
 * A Flow of Chat that wraps a Flow of joined chat rows. Each collect starts a new collection of
 * the source and sends every row through a fresh ChatDataCollector bound to this chat ID.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID

class ChatDataFlow(
    private val source: Flow<ChatFullDataDbJoin>,
    private val repository: Repository,
    private val chatId: ChatID,
) : Flow<Chat> {
    override suspend fun collect(collector: FlowCollector<Chat>) {
        source.collect(
            ChatDataCollector(
                collector,
                repository,
                chatId
            )
        )
    }
}
