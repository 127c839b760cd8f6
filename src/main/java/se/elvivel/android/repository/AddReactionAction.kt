/*
 * Writes the reaction as the story's community status through the dao, then logs a stats event
 * once that suspending write returns.
 */
package se.elvivel.android.repository

internal class AddReactionAction(
    private val repository: StoriesRepository,
    private val storyId: String,
    private val reaction: String
) {
    suspend operator fun invoke() {
        repository.dao.updateCommunityStatus(storyId, reaction)
        repository.statsModule.logEvent("story_reaction_added")
    }
}
