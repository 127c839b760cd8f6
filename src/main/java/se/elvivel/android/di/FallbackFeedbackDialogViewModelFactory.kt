package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.mitarix.utils.AppSP
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.ZenDeskProvider
import se.elvivel.android.ui.chatview.FallbackFeedbackDialogViewModel
import se.elvivel.android.util.SimCardModule
import se.elvivel.librarycurrentuser.CurrentUser

// Registered with viewModel in supertextKoinModule.
val FallbackFeedbackDialogViewModel: Definition<FallbackFeedbackDialogViewModel> = {
    FallbackFeedbackDialogViewModel(
        get<AppSP>(),
        get<StatsModule>(),
        get<ZenDeskProvider>(),
        get<CurrentUser>(),
        get<AppConfigSyncRepository>(),
        get<SimCardModule>(),
        get<ResourceProvider>()
    )
}
