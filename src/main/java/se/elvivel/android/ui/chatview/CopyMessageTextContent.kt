/*
 * Formats a message as share text, passing its author from the current chat's users, or null when
 * no chat is loaded.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class CopyMessageTextContent(
    private val viewModel: ChatViewModel,
) {
    operator fun invoke(message: Message): String {
        return message.formatForShare(viewModel.currentChat?.users?.getUserById(message.userId))
    }
}
