package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.repository.AttachmentHistoryRepository
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryViewModel

// Registered with viewModel in supertextKoinModule.
val AttachmentHistoryViewModel: Definition<AttachmentHistoryViewModel> = {
    AttachmentHistoryViewModel(
        get<AttachmentHistoryRepository>()
    )
}
