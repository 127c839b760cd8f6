/*
 * Opens the chat view for a chat ID from the fragment's activity; requireActivity throws if the
 * fragment is detached.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.ChatViewActivity

internal class OpenChatHandler(private val fragment: BaseMessageListFragment) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        ChatViewActivity.startWithOptions(
            fragment.requireActivity(),
            chatId
        )
    }
}
