/*
 * Wraps a downstream collector: for each chat list it posts whether the list is non-empty to
 * actionVisible, then forwards the same list.
 */
package se.elvivel.android.ui.common.userprofile

import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.chat.Chat

class ChatsCollector(
    private val collector: FlowCollector<List<Chat>>,
    private val viewModel: UserProfileViewModel
) : FlowCollector<List<Chat>> {
    override suspend fun emit(value: List<Chat>) {
        viewModel.actionVisible.postEvent(value.isNotEmpty())
        collector.emit(value)
    }
}
