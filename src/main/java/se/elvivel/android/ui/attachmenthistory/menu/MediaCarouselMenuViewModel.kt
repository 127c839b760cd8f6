/*
 * Holds the carousel menu's state as LiveData that the fragment observes: title, loading flag,
 * visibility flags for the empty text, see-all button and media strip, and events that open the
 * viewer. onReceiveGroupId returns a group's media flow; while it is collected, each list is kept
 * in messages and, through MessagesEmptyStateFlow, sets the visibility flags. onViewCreated has
 * the repository refresh the group's media once, on first creation, and clickMediaGrid turns the
 * kept list into a viewer event.
 */
package se.elvivel.android.ui.attachmenthistory.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

class MediaCarouselMenuViewModel(
    val repository: MediaAttachmentRepository,
    private val resourceProvider: ResourceProvider,
) : ViewModel() {
    val isEmpty = MutableLiveData<Boolean>()
    val seeAllVisible = MutableLiveData<Boolean>()
    val recyclerVisible = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()

    val title = MutableLiveData<String>()
    val snackbarTextResId = MutableLiveData<Int>()
    val emptyTextVisible: LiveData<Boolean> get() = isEmpty
    val viewImage = MutableLiveData<Event<MessageClickHandlerViewModel.ClickedGroupedMediaRow>>()

    /** The list last shown, which a click opens in the viewer. */
    private var messages: List<Repository.MessageAndChatData> = emptyList()

    /**
     * On the first creation the chat's newest media are fetched from the server.
     */
    fun onViewCreated(firstCreation: Boolean, groupId: Long) {
        title.value = resourceProvider.getString(R.string.shared_media)
        if (firstCreation) {
            viewModelScope.launch {
                isLoading.value = true
                UpdateMediaCoroutine(this@MediaCarouselMenuViewModel, groupId)()
                isLoading.value = false
            }
        }
    }

    /**
     * Shows or hides the strip of media.
     */
    fun toggleViewMode() {
        // An unset value counts as hidden, so the first toggle gives true; true then flips to
        // false, and so on.
        recyclerVisible.value = recyclerVisible.value != true
    }

    /**
     * onEach sits upstream of the empty-state wrapper, so messages is updated before the flags
     * change; nothing happens until the returned flow is collected.
     */
    fun onReceiveGroupId(groupId: Long): Flow<List<Repository.MessageAndChatData>> =
        MessagesEmptyStateFlow(repository.observeMediaMessages(groupId).onEach { messages = it }, this)

    /**
     * Opens the viewer on the clicked message, with the carousel's media to page through.
     */
    fun clickMediaGrid(message: Message) {
        // Until the flow has emitted, messages is empty and the viewer gets an empty list
        // alongside the clicked message.
        viewImage.value = Event(
            MessageClickHandlerViewModel.ClickedGroupedMediaRow(ListMessages.fromList(messages.map { it.message }), message, false)
        )
    }
}
