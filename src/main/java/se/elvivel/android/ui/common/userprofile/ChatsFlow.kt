/*
 * Wraps a chat-list flow so each collect passes the source through ChatsCollector, updating
 * actionVisible before each list arrives.
 */
package se.elvivel.android.ui.common.userprofile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.domain.chat.Chat

class ChatsFlow(
    private val source: Flow<List<Chat>>,
    private val viewModel: UserProfileViewModel
) : Flow<List<Chat>> {

    override suspend fun collect(collector: FlowCollector<List<Chat>>) {
        source.collect(ChatsCollector(collector, viewModel))
    }
}
