/*
 * Adapts a flow of member-to-stories maps into a flow of story user lists; each collect runs the
 * source through StoriesMapCollector with the excludeExpired setting.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.StoryDbJoin

class StoriesMapFlow(
	private val source: Flow<Map<MemberEntity, List<StoryDbJoin>>>,
	private val excludeExpired: Boolean
) : Flow<List<StoryUserData>> {
	override suspend fun collect(collector: FlowCollector<List<StoryUserData>>) {
		source.collect(StoriesMapCollector(collector, excludeExpired))
	}
}
