/*
 * Maps each OneSignal chat join row to a MarketingFakeChat. The marketing type comes from the
 * chat's tag, and the chat is built from the current user and the row.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.marketing.MarketingChatType
import se.elvivel.android.marketing.MarketingFakeChat

internal class ChatDataMarketingCollector(
    private val downstream: FlowCollector<MarketingFakeChat>,
    private val repository: Repository,
) : FlowCollector<OneSignalChatFullDbJoin> {
    override suspend fun emit(value: OneSignalChatFullDbJoin) {
        val type = MarketingChatType.fromTag(value.chat.tag)
        // Unlike the Chat mapping, this path reads no local persisted data.
        val builder = ChatBuilder(
            repository.currentUser,
            value
        )
        downstream.emit(MarketingFakeChat(type, builder))
    }
}
