/*
 * Turns each map of members to their joined story rows into a list of StoryUserData, one per map
 * entry in the map's iteration order, with the kept rows converted by toStory.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.StoryDbJoin

class StoriesMapCollector(
	private val downstream: FlowCollector<List<StoryUserData>>,
	private val excludeExpired: Boolean
) : FlowCollector<Map<MemberEntity, List<StoryDbJoin>>> {
	override suspend fun emit(value: Map<MemberEntity, List<StoryDbJoin>>) {
		// A member stays in the list even when filtering leaves it with no stories.
		downstream.emit(value.map { (user, stories) ->
			StoryUserData(
				storyUserId = user.memberId,
				storyUsername = user.memberName,
				storyUserImageUrl = user.avatarThumbnailUrl,
				// Stories that are no longer after now are dropped only when excludeExpired is set
				userStories = stories.filter { it.story.expiresAt.isAfterNow || !excludeExpired }
					.map { it.toStory() }
			)
		})
	}
}
