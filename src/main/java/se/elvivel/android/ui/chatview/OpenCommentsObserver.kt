/*
 * Opens another chat screen for the emitted chat, wrapping the raw id in ChatID and passing its
 * channel data along.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID

class OpenCommentsObserver(private val activity: ChatViewActivity) : (ChatViewModel.OpenChatData) -> Unit {
    override fun invoke(chatOpenData: ChatViewModel.OpenChatData) {
        val chatId = ChatID(chatOpenData.chatId)
        ChatViewActivity.startWithOptions(activity, chatId, channelData = chatOpenData.channelData)
    }
}
