package se.elvivel.android.ui.attachmenthistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.ResourceProvider

class MediaAttachmentViewModel(private val repository: MediaAttachmentRepository, @Suppress("unused") private val resourceProvider: ResourceProvider) : ViewModel() {
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Null hides the message view in MediaAttachmentObserver; both fields start unset.
     */
    val emptyMessage = MutableLiveData<String?>()
}
