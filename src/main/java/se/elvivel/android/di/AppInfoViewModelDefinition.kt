/*
 * Builds an AppInfoViewModel for Koin, taking its only dependency, an AppConfigSyncRepository,
 * from the calling scope; creation parameters are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.ui.appsettings.appinfo.AppInfoViewModel

val AppInfoViewModelDefinition: Function2<Scope, ParametersHolder, AppInfoViewModel> = {
    s: Scope, _: ParametersHolder ->
    AppInfoViewModel(s.get<AppConfigSyncRepository>())
}
