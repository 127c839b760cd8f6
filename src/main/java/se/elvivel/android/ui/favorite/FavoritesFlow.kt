/*
 * A cold flow that routes its source into each collector through a FavoritesCollector. The
 * view-model side effects therefore run for every list of every collection.
 */
package se.elvivel.android.ui.favorite

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository.MessageAndChatData

class FavoritesFlow(
    private val source: Flow<List<MessageAndChatData>>,
    private val viewModel: FavoriteMessagesViewModel
) : Flow<List<MessageAndChatData>> {

    override suspend fun collect(collector: FlowCollector<List<MessageAndChatData>>) {
        source.collect(FavoritesCollector(collector, viewModel))
    }
}
