/*
 * Collects the joined-chat flow through a ChatWithUserFlowCollector. Each mapped Chat, or null,
 * goes on to the collector given to invoke.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat

class ChatWithUserFlowMapper(
    private val flow: Flow<ChatFullDataDbJoin?>,
    private val repository: Repository
) {

    suspend operator fun invoke(collector: FlowCollector<Chat?>) {
        flow.collect(ChatWithUserFlowCollector(collector, repository))
    }
}
