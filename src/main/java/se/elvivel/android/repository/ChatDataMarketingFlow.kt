/*
 * A Flow of MarketingFakeChat backed by a Flow of OneSignal chat join rows. Every collect runs the
 * source anew and routes each row through a fresh ChatDataMarketingCollector to the caller's
 * collector.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.marketing.MarketingFakeChat

class ChatDataMarketingFlow(
    private val source: Flow<OneSignalChatFullDbJoin>,
    private val repository: Repository,
) : Flow<MarketingFakeChat> {
    override suspend fun collect(collector: FlowCollector<MarketingFakeChat>) {
        source.collect(
            ChatDataMarketingCollector(
                collector,
                repository,
            )
        )
    }
}
