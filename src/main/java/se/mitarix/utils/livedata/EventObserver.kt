package se.mitarix.utils.livedata

import androidx.lifecycle.Observer

open class EventObserver<T>(
    private val handler: (T) -> Unit
) : Observer<Event<T>> {

    /**
     * Null events and events already taken by any observer are dropped without calling the
     * handler.
     */
    override fun onChanged(event: Event<T>) {
        // Only proceed if the event has never been handled
        event?.getContentIfNotHandled()?.let {
            // This value hasn't been handled, so handle it
            handler(it)
        }
    }
}
