package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.file.AttachmentDownloaderModule
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.chatview.MessageActionViewModel
import se.elvivel.android.ui.reminder.RemindersModule

// Registered with viewModel in supertextKoinModule.
val MessageActionViewModel: Definition<MessageActionViewModel> = {
    MessageActionViewModel(
        get<AttachmentDownloaderModule>(),
        get<Repository>(),
        get<StatsModule>(),
        get<ResourceProvider>(),
        get<SupertextPath>(),
        get<LocalFileSaver>(),
        get<RemindersModule>(),
        get<BlockUserRepository>(),
        get<MessageRepository>(),
        get<ReactionsRepository>(),
        get<StickerRepository>(),
        get<FirebaseDynamicLinkHandler>()
    )
}
