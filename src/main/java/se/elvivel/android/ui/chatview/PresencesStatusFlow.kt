/*
 * Wraps a presence status flow so that each collection runs the source through a new
 * PresencesStatusCollector, which updates the chat status line before passing every value on.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.PresencesModule

class PresencesStatusFlow(private val source: Flow<PresencesModule.PresenceStatus>, val viewModel: ChatViewModel) : Flow<PresencesModule.PresenceStatus> {
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<PresencesModule.PresenceStatus>) {
        source.collect(PresencesStatusCollector(collector, viewModel))
    }
}
