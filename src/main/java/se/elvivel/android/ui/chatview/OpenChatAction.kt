/*
 * Starts the chat view for the given chat ID with default options.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID

internal class OpenChatAction(
    private val activity: ChatViewActivity,
) : (ChatID) -> Unit {
    override fun invoke(id: ChatID) {
        ChatViewActivity.startWithOptions(activity, id)
    }
}
