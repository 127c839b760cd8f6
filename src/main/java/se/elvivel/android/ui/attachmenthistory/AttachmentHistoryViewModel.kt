/*
 * Exposes a chat's display name as LiveData by mapping the repository's chat flow through
 * ChatNameFlow; asLiveData collects only while the LiveData has active observers.
 */
package se.elvivel.android.ui.attachmenthistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import se.elvivel.android.repository.AttachmentHistoryRepository

class AttachmentHistoryViewModel(private val repository: AttachmentHistoryRepository) : ViewModel() {
    /**
     * The chat's display name, updated as the chat changes.
     */
    fun getChatNameLiveData(chatId: Long): LiveData<String> = ChatNameFlow(repository.getChat(chatId)).asLiveData()
}
