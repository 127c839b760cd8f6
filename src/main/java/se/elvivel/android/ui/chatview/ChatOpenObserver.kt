/*
 * Opens another chat view for each emitted chat ID, started from the current chat screen.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID

internal class ChatOpenObserver(private val activity: ChatViewActivity):(ChatID)->Unit{
    override fun invoke(chatId: ChatID) {
        ChatViewActivity.startWithOptions(activity, chatId)
    }
}
