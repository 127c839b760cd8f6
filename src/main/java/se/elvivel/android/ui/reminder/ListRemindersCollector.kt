package se.elvivel.android.ui.reminder

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.Repository

class ListRemindersCollector(
    private val _collector: FlowCollector<List<Repository.MessageAndChatData>>,
    private val _viewModel: RemindersViewModel
) : FlowCollector<List<Repository.MessageAndChatData>> {
    /**
     * The empty flag and pending notice are updated before the list is forwarded downstream.
     */
    override suspend fun emit(value: List<Repository.MessageAndChatData>) {
        _viewModel.emptyState.value = value.isEmpty()
        _viewModel.sendPendingNotice()
        _collector.emit(value)
    }
}
