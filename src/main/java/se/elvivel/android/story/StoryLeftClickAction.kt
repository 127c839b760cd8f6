/*
 * Action for going back: at the first story it tries the previous user, and asks for the previous
 * story only when no previous user exists.
 */
package se.elvivel.android.story

import se.mitarix.utils.livedata.postUnitEvent

class StoryLeftClickAction(val model: StoryViewerViewModel) : () -> Unit {
    override fun invoke() {
        if (model.storyIndex == 0) {
            if (!model.previousUser()) {
                model.previousStoryEvent.postUnitEvent()
            }
        } else {
            model.previousStoryEvent.postUnitEvent()
        }
    }
}
