/*
 * Each collect call subscribes to the upstream map flow with a fresh
 * ArchivedOwnStoriesMapCollector, so downstream receives every member's stories unfiltered, one
 * list per upstream emission.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.StoryDbJoin

/** Flow<Map<MemberEntity, List<StoryDbJoin>>>を
 * @[StoryUserData]のflowに変換する
 */
class ArchivedOwnStoriesMapFlow(
    private val upstream: Flow<Map<MemberEntity, List<StoryDbJoin>>>
): Flow<List<StoryUserData>> {
    override suspend fun collect(collector: FlowCollector<List<StoryUserData>>) {
        upstream.collect(ArchivedOwnStoriesMapCollector(collector))
    }
}
