/*
 * Wraps a Flow so that each collect runs the upstream collection through
 * RecentPostsFilterCollector, which passes items downstream in order and drops the rest.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.ChannelCommunityDataDbJoin

class RecentPostsFilter(private val upstream: Flow<ChannelCommunityDataDbJoin>) :
    Flow<ChannelCommunityDataDbJoin> {
    override suspend fun collect(collector: FlowCollector<ChannelCommunityDataDbJoin>) {
        upstream.collect(RecentPostsFilterCollector(collector))
    }
}
