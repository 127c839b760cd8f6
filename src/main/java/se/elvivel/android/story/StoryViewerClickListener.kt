package se.elvivel.android.story

import android.view.View
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.util.Logcat

// action 0 reacts to the story, 1 opens the comment dialog, anything else closes the viewer
class StoryViewerClickListener(val activity: StoryViewerActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                activity.viewModel.run {
                    // Without a current story there are no views to show, so the tap is ignored.
                    if (getCurrentStory() != null) {
                        showViewsEvent.postEvent(getCurrentStory()?.storyId!!)
                    }

                }
            }
            1 -> {
                activity.viewModel.also {
                    // Repeated taps while already answering do nothing, so only one comment dialog
                    // is requested.
                    if (it.viewState != StoryViewState.Answering) {
                        it.viewState = StoryViewState.Answering
                        val user = it.getSelectedUser()!!
                        val story = user.sortedStories[it.storyIndex]
                        Logcat.d("[REACTIONS] ${story.storyId} ${story.reactions}")
                        // showReaction is true only while the story has fewer than three
                        // reactions; the username falls back to an empty string.
                        it.commentEvent.postEvent(
                            StoryViewerViewModel.AddCommentDialogData(
                                showReaction = it.getCurrentStory()!!.reactions.size < 3,
                                userName = it.getSelectedUser()?.storyUsername ?: "",
                                sentEmojis = story.reactions
                            )
                        )
                        it.updateUiState()
                        // The story stays paused while the comment dialog is open.
                        it.pauseStory()
                    }
                }
            }
            else -> {
                activity.finish()
            }
        }
    }
}
