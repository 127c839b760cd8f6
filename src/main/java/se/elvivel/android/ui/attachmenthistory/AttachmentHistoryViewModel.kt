package se.elvivel.android.ui.attachmenthistory

import androidx.lifecycle.ViewModel
import se.elvivel.android.repository.AttachmentHistoryRepository

/**
 * Holds the repository only and declares no state or methods.
 */
class AttachmentHistoryViewModel(private val repository: AttachmentHistoryRepository) : ViewModel()
