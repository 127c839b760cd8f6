/*
 * Opens the story viewer for the emitted story ID, passing true as its third argument.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.story.StoryViewerActivity

class StoryViewerEventObserver(private val activity: ChatViewActivity):(String)->Unit{
    override fun invoke(storyId: String) {
        StoryViewerActivity.start(activity, storyId, true)
    }
}
