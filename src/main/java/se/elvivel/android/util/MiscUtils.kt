package se.elvivel.android.util

import kotlin.math.abs
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import se.mitarix.utils.AppSP

// Mutex to keep synchronized updates to disk.  SharedPreferences synchronizes
// writes, but does not protect against multiple threads updating at the same
// time.
private val mutex = Mutex()

/**
 * Executes [block] only if at least [minInterval] seconds lie between the current time and the timestamp stored
 * in preferences under [key].
 *
 * If [force] is set, then the request is always executed.
 *
 * Before [block] runs, the current time is stored in preferences under [key].  If [block] returns false or throws,
 * the previous timestamp is restored.
 *
 * A mutex is used to guarantee that at most one call of an app instance executes [block] at a time.  This however does
 * not protect calls between multiple processes.
 */
@Suppress("UNUSED")
suspend fun timedRequest(
    sharedPrefs: AppSP, key: String, minInterval: Long, force: Boolean = false, block: suspend () -> Boolean
) {

    // Whole seconds since the epoch, so minInterval is in seconds. With prev 1000, now 1030 and
    // minInterval 60, the call is skipped.
    val now = System.currentTimeMillis() / 1000
    // A missing key reads as 0, so the first call runs.
    val prev = sharedPrefs.getLong(0L, key)

    // Short-circuit execution.  No reason to bother with a mutex unless we'll do this request.
    if (!force && abs(now - prev) < minInterval) return

    // The interval check is repeated under the lock, so callers that pass the first check together
    // run block only once per interval.
    mutex.withLock {
        val current = sharedPrefs.getLong(0L, key)
        if (!force && abs(now - current) < minInterval) return@withLock

        // Update prefs before executing block.
        sharedPrefs.putLong(now, key)

        try {
            if (!block()) {
                // If block was unsuccessful, restore prev as timestamp.
                sharedPrefs.putLong(prev, key)
            }
        } catch (e: Exception) {
            sharedPrefs.putLong(prev, key)
            throw e
        }
    }
}
