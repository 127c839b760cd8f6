/*
 * Backs the pinned messages screen for one chat. onCreated stores the chat and, on first creation
 * only, asks the repository to refresh its pinned messages. getPinnedMessagesLiveData wraps the
 * repository's message flow, so each emitted list first updates emptyState and the pending notice
 * and then reaches the LiveData observer. showInstructions picks the instruction text by chat
 * type.
 */
package se.elvivel.android.ui.pinmessages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.favorite.BaseMessageListViewModel

class PinnedMessagesViewModel (
    sp: AppSP,
    featureGate: FeatureGate,
    repository: Repository,
    actionModeFactory: ActionMenuChatFactory
) : BaseMessageListViewModel(sp, featureGate, repository, actionModeFactory) {

    /**
     * Set by onCreated; reading it earlier, as showInstructions does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chat: Chat

    val instructionsLiveData = MutableLiveData<Event<Int>>()

    fun showInstructions() {
        // Chats of type 1 get the group instruction text, and all other types get the general one.
        this.showInstructionsEvent.value = Event(
            InstructionsData(
                if (chat.type == 1) R.string.pinned_messages_group_instruction else R.string.pinned_messages_instruction
            )
        )
    }

    fun onCreated(chat: Chat, isFirstCreation: Boolean) {
        this.chat = chat
        // Fetched once per screen, not again on a recreation. The job runs in viewModelScope, so
        // it is cancelled when the view model is cleared.
        if (isFirstCreation) {
            viewModelScope.launch {
                repository.updatePinnedMessages(chat.id.value)
            }
        }
    }

    /**
     * asLiveData collects the wrapped flow while the LiveData is observed.
     */
    fun getPinnedMessagesLiveData(chatId: Long) =
        PinnedMessagesFlow(repository.getMessageAndChatFlow(chatId), this).asLiveData()

    // Updates the empty state and pending notice before passing each list on
    class PinnedMessagesCollector(private val collector: FlowCollector<List<Repository.MessageAndChatData>>, private val pinnedViewModel: PinnedMessagesViewModel) :
        FlowCollector<List<Repository.MessageAndChatData>> {
        override suspend fun emit(value: List<Repository.MessageAndChatData>) {
            // Uses postValue because emit may run off the main thread. The order is the empty
            // state, then the notice, then the list itself.
            pinnedViewModel.emptyState.postValue(value.isEmpty())
            pinnedViewModel.sendPendingNotice()
            collector.emit(value)
        }
    }

    class PinnedMessagesFlow(private val source: Flow<List<Repository.MessageAndChatData>>, private val viewModel: PinnedMessagesViewModel) :
        Flow<List<Repository.MessageAndChatData>> {
        override suspend fun collect(collector: FlowCollector<List<Repository.MessageAndChatData>>) {
            // Each collection wraps the downstream collector once and collects the source with it.
            source.collect(PinnedMessagesCollector(collector, viewModel))
        }
    }
}
