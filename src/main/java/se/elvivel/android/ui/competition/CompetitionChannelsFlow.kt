/*
 * Presents a flow of competitor channel joins as a flow of competition items: each collection
 * collects the upstream through a CompetitionItemCollector, which maps every emitted list before
 * passing it on.
 */
package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.ui.community.page.CompetitionItem

class CompetitionChannelsFlow(
    private val upstream: Flow<List<ChannelCompetitorDataDbJoin>>
) : Flow<List<CompetitionItem>> {

    override suspend fun collect(collector: FlowCollector<List<CompetitionItem>>) {
        upstream.collect(
            CompetitionItemCollector(
                    collector
            )
        )
    }
}
