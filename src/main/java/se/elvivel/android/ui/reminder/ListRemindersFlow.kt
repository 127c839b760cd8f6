/*
 * Adapts a MessageAndChatFlow into a reminder-list Flow: each collect subscribes upstream through
 * a new ListRemindersCollector, which updates the view model and then forwards every list.
 */
package se.elvivel.android.ui.reminder

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.MessageAndChatFlow
import se.elvivel.android.repository.Repository

class ListRemindersFlow(
    private val upstream: MessageAndChatFlow,
    private val viewModel: RemindersViewModel
) : Flow<List<Repository.MessageAndChatData>> {
    override suspend fun collect(collector: FlowCollector<List<Repository.MessageAndChatData>>) {
        upstream.collect(ListRemindersCollector(collector, viewModel))
    }
}
