package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.file.AttachmentDownloaderModule
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.librarycurrentuser.CurrentUser

// Registered with viewModel in supertextKoinModule.
val MessageClickHandlerViewModel: Definition<MessageClickHandlerViewModel> = {
    MessageClickHandlerViewModel(
        get<StickerRepository>(),
        get<StatsModule>(),
        get<AppConfigSyncRepository>(),
        get<ConnectivityWatcher>(),
        get<AttachmentDownloaderModule>(),
        get<MessageAudioPlayer>(),
        get<SupertextContactsManager>(),
        get<Repository>(),
        get<SupertextPath>(),
        get<ResourceProvider>(),
        get<CurrentUser>(),
        get<PlayServicesUtility>()
    )
}
