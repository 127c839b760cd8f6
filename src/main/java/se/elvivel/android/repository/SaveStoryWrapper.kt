/*
 * Stores the single story inside a StoryWrapperApi through the repository, then returns that story
 * so a suspend chain can keep using it.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.StoryApi
import se.elvivel.android.domain.api.StoryWrapperApi

private class SaveStoryWrapper(
    private val repository: StoriesRepository,
): suspend (StoryWrapperApi) -> StoryApi {
    override suspend operator fun invoke(wrappedStory: StoryWrapperApi): StoryApi {
        repository.saveStories(listOf(wrappedStory.storyApi))
        return wrappedStory.storyApi
    }
}
