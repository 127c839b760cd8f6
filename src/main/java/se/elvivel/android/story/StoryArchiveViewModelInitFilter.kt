/*
 * Passes on each upstream list unless it is empty, so collectors downstream never receive an empty
 * list.
 */
package se.elvivel.android.story

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.StoryUserData

class StoryArchiveViewModelInitFilter(val upstream: Flow<List<StoryUserData>>) :
    Flow<List<StoryUserData>> {
    override suspend fun collect(collector: FlowCollector<List<StoryUserData>>) {
        upstream.collect { upstreamItems ->
            if (upstreamItems.isNotEmpty()) {
                collector.emit(upstreamItems)
            }
        }
    }
}
