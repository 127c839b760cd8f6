/*
 * Maps each list of joined chat rows to Chats, keeping the size and order of the list. It then
 * emits one list downstream for every list that arrives.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder

class ChatsWithUserFlowCollector(
    private val downstream: FlowCollector<List<Chat>>,
    private val repository: Repository
) : FlowCollector<List<ChatFullDataDbJoin>> {

    override suspend fun emit(value: List<ChatFullDataDbJoin>) {

        val chats = value.map { dbJoin ->
            val chatBuilder = ChatBuilder.fromFullDataJoin(
                dbJoin,
                null,
                repository.currentUser.userId
            )
            Chat(chatBuilder)
        }
        // An empty input list is still emitted, as an empty list.
        downstream.emit(chats)
    }
}
