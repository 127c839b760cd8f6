/*
 * Gives the reminder screen its chat data and a finish signal. chatIdReceived logs that the screen
 * was displayed, starts a repository sync in viewModelScope, and turns the repository's chat flow
 * into chatLiveData. Any emission with no chat, or with no favourite users, posts finishEvent and
 * is then dropped. Because of this, the screen never renders an empty list.
 */
package se.elvivel.android.ui.pendingreminder

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule

class PendingInvitationReminderViewModel(
    private val repository: Repository, val statsModule: StatsModule
) : ViewModel() {

    val finishEvent: MutableEventUnitLiveData = MutableEventUnitLiveData()
    /**
     * Assigned only by chatIdReceived; reading it before that call throws.
     */
    lateinit var chatLiveData: LiveData<Chat>
    fun chatIdReceived(chatId: ChatID) {
        statsModule.logEvent("chat_pending_reminder_displayed")
        viewModelScope.launch {
            repository.syncChatAndLastMessages(chatId, 1)
        }
        chatLiveData = repository.getChatFlow(chatId.value)
            .map {
                // If last of the favourites were removed the chat is not shown
                if (it == null || it.users.favoriteUsers.isEmpty()) {
                    // The observer in the activity finishes the screen; returning null lets
                    // filterNotNull drop this emission.
                    finishEvent.postUnitEvent()
                    return@map null
                }
                it
            }
            .filterNotNull()
            .asLiveData(viewModelScope.coroutineContext)
    }
}
