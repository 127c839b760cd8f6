/*
 * Forwards each change to its handler and skips null values.
 */
package se.mitarix.utils.livedata

import androidx.lifecycle.Observer

class NotNullObserver<T>(
    private val handler: (T) -> Unit
) : Observer<T> {

    override fun onChanged(value: T) {
        value?.let { handler(it) }
    }
}
