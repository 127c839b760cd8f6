/*
 * Opens the chat named in the ChatChannelData and forwards its channel data as a start option.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.inbox.InboxViewModel.ChatChannelData

internal class OpenChatFromChannelAction(
    private val activity: ChatViewActivity,
) : (ChatChannelData) -> Unit {
    override fun invoke(data: ChatChannelData) {
        ChatViewActivity.startWithOptions(activity, data.chatId, channelData = data.channelData)
    }
}
