/*
 * Lets a nullable-Chat collector pull from a nullable row flow, mapping each value through
 * ChatFlowCollector. It suspends until the source completes.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat

internal suspend fun FlowCollector<Chat?>.mapChatOnNotNull(
    source: Flow<ChatFullDataDbJoin?>,
    repository: Repository
) {
    source.collect(
        ChatFlowCollector(
            this,
            repository,
        )
    )
}
