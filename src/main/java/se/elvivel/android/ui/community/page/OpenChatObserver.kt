/*
 * Opens the chat screen for chat data emitted by the view model. The raw chat id is wrapped in a
 * ChatID, and the channel data is passed to ChatViewActivity as it arrives.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.chatview.ChatViewModel

internal class OpenChatObserver(private val activity: CommunityPageActivity) : (ChatViewModel.OpenChatData) -> Unit {
    override fun invoke(chatData: ChatViewModel.OpenChatData) {
        ChatViewActivity.startWithOptions(
            activity = activity,
            chatId = ChatID(chatData.chatId),
            channelData = chatData.channelData
        )
    }
}
