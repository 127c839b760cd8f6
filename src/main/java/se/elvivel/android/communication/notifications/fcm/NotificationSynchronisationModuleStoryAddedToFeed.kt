/*
 * Saves a story from a push saying it was added to the feed, wrapped as a one-element list for the
 * repository's batch save.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.domain.api.StoryApi

internal class NotificationSynchronisationModuleStoryAddedToFeed(
    private val module: NotificationSynchronisationModule,
    private val storyInFeedApi: StoryApi
) {
    suspend operator fun invoke() {
        module.storiesRepository.saveStories(
            listOf(
                storyInFeedApi
            )
        )
    }
}
