/*
 * Exposes community-space joins grouped by space type as a flow that hands each collection to the
 * upstream flow.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.db.entity.join.CommunitySpaceDbJoin

/**
 * Maps a flow of community-space joins to communities grouped by space type.
 */
class CommunitySpaceFlow(private val upstream: Flow<List<CommunitySpaceDbJoin>>) :
    Flow<Map<CommunitySpaceType, List<CommunityEntity>>> {
    override suspend fun collect(collector: FlowCollector<Map<CommunitySpaceType, List<CommunityEntity>>>) {
        // Each upstream list is regrouped through CommunitySpaceCollector, and space types with no
        // joins are absent from the map.
        return upstream.collect(
            CommunitySpaceCollector(
                collector
            )
        )
    }
}
