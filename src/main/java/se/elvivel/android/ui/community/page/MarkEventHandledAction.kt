/*
 * Only sets the given event's handled flag; no other action runs.
 */
package se.elvivel.android.ui.community.page

import se.mitarix.utils.livedata.Event

internal class MarkEventHandledAction(private val event: Event<*>) : () -> Unit {
    override fun invoke() {
        event.hasBeenHandled = true
    }
}
