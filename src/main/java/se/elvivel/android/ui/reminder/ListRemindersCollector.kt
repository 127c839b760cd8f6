/*
 * Wraps a downstream collector so that, before each reminder list is passed on, the view model's
 * empty flag and pending notice are updated.
 */
package se.elvivel.android.ui.reminder

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository

class ListRemindersCollector(
    private val downstream: FlowCollector<List<Repository.MessageAndChatData>>,
    private val viewModel: RemindersViewModel
) : FlowCollector<List<Repository.MessageAndChatData>> {
    override suspend fun emit(value: List<Repository.MessageAndChatData>) {
        viewModel.emptyState.value = value.isEmpty()
        viewModel.sendPendingNotice()
        // The list is forwarded only after both view-model updates have run.
        downstream.emit(value)
    }
}
