package se.elvivel.android.ui.attachmenthistory.menu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.ResourceProvider

/**
 * Holds the media carousel menu's display flags. MessagesEmptyStateFlow sets isEmpty,
 * seeAllVisible and recyclerVisible together for each list.
 */
class MediaCarouselMenuViewModel(
    val repository: MediaAttachmentRepository,
    resourceProvider: ResourceProvider,
) : ViewModel() {
    val isEmpty = MutableLiveData<Boolean>()
    val seeAllVisible = MutableLiveData<Boolean>()
    val recyclerVisible = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
}
