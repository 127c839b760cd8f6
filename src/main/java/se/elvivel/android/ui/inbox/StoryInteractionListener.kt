/*
 * Callbacks from the story row, for taps on the add-story entry and on a user's story.
 */
package se.elvivel.android.ui.inbox

import se.elvivel.android.repository.StoryUserData

interface StoryInteractionListener {
    fun onAddStoryClicked()
    fun onStoryClicked(storyUserData: StoryUserData)
}
