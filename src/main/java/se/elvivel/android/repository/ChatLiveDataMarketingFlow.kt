/*
 * Feeds a nullable MarketingFakeChat collector from a nullable OneSignal join flow through
 * ChatLiveDataMarketingCollector. It suspends until the source flow completes or is cancelled.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.marketing.MarketingFakeChat

internal suspend fun FlowCollector<MarketingFakeChat?>.mapMarketingChatOnNotNull(
    source: Flow<OneSignalChatFullDbJoin?>,
    repository: Repository
) {
    source.collect(
        ChatLiveDataMarketingCollector(
            this,
            repository
        )
    )
}
