package se.elvivel.android.repository

import kotlin.math.abs
import kotlinx.coroutines.sync.Mutex
import org.joda.time.DateTime
import kotlinx.coroutines.sync.withLock
import se.mitarix.utils.AppSP
import se.elvivel.android.app.LastWsPing

class TimeProvider(
    private val lastWsPing: LastWsPing,
    private val appPreferences: AppSP
) {
    // One timed request runs at a time, so two callers cannot both pass the interval check.
    private val mutex = Mutex()

    /** Milliseconds the server clock is ahead of this device, from the last websocket ping. */
    val serverTimeOffset: Long get() = lastWsPing.ping.serverDeltaTime

    /** The server's time now. */
    fun now(): DateTime = DateTime(System.currentTimeMillis() + serverTimeOffset)

    suspend fun timedRequest(
        tag: String,
        intervalSec: Long,
        forceRequest: Boolean,
        block: suspend () -> Boolean
    ) {
        // Converted to seconds to match intervalSec and the stored timestamps.
        val currentTime = System.currentTimeMillis() / 1000
        val lastRequest = appPreferences.getLong(0, tag)

        // abs makes a clock set backwards also throttle. forceRequest skips the interval check.
        if (!forceRequest && abs(currentTime - lastRequest) < intervalSec) {
            return
        } else {
            mutex.withLock {
                // Checked again under the lock, so a caller that passed the check above while
                // another ran block returns here.
                if (!forceRequest && abs(currentTime - appPreferences.getLong(0, tag)) < intervalSec) return
                // The timestamp is stored before block runs and restored if block returns false or
                // throws, so only successful runs start the interval.
                appPreferences.putLong(currentTime, tag)
                try {
                    if (!block()) {
                        appPreferences.putLong(lastRequest, tag)
                    }
                } catch (e: Exception) {
                    appPreferences.putLong(lastRequest, tag)
                    throw e
                }
            }
        }
    }
}
