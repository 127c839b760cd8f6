/*
 * Adapts a downstream collector of chat headers so it can receive database join rows. Each emitted
 * list is turned into headers built with no persisted local data and the repository's current
 * user, then sorted by inbox order and passed on.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.domain.chatheader.InboxOrderComparator

class InboxChatsMappedCollector constructor(private val collector: FlowCollector<List<ChatHeader>>, private val repository: HybridMessagingRepository) :
    FlowCollector<List<ChatAndLastMessageDbJoin>> {
    override suspend fun emit(value: List<ChatAndLastMessageDbJoin>) {
        collector.emit(value.map { ChatHeader(ChatHeaderBuilder(it, null, repository.currentUser)) }.sortedWith(InboxOrderComparator()))
    }

}
