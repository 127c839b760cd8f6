/*
 * Forwards each non-blank string to the wrapped collector and silently drops empty or
 * whitespace-only ones.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.FlowCollector

class ErrorFilterCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        when {
            value.isNotBlank() -> collector.emit(value)
        }
        return
    }
}
