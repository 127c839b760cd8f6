/*
 * Opens the story viewer for a profile identifier from the fragment's host activity.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.story.StoryViewerActivity

internal class StoryViewerClickHandler(
    private val fragment: BaseMessageListFragment) : (String) -> Unit {

    override fun invoke(profileIdentifier: String) {
        // Throws if the fragment is detached.
        StoryViewerActivity.start(fragment.requireActivity(), profileIdentifier, true)
    }

}
