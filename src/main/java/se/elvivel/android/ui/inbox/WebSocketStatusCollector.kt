/*
 * Forwards every emitted status unchanged to the wrapped collector, suspending until it returns.
 */
package se.elvivel.android.ui.inbox

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.communication.WssStatus

internal class WebSocketStatusCollector(private val downstream: FlowCollector<WssStatus>) : FlowCollector<WssStatus> {
    override suspend fun emit(value: WssStatus) {
        downstream.emit(value)
    }
}
