/*
 * Action for going forward: past the selected user's last story it moves to the next user, or
 * closes the viewer when none remains; otherwise it asks for the next story.
 */
package se.elvivel.android.story

import se.mitarix.utils.livedata.postUnitEvent

class StoryRightClickAction(val model: StoryViewerViewModel) : () -> Unit {
    override fun invoke() {
        val nextSelectedUserId = (model.storyIndex + 1)
        if (nextSelectedUserId == model.getSelectedUser()!!.userStories.size) {
            if (!model.nextUser()) {
                model.closeEvent.postUnitEvent()
            }
        } else {
            model.nextStoryEvent.postUnitEvent()
        }
    }
}
