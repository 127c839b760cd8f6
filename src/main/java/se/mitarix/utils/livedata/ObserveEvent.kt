/*
 * Observes Event LiveData for an owner, passing each event's content to the handler only if no
 * observer has handled it yet.
 */
package se.mitarix.utils.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<Event<T>>.observeEvent(
    owner: LifecycleOwner,
    handler: (T) -> Unit
) {
    this.observe(
        owner,
        EventObserver<T> {
            handler(it)
        }
    )
}
