/*
 * Passes channel member updates from publish to collectors of memberAddedFlow, buffering up to ten
 * beyond what collectors have taken.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.MutableSharedFlow
import se.elvivel.android.communication.modelws.WsActionChannelMember

class NewChannelMemberController {
    // store consecutive emits, so they can be consumed lazily
    val memberAddedFlow = MutableSharedFlow<WsActionChannelMember.ChannelMemberUpdate>(
        extraBufferCapacity = 10
    )

    fun publish(channelMemberUpdate: WsActionChannelMember.ChannelMemberUpdate) {
        // tryEmit does not suspend, so an update is dropped if the buffer is full.
        memberAddedFlow.tryEmit(channelMemberUpdate)
    }
}
