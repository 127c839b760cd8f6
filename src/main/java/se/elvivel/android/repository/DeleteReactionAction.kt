/*
 * Removes a reaction from a story's stored community status and saves the remaining text through
 * the dao.
 */
package se.elvivel.android.repository

internal class DeleteReactionAction(
    private val repository: StoriesRepository,
    private val storyId: String,
    private val reaction: String
) {
    suspend operator fun invoke() {
        // A null status skips both the save and the log; every occurrence is removed, so "aba"
        // minus "a" saves "b".
        repository.dao.getCommunityStatus(storyId)?.replace(reaction, "")
            ?.let {
                repository.dao.upsertChannelSettings(storyId, it)
                repository.statsModule.logEvent("story_reaction_removed")
            }
    }
}
