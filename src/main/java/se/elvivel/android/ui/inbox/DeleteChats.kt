package se.elvivel.android.ui.inbox

import se.elvivel.android.domain.chatheader.ChatHeader

/**
 * Only deleted chats (ChatHeader.isPinned holds is_deleted) and marketing chats (isChatType20) are removed; any other chat in the list is
 * skipped.
 */
internal suspend fun InboxViewModel.deleteChats(messages: List<ChatHeader>) {
    for (message in messages) {
        if (message.isPinned) {
            repository.deleteChatFromDatabase(message.chatId)
        } else if (message.isChatType20()) {
            repository.deleteFakeMarketingChatFromDatabase(message.chatId)
        }
    }
}
