/*
 * Wraps a status flow so each collection feeds the upstream through a WebSocketStatusCollector,
 * passing every value unchanged to the caller's collector.
 */
package se.elvivel.android.ui.inbox

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.communication.WssStatus

internal class WebSocketStatusFlow(private val upstream: Flow<WssStatus>) : Flow<WssStatus> {
    override suspend fun collect(collector: FlowCollector<WssStatus>) {
        upstream.collect(WebSocketStatusCollector(collector))
    }
}
