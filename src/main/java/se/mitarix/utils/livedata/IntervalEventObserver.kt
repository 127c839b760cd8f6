/*
 * An EventObserver that drops any change arriving less than 1000 ms after the last one it let
 * through, measured on the elapsed-realtime clock.
 */
package se.mitarix.utils.livedata

import android.os.SystemClock

class IntervalEventObserver<T>(handler: (T) -> Unit) : EventObserver<T>(handler) {

    private val interval: Int? = 1000
    private var lastHandledTime: Long = 0L

    override fun onChanged(event: Event<T>) {
        if (SystemClock.elapsedRealtime() - this.lastHandledTime < interval!!)
            return
        // The time is stamped before the handled check in super, so even an already-handled event
        // starts a new 1000 ms window.
        this.lastHandledTime = SystemClock.elapsedRealtime()
        super.onChanged(event)
    }
}
