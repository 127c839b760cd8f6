/*
 * Returns the unread status of the chat whose ID was given at construction, fetched from the
 * repository for that ID.
 */
package se.elvivel.android.repository

import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.communication.notifications.data.UnreadStatus
import se.elvivel.android.domain.chat.ChatID

class ChatUnreadStatusFetcher(private val repository: Repository, private val chatId: ChatID) {
    suspend operator fun invoke(chat: ApiChat): UnreadStatus {
        return repository.getUnreadStatusChat(chatId.value)
    }
}
