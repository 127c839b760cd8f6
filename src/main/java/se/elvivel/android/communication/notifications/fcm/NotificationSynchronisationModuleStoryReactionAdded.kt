/*
 * Records a reaction to a story from a push by passing its story id, user id and reaction directly
 * to the stories DAO, and raises no notification here.
 */
package se.elvivel.android.communication.notifications.fcm

import se.elvivel.android.communication.modelws.WsActionStoryReactionAdded

internal class NotificationSynchronisationModuleStoryReactionAdded(
    private val module: NotificationSynchronisationModule,
    private val reaction: WsActionStoryReactionAdded.StoryReactionAdded
) {
    suspend operator fun invoke() {
        module.storiesRepository.dao.addStoryReaction(
            reaction.storyId,
            reaction.userId,
            reaction.reaction
        )
    }
}
