package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.attachmenthistory.menu.MediaCarouselMenuViewModel

// Registered with viewModel in supertextKoinModule.
val MediaCarouselMenuViewModel: Definition<MediaCarouselMenuViewModel> = {
    MediaCarouselMenuViewModel(
        get<MediaAttachmentRepository>(),
        get<ResourceProvider>()
    )
}
