/*
 * Converts each joined chat row into a Chat and passes it to the downstream collector. A null row
 * goes on as null instead of being dropped. The current user id is read again from the repository
 * for every row.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder

class ChatWithUserFlowCollector(
    private val downstream: FlowCollector<Chat?>,
    private val repository: Repository
) : FlowCollector<ChatFullDataDbJoin?> {

    override suspend fun emit(value: ChatFullDataDbJoin?) {

        val chat = value?.let { fullDataJoin ->
            val chatBuilder = ChatBuilder.fromFullDataJoin(
                fullDataJoin,
                null,
                repository.currentUser.userId
            )
            Chat(chatBuilder)
        }

        downstream.emit(chat)

    }
}
