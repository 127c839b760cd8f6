/*
 * Passes a channel member update on to the downstream collector only when the open channel is a
 * competition, the update targets that channel's id and the member is the current user; every
 * other update is dropped.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.communication.modelws.WsActionChannelMember

class MemberAddedCollector(
    private val downstream: FlowCollector<WsActionChannelMember.ChannelMemberUpdate>,
    private val viewModel: ChatViewModel
) : FlowCollector<WsActionChannelMember.ChannelMemberUpdate> {
    override suspend fun emit(value: WsActionChannelMember.ChannelMemberUpdate) {
        val channelJoin = viewModel.channelJoin
        val update = value

        if (channelJoin?.channel?.isCompetition == true
            && update.channelId == viewModel.channelJoin?.channel?.channelId
            && update.channelMemberApi.userId == viewModel.chatRepository.getCurrentUser().id
        ) {
            downstream.emit(value)
        }
    }
}
