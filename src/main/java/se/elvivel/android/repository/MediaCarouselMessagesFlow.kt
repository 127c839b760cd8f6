/*
 * Adapts a flow of MessageChatJoin lists into MessageAndChatData lists. It converts each list with
 * the repository's currentUser every time the source emits. Each collect starts a new collection
 * of the source.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.join.toMessageAndChatData

class MediaCarouselMessagesFlow(
    private val source: Flow<List<MessageChatJoin>>,
    private val repository: MediaAttachmentRepository,
) : Flow<List<Repository.MessageAndChatData>> {

    override suspend fun collect(collector: FlowCollector<List<Repository.MessageAndChatData>>) {
        source.collect {
            collector.emit(it.map { entity -> entity.toMessageAndChatData(repository.currentUser) })
        }
    }
}
