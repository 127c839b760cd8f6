/*
 * Writes every story of a feed and each story's author into the local database through the
 * repository's dao. It then returns the same feed unchanged, so it can sit inside a chain of
 * suspend steps.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.domain.api.StoryFeedApi
import se.elvivel.android.domain.api.toStoryEntity

private class SyncArchivedOwnStories(
    private val repository: StoriesRepository,
): suspend (StoryFeedApi) -> StoryFeedApi {
    override suspend operator fun invoke(storyFeedApi: StoryFeedApi): StoryFeedApi {
        repository.dao.run {
            // Builds one member row per story, so an author with several stories appears several
            // times in this list.
            insertReactionsList(storyFeedApi.stories.map { storyApi ->
                MemberEntityUpdate(
                    storyApi.author.id,
                    displayName = storyApi.author.name,
                    avatarUrl = storyApi.author.avatarUrl
                )
            })
            // Authors are written before the story rows.
            insertStoriesList(storyFeedApi.stories.map { it.toStoryEntity() })
        }
        return storyFeedApi
    }

}
