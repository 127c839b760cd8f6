/*
 * Opens the comments for one message by building channel data from the current view's channel id
 * and the given comment id, then posting an open-comments event with the message id.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.message.Message

class CommentButtonClickAction(
    private val viewModel: ChatViewModel,
    private val messageId: Long,
    private val commentId: String,
) {
    fun run() {
        viewModel.lastReadStatus.value = true
        // Throws if the current chat view type has no channel data.
        val channelData = Message.ChannelData(viewModel.chatViewType.getChannelData()!!.channelId, commentId)
        viewModel.openCommentsEvent.postEvent(ChatViewModel.OpenChatData(messageId, channelData))
        viewModel.lastReadStatus.value = false
    }
}
