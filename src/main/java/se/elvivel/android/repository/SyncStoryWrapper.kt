/*
 * Stores one story from a StoryWrapperApi in the local database through the repository's dao. It
 * writes the author first, then the story row, then any metadata links for that story, and returns
 * nothing.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.db.entity.StoryEntityUpdate
import se.elvivel.android.domain.api.StoryWrapperApi
import se.elvivel.android.domain.api.toStoryMetadataEntity

private class SyncStoryWrapper(
    private val repository: StoriesRepository,
): suspend (StoryWrapperApi) -> Unit {
    override suspend operator fun invoke(storyWrapper: StoryWrapperApi) {
        repository.dao.run {
            val storyApi = storyWrapper.storyApi
            insertReactionsList(listOf(
                MemberEntityUpdate(
                    storyApi.author.id,
                    displayName = storyApi.author.name,
                    avatarUrl = storyApi.author.avatarUrl
                )
            ))
            // Reactions are concatenated with no separator, so ["a", "b"] becomes "ab" and a null
            // list becomes an empty string. viewsCount stays null when there is no stats summary.
            insertStories(listOf(StoryEntityUpdate(
                storyApi.id,
                storyApi.author.id,
                type = storyApi.content.type,
                contentUrl = storyApi.content.url,
                previewUrl = storyApi.content.previewUrl,
                reactions = storyApi.reactions?.joinToString(separator = "") ?: "",
                privacy = storyApi.privacy,
                createdAt = storyApi.createdAt,
                activeTillAt = storyApi.activeTill,
                seenAt = storyApi.viewedAt,
                viewsCount = storyApi.statsSummary?.viewsCount
            )))
            // Runs only when both storyMetadataApi and its links are non-null; an empty links list
            // still calls insertMemberSettingsRows with no rows.
            storyApi.storyMetadataApi?.links?.let { links ->
                insertMemberSettingsRows(
                    links.map {
                        // Tags each link with the story's id.
                        it.toStoryMetadataEntity(storyId = storyApi.id)
                    }
                )
            }
        }
    }
}
