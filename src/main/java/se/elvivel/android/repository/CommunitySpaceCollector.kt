package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.db.entity.join.CommunitySpaceDbJoin

/**
 * Groups community-space joins by space type and emits the communities of each type.
 */
class CommunitySpaceCollector(val collector: FlowCollector<Map<CommunitySpaceType, List<CommunityEntity>>>) :
    FlowCollector<List<CommunitySpaceDbJoin>> {
    override suspend fun emit(value: List<CommunitySpaceDbJoin>) {
        // Types with no joins get no key, an empty list emits an empty map, and each group keeps
        // upstream order.
        collector.emit(value.groupBy { it -> it.communitySpace.type }
            .mapValues { (_, v) -> v.map { it.communityEntity } })
    }
}
