/*
 * Wraps a downstream collector so that each favourites list first updates the view model's empty
 * flag and flushes any pending reset notice. The unchanged list is then passed on.
 */
package se.elvivel.android.ui.favorite

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository.MessageAndChatData

class FavoritesCollector(
    private val collector: FlowCollector<List<MessageAndChatData>>,
    private val viewModel: FavoriteMessagesViewModel
) : FlowCollector<List<MessageAndChatData>> {
    
    override suspend fun emit(value: List<MessageAndChatData>) {
        viewModel.emptyState.value = value.isEmpty()
        viewModel.sendPendingNotice()
        collector.emit(value)
    }

}
