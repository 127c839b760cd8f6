/*
 * Maps every member entry to StoryUserData carrying all of its stories, with no expiry filter, and
 * emits the resulting list downstream, so members with empty story lists still appear.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.StoryDbJoin

class ArchivedOwnStoriesMapCollector(
    private val collector: FlowCollector<List<StoryUserData>>
): FlowCollector<Map<MemberEntity, List<StoryDbJoin>>> {
    override suspend fun emit(value: Map<MemberEntity, List<StoryDbJoin>>) {
        val memberDatas = value.map { (key, value) ->
            StoryUserData(key.memberId, key.memberName, key.avatarThumbnailUrl, value.map { it.toStory() })
        }
       collector.emit(memberDatas)
    }

}
