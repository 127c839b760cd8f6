/*
 * Posts a warning event saying the open channel is ready to start, formatted with the channel
 * name, for each member update it receives; nothing is passed further downstream.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.communication.modelws.WsActionChannelMember
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin

internal class MemberAddedWarningCollector(private val viewModel: ChatViewModel) : FlowCollector<WsActionChannelMember.ChannelMemberUpdate>  {
    override suspend fun emit(value: WsActionChannelMember.ChannelMemberUpdate) {
        val warningEvent = viewModel.warningEvent
        val localChannelData: ChannelMemberCommunityDbJoin? = viewModel.channelJoin
        // Requires channelJoin and its channel name to be present; a null at either point makes
        // the !! throw before any event is posted.
        val message: String = viewModel.resourceProvider.getFormattedString(
            R.string.chat_view_channel_ready_to_start,
            localChannelData?.channel?.channelName!!
        )

        warningEvent.postEvent(ChatViewModel.WarningMessage(message = message))
    }
}
