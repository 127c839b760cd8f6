/*
 * Acts as a Flow of chat lists. Each collect call collects the source flow once and maps every
 * list through a ChatsWithUserFlowCollector into the caller's collector.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat

class ChatsWithUserFlowMapper(
    private val flow: Flow<List<ChatFullDataDbJoin>>,
    private val repository: Repository
) : Flow<List<Chat>> {

    override suspend fun collect(collector: FlowCollector<List<Chat>>) {
        flow.collect(ChatsWithUserFlowCollector(collector, repository))
    }
}
