/*
 * Marks the given event handled, then posts a unit event to the view model's finishEvents.
 */
package se.elvivel.android.ui.community.page

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postUnitEvent

internal class FinishEventAction(private val event: Event<*>, val activity: CommunityPageActivity) : () -> Unit {
    override fun invoke() {
        // The flag is set before the post.
        event.hasBeenHandled = true
        activity.viewModel.finishEvents.postUnitEvent()
    }
}
