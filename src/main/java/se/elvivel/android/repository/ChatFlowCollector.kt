/*
 * A nullable form of the chat mapping. A null row goes downstream as null, and a non-null row
 * becomes a Chat built without any local persisted data.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder

internal class ChatFlowCollector(
    private val downstream: FlowCollector<Chat?>,
    private val repository: Repository,
) : FlowCollector<ChatFullDataDbJoin?> {
    override suspend fun emit(value: ChatFullDataDbJoin?) {
        val data = value?.let {
            Chat(
                ChatBuilder.fromFullDataJoin(
                    it,
                    null,
                    repository.currentUser.userId,
                )
            )
        }

        // Null is forwarded rather than dropped, so downstream gets one value for every upstream
        // emission.
        downstream.emit(data)
    }
}
