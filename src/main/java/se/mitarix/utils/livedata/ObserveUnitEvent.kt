/*
 * For payload-free events: calls the no-argument handler once for each unhandled event.
 */
package se.mitarix.utils.livedata

import androidx.lifecycle.LifecycleOwner

fun MutableEventUnitLiveData.observeEvent(
    owner: LifecycleOwner,
    handler: () -> Unit
) {
    this.observe(
        owner,
        EventObserver<Unit> {
            handler()
        }
    )
}
