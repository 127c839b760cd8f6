/*
 * Handles a story being removed from the feed by deleting it from the stories repository, then
 * cancelling its untagged notification, whose integer id is derived from the story id.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.communication.notifications.SupertextNotificationID
import se.elvivel.android.domain.api.DeleteStoryApi

internal class NotificationSynchronisationModuleRemovedFromFeed(
    private val module: NotificationSynchronisationModule,
    private val deleteStoryApi: DeleteStoryApi
) {
    suspend operator fun invoke() {
        module.storiesRepository.deleteStory(
            storyId = deleteStoryApi.storyId)
        module.notificationModule
            .notificationManager
            .cancel(null, SupertextNotificationID.forStory(deleteStoryApi.storyId).intId)
    }
}
