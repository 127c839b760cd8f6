/*
 * Builds SlidesViewModel for Koin from six dependencies resolved from the calling scope: app
 * config sync, stats, AppSP, the SIM card module, the slides repository and locale utilities.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.AppSP
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.SlidesRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.intro.SlidesViewModel
import se.elvivel.android.util.SimCardModule

/**
 * The lookups follow constructor order and run again each time this lambda is invoked.
 */
internal val SlidesViewModelDefinition: Function2<Scope, ParametersHolder, SlidesViewModel> = { module, definition ->
    SlidesViewModel(module.get<AppConfigSyncRepository>(), module.get<StatsModule>(), module.get<AppSP>(), module.get<SimCardModule>(), module.get<SlidesRepository>(), module.get<LocaleUtils>())
}
