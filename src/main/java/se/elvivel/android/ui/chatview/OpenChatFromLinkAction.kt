/*
 * Starts the chat view for the given chat ID with no extra options, the same call OpenChatAction
 * makes.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID

internal class OpenChatFromLinkAction(
    private val activity: ChatViewActivity,
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        ChatViewActivity.startWithOptions(activity, chatId)
    }
}
