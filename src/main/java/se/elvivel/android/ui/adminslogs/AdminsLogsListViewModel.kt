/*
 * Starts a repository sync of a community's admin logs for a chat and exposes the stored entries
 * as a flow that also updates an emptiness flag. init must run first, since the flow reads chatId.
 */
package se.elvivel.android.ui.adminslogs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository

class AdminsLogsListViewModel(
    val repository: CommunityRepository
): ViewModel() {

    val isListEmpty = MutableLiveData<Boolean>()

    lateinit var chatId: ChatID

    fun init(chatId: ChatID, communityId: String, channelId: String?) {
        this.chatId = chatId
        viewModelScope.launch {
            repository.syncAdminsLogsCommunity(chatId, communityId)
        }
    }

    fun listenActionsUpdates(): Flow<List<Repository.MessageAndChatData>> {
        return repository.listenAdminsLogs(chatId).map {
            // Assigning value directly means the flow must be collected on the main thread.
            isListEmpty.value = it.isEmpty()
            it
        }
    }
}
