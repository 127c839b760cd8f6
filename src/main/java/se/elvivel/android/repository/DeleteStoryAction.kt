/*
 * Deletes the story through the repository's database helper and logs the event only after that
 * deletion returns.
 */
package se.elvivel.android.repository

internal class DeleteStoryAction(
    private val repository: StoriesRepository,
    private val storyId: String
) {
    suspend operator fun invoke() {
        repository.deleteStoryFromDb(storyId)
        repository.statsModule.logEvent("story_deleted")
    }
}
