/*
 * Turns each joined chat row into a Chat and passes it downstream. Each Chat combines the row with
 * the current user's ID and the local persisted data for the fixed chat ID.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatID

internal class ChatDataCollector(
    private val downstream: FlowCollector<Chat>,
    private val repository: Repository,
    private val chatId: ChatID,
) : FlowCollector<ChatFullDataDbJoin> {
    /**
     * Local data is fetched again for every emitted row rather than once per collector.
     */
    override suspend fun emit(value: ChatFullDataDbJoin) {
        downstream.emit(
            Chat(
                ChatBuilder.fromFullDataJoin(
                    value,
                    repository.localPersistentRepository.getChatPersistentLocalData(chatId),
                    repository.currentUser.userId,
                )
            )
        )
    }
}
