/*
 * Maps each emitted list of stored OneSignal message entities to marketing messages, one per
 * entity in the same order. An empty list is emitted as an empty list rather than skipped.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity
import se.elvivel.android.marketing.MarketingMessage

internal class MarketingMessagesFlow(
    private val source: Flow<List<OneSignalMessageDbEntity>>,
) : Flow<List<MarketingMessage>> {
    override suspend fun collect(collector: FlowCollector<List<MarketingMessage>>) {
        source.collect { entities ->
            val messages =
                entities.map { entity ->
                    MarketingMessage.fromOneSignalEntity(entity)
                }
            collector.emit(messages)
        }
    }
}
