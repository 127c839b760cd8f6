/*
 * Opens a chat from raw inbox IDs. The chat ID is wrapped into a ChatID, and the message ID is
 * passed as the message to scroll to.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.inbox.InboxViewModel.ChatMessageIds

internal class OpenChatFromMessageIdsAction(
    private val activity: ChatViewActivity,
) : (ChatMessageIds) -> Unit {
    override fun invoke(ids: ChatMessageIds) {
        val chatId = ChatID(ids.chatId)
        val messageId = ids.messageId
        ChatViewActivity.startWithOptions(activity, chatId, messageIdToScroll = messageId)
    }
}
