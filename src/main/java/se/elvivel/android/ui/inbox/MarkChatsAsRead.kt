/*
 * Marks each given header read through the repository, one after another.
 */
package se.elvivel.android.ui.inbox

import se.elvivel.android.domain.chatheader.ChatHeader

internal suspend fun InboxViewModel.markChatsAsRead(chatHeaders: List<ChatHeader>) {
    for (it in chatHeaders) {
        repository.markChatAsRead(it)
    }
}
