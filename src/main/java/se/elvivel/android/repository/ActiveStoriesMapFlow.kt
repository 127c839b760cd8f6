/*
 * Nothing runs until collect is called; each collection then collects upstream anew, routing every
 * emitted map through a fresh ActiveStoriesMapCollector bound to that downstream collector.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.StoryDbJoin

/** Flow<Map<MemberEntity, List<StoryDbJoin>>>を
 * @[StoryUserData]のflowに変換する
 */
class ActiveStoriesMapFlow(
    private val upstream: Flow<Map<MemberEntity, List<StoryDbJoin>>>
): Flow<List<StoryUserData>> {
    override suspend fun collect(collector: FlowCollector<List<StoryUserData>>) {
        upstream.collect(ActiveStoriesMapCollector(collector))
    }
}
