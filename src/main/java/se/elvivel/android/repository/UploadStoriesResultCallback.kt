/*
 * Scales one item's 0-100 upload progress into overall progress across all items.
 */
package se.elvivel.android.repository

import se.elvivel.android.ui.stories.create.CreateStoryViewModel

private class UploadStoriesResultCallback(
    private val index: Int,
    private val items: List<CreateStoryViewModel.SendStoryData>,
    private val callback: (Float) -> Unit,
): (Float) -> Unit {
    override operator fun invoke(progress: Float) {
        // For example, index 1 of 4 items at 50 gives (100 + 50) / 4 = 37.5.
        val overallProgress = ((100F * index) + progress) / items.size
        callback(overallProgress)
    }
}
