/*
 * Wraps a downstream collector so that each emitted community join reaches it with its community
 * replaced by the merge result.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.CommunityDbJoin

/**
 * Passes each non-null community join on with its community run through withSimulatedData.
 */
class CommunityJoinCollector(
    val collector: FlowCollector<CommunityDbJoin?>,
    val repository: CommunityRepository
) :
    FlowCollector<CommunityDbJoin?> {
    override suspend fun emit(value: CommunityDbJoin?) {
        // A null join is forwarded as null.
        collector.emit(
            value
                ?.let {
                // When mergeCommunityData returns null, the original community is kept; the other
                // three fields pass through unchanged.
                CommunityDbJoin(
                    community = repository.simulatedData.mergeCommunityData(it.community)
                        ?: it.community,
                    memberCommunityData = it.memberCommunityData,
                    channel = it.channel,
                    competitionSubmission = it.competitionSubmission
                )
            })
    }
}
