/*
 * Handles a story archive push by saving the received story through the same batch save as added
 * stories, as a one-element list.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.domain.api.StoryApi

internal class NotificationSynchronisationModuleStoryArchived(
    private val module: NotificationSynchronisationModule,
    private val storyApi: StoryApi
) {
    suspend operator fun invoke() {
        module.storiesRepository.saveStories(
            listOf(
                storyApi
            )
        )
    }
}
