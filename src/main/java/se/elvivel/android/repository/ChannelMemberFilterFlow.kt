/*
 * Narrows a stream of possibly absent channel member joins to the non-null ones that carry a
 * channel. Each kept value passes through unchanged, and dropped values produce no emission at
 * all.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin

internal class ChannelMemberFilterFlow(
    private val source: Flow<ChannelMemberCommunityDbJoin?>,
) : Flow<ChannelMemberCommunityDbJoin> {
    override suspend fun collect(collector: FlowCollector<ChannelMemberCommunityDbJoin>) {
        source.collect {
            // Only emit members that exist and have a channel
            if (it != null && it.channel != null) {
                collector.emit(it)
            }
        }
    }
}
