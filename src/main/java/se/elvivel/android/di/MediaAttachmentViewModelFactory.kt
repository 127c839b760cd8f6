package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.attachmenthistory.MediaAttachmentViewModel

// Registered with viewModel in supertextKoinModule.
val MediaAttachmentViewModel: Definition<MediaAttachmentViewModel> = {
    MediaAttachmentViewModel(
        get<MediaAttachmentRepository>(),
        get<ResourceProvider>()
    )
}
