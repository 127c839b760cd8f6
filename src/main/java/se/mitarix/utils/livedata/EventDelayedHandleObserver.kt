/*
 * Passes the whole unhandled Event to its handler without marking it handled, so the handler
 * decides whether to consume it.
 */
package se.mitarix.utils.livedata

import androidx.lifecycle.Observer

class EventDelayedHandleObserver<T>(
    private val handler: (Event<T>) -> Unit
) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>) {
        if (event.hasBeenHandled.not())
            handler(event)
    }
}
