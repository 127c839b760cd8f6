/*
 * Converts each upstream map of members to stories into a list of StoryUserData holding only
 * unexpired stories, and emits that list to the wrapped collector.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.StoryDbJoin

class ActiveStoriesMapCollector(
    private val collector: FlowCollector<List<StoryUserData>>
): FlowCollector<Map<MemberEntity, List<StoryDbJoin>>> {
    override suspend fun emit(value: Map<MemberEntity, List<StoryDbJoin>>) {
        // Members whose stories have all expired are dropped entirely, and the remaining members
        // keep only the stories that are still unexpired.
        val activeStoriesMap = value.filter { it.value.isNotEmpty() && it.value.any {
                storyDbJoin -> storyDbJoin.story.expiresAt.isAfterNow()
        } }.mapValues { it.value.filter { storyDbJoin -> storyDbJoin.story.expiresAt.isAfterNow() } }
        val memberDatas = activeStoriesMap.map { (key, value) ->
            StoryUserData(key.memberId, key.memberName, key.avatarThumbnailUrl, value.map { it.toStory() })
        }
        collector.emit(memberDatas)
    }
}
