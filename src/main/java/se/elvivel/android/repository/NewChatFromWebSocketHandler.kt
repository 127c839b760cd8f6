/*
 * Prepares local UI state when a chat arrives over the web socket: it refreshes shortcuts, ensures
 * a notification channel exists on API 26+, then returns the chat unchanged.
 */
package se.elvivel.android.repository

import android.os.Build
import se.elvivel.android.communication.model.ApiChat

class NewChatFromWebSocketHandler(private val repository: Repository) {
    suspend operator fun invoke(chat: ApiChat): ApiChat {
        repository.shortcutManager.updateAllShortcuts()
        val chatId = chat.id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            repository.notificationChannelProvider.getChannelForChatId(chatId, chat.name)
        }
        return chat
    }
}
