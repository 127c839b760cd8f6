/*
 * On each collect, it collects its source database flow and sends every emitted list through an
 * InboxChatsMappedCollector that wraps the caller's collector, so the mapping runs separately for
 * each collector.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.domain.chatheader.ChatHeader

class InboxChatsMappedFlow constructor(private val source: Flow<List<ChatAndLastMessageDbJoin>>, private val repository: HybridMessagingRepository):
    Flow<List<ChatHeader>> {
    override suspend fun collect(collector: FlowCollector<List<ChatHeader>>) {
        source.collect(
            InboxChatsMappedCollector(
                collector,
                repository
            )
        )
    }

}
