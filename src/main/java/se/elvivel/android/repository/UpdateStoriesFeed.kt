/*
 * Stores a feed's authors and stories in the local database through the repository's dao and
 * returns nothing. Unlike an archived-stories sync, its story rows go through insertStoryStatsList
 * together with the current user's id.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.domain.api.StoryFeedApi
import se.elvivel.android.domain.api.toStoryEntity

private class UpdateStoriesFeed(
    private val repository: StoriesRepository,
): suspend (StoryFeedApi) -> Unit {
    override suspend operator fun invoke(storyFeedApi: StoryFeedApi) {
        repository.dao.run {
            insertReactionsList(storyFeedApi.stories.map { storyApi ->
                MemberEntityUpdate(
                    storyApi.author.id,
                    displayName = storyApi.author.name,
                    avatarUrl = storyApi.author.avatarUrl
                )
            })
            // Passes the current user's id alongside the converted story entities.
            insertStoryStatsList(
                repository.currentUser.userId,
                storyFeedApi.stories.map { it.toStoryEntity() }
            )
        }
    }
}
