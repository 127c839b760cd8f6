package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.join.toMessageAndChatData
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Each emitted list of message rows as messages with their chats, in the same order.
 */
class MessageAndChatFlow(
    private val source: Flow<List<MessageChatJoin>>,
    private val currentUser: CurrentUser,
) : Flow<List<Repository.MessageAndChatData>> {
    override suspend fun collect(collector: FlowCollector<List<Repository.MessageAndChatData>>) {
        source.collect { rows -> collector.emit(rows.map { it.toMessageAndChatData(currentUser) }) }
    }
}
