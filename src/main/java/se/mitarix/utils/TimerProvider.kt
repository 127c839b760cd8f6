package se.mitarix.utils

import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Hands out tick channels, so that tests can supply their own timer.
 */
class TimerProvider {
    /**
     * A channel that yields Unit every delayMillis, the first after initialDelayMillis.
     */
    @OptIn(ObsoleteCoroutinesApi::class)
    fun ticker(delayMillis: Long = 1000, initialDelayMillis: Long = 0): ReceiveChannel<Unit> =
        kotlinx.coroutines.channels.ticker(delayMillis, initialDelayMillis)
}
