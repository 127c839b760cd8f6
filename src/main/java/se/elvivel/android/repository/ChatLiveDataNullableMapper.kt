package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID

class ChatLiveDataNullableMapper(
    private val flow: Flow<ChatFullDataDbJoin?>,
    private val repository: Repository,
    private val chatId: ChatID,
) {

    /**
     * Suspends until the source flow completes; each row passes through a ChatLiveDataCollector
     * built with chatId.
     */
    suspend operator fun invoke(collector: FlowCollector<Chat?>) {
        flow.collect(ChatLiveDataCollector(collector, repository, chatId))
    }
}
