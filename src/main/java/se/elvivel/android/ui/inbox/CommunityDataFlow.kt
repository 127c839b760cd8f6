/*
 * Adapts an untyped flow into a Flow<CommunityEntity?> by routing each collection through
 * CommunityDataCollector, which posts header events before forwarding.
 */
package se.elvivel.android.ui.inbox

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.CommunityEntity

internal class CommunityDataFlow(
        private val flow: Flow<Any?>,
        private val viewModel: ChannelsInboxListViewModel
) : Flow<CommunityEntity?> {
    override suspend fun collect(collector: FlowCollector<CommunityEntity?>) =
            flow.collect(CommunityDataCollector(collector, viewModel))
}
