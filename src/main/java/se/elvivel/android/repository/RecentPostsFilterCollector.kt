package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChannelCommunityDataDbJoin

/**
 * Filters any ChannelCommunityDataDbJoin.
 *   When "community" is present, we notify the downstream collector.
 *   When "community" is missing, we ignore this event.
 */
class RecentPostsFilterCollector(private val downstream: FlowCollector<ChannelCommunityDataDbJoin>) :
    FlowCollector<ChannelCommunityDataDbJoin> {
    /**
     * Suspends until the downstream finishes, so backpressure passes through; dropped values are
     * never seen downstream.
     */
    override suspend fun emit(value: ChannelCommunityDataDbJoin) {
        if (value.community != null) {
            downstream.emit(value)
        }
    }
}
