/*
 * A nullable form of the marketing mapping. Each OneSignal chat join row becomes a
 * MarketingFakeChat, typed by its chat tag and built with the current user, while null is
 * forwarded unchanged.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.marketing.MarketingChatType
import se.elvivel.android.marketing.MarketingFakeChat

internal class ChatLiveDataMarketingCollector(
    private val downstream: FlowCollector<MarketingFakeChat?>,
    private val repository: Repository,
) : FlowCollector<OneSignalChatFullDbJoin?> {
    override suspend fun emit(value: OneSignalChatFullDbJoin?) {
        val data = value?.let {
            val type = MarketingChatType.fromTag(it.chat.tag)
            MarketingFakeChat(
                type,
                ChatBuilder(
                    repository.currentUser,
                    it
                )
            )
        }

        // Emitting null keeps downstream in step with each upstream value, including the absent
        // ones.
        downstream.emit(data)
    }
}
