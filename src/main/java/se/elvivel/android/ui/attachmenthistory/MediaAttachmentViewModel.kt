/*
 * Provides a chat's paged attachment history for each tab, along with the state of the list's
 * loading and empty indicators. getHistory chooses one repository query for each
 * AttachmentHistoryTab. onLoadState pushes the loading flag and the empty text into LiveData,
 * where observers can apply them to the view.
 */
package se.elvivel.android.ui.attachmenthistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import se.elvivel.android.R
import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider

class MediaAttachmentViewModel(private val repository: MediaAttachmentRepository, private val resourceProvider: ResourceProvider) : ViewModel() {
    /**
     * Both values stay unset until onLoadState is first called.
     */
    val isLoading = MutableLiveData<Boolean>()
    val emptyMessage = MutableLiveData<String?>()

    /**
     * The chat's attachments of the tab's kind, paged.
     */
    fun getHistory(chatId: Long, tab: AttachmentHistoryTab): Flow<PagingData<Repository.MessageAndChatData>> = when (tab) {
        AttachmentHistoryTab.ALL -> repository.getAllHistoryMessages(chatId)
        AttachmentHistoryTab.MEDIA -> repository.getMediaHistoryMessages(chatId)
        AttachmentHistoryTab.FILES -> repository.getFileHistoryMessages(chatId)
        AttachmentHistoryTab.AUDIO -> repository.getAudioHistoryMessages(chatId)
        AttachmentHistoryTab.LINK -> repository.getLinksHistoryMessages(chatId)
    }

    /**
     * The empty message shows once a load has finished without items.
     */
    fun onLoadState(loading: Boolean, empty: Boolean) {
        isLoading.value = loading
        // When loading is false and empty is true, the empty string is shown; while loading, the
        // text is null whatever empty says, so it is hidden during a reload.
        emptyMessage.value = if (!loading && empty) resourceProvider.getString(R.string.attachment_history_empty) else null
    }
}
