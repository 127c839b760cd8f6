/*
 * Connects one chat's data to the easy-join link screen. It maps each chat emission from the
 * repository into LiveData values: the link, the avatar, whether the actions are shown, and
 * whether the request button is shown. It also keeps that chat in a shared field. Asking for a
 * link starts a background call that only toggles the progress and error state. The link shown
 * here changes only when init's flow sends a new chat.
 */
package se.elvivel.android.ui.chatsettings.easyjoin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.librarynetwork.api.ResultApi

class GroupEasyJoinLinkViewModel(
    val repository: Repository,
    val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Assigned only inside init's map, so onRequestLink and the click listener throw if they run
     * before the flow has sent a non-null chat.
     */
    lateinit var chat: Chat

    // Emits null when the chat is missing, Unit once the link state has been published
    fun init(chatId: ChatID) = repository.getChatFlow(chatId.value).map {
        if (it == null) {
            errorMessage.postEvent(R.string.default_error)
            null
        } else {
            chat = it

            requestLinkButtonVisible.value = true

            // This is an event, so every chat emission posts it again, not only changes.
            linkActionsVisible.postEvent(chat.hasJoinCode)
            avatarUrl.value = chat.thumbnailUrl

            // toUrl(false) feeds what is displayed; share and copy use toUrl(true) instead.
            val link = chat.getEasyJoin().toUrl(false)
            // For example, a blank link sets isLinkEmpty to true and puts the app_name string in
            // link, so the label never shows empty text.
            isLinkEmpty.value = link.isBlank()
            this.link.value = link.ifBlank { resourceProvider.getString(R.string.app_name) }
            Unit
        }
    }.asLiveData()

    fun onRequestLink() {
        // Both are set before launching, so the button hides and progress shows at once.
        isRequesting.value = true
        requestLinkButtonVisible.value = false

        viewModelScope.launch {
            val resultApi = repository.enableGroupChatSharing(chat.id)
            if (resultApi is ResultApi.Failure) {
                requestError.postEvent(R.string.info_sharing_on_error)
            }

            // This runs after success and failure alike; a successful call posts nothing here.
            isRequesting.value = false
        }
    }

    val link = MutableLiveData<String>()
    val isLinkEmpty = MutableLiveData<Boolean>()
    val avatarUrl = MutableLiveData<String?>()
    val errorMessage = MutableEventLiveData<Int>()
    val requestError = MutableEventLiveData<Int>()
    val linkActionsVisible = MutableEventLiveData<Boolean>()
    val isRequesting = MutableLiveData<Boolean>()
    val requestLinkButtonVisible = MutableLiveData<Boolean>()
    val copyLinkEvent = MutableEventLiveData<String>()
    val shareLinkEvent = MutableEventLiveData<String>()
}
