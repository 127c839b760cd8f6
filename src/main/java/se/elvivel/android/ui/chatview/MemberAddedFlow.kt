/*
 * Wraps a member update flow so that each collection routes the source's values through a new
 * MemberAddedCollector, which forwards only the current user's joins to the open competition
 * channel.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.communication.modelws.WsActionChannelMember

class MemberAddedFlow(
    private val source: Flow<WsActionChannelMember.ChannelMemberUpdate>,
    val viewModel: ChatViewModel
) : Flow<WsActionChannelMember.ChannelMemberUpdate> {
    override suspend fun collect(collector: FlowCollector<WsActionChannelMember.ChannelMemberUpdate>) {
        source.collect(MemberAddedCollector(collector, viewModel))
    }
}
