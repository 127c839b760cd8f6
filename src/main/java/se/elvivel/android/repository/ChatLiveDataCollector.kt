/*
 * Like the nullable chat collector, except that a non-null row is combined with the local
 * persisted data for the fixed chat ID and with the current user's ID. Null rows pass through as
 * null.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatID

internal class ChatLiveDataCollector(
    private val downstream: FlowCollector<Chat?>,
    private val repository: Repository,
    private val chatId: ChatID,
) : FlowCollector<ChatFullDataDbJoin?> {
    override suspend fun emit(value: ChatFullDataDbJoin?) {
        // Local data is fetched only when a row is present.
        val data = value?.let {
            Chat(
                ChatBuilder.fromFullDataJoin(
                    it,
                    repository.localPersistentRepository.getChatPersistentLocalData(chatId),
                    repository.currentUser.userId,
                )
            )
        }

        downstream.emit(data)
    }
}
