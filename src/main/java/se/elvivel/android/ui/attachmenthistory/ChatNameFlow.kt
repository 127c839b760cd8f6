/*
 * A cold flow that maps each emitted chat to its display name and collects the source again for
 * every collector.
 */
package se.elvivel.android.ui.attachmenthistory

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.domain.chat.Chat

class ChatNameFlow(private val source: Flow<Chat>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect {
            collector.emit(it.displayName)
        }
    }
}
