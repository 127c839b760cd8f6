package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters out any blank error String emitted
 *
 * @param sourceFlow source flow
 */
class ErrorFilterFlow(
    private val sourceFlow: Flow<String>
) : Flow<String> {

    /**
     * Every collect subscribes to sourceFlow again through a filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        sourceFlow.collect(ErrorFilterCollector(collector))
    }
}
