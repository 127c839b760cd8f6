package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.common.pickavatar.PickAvatarViewModel

// Registered with viewModel in supertextKoinModule.
val PickAvatarViewModel: Definition<PickAvatarViewModel> = {
    PickAvatarViewModel(
        get<Repository>(),
        get<ResourceProvider>(),
        get<StatsModule>(),
        get<ExceptionReporter>()
    )
}
