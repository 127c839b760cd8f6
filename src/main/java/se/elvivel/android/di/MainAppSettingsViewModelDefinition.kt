/*
 * Gives Koin a way to build MainAppSettingsViewModel by fetching the stats, certificates, locale,
 * feature gate, current user and theme helpers from the active scope by type.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.appsettings.MainAppSettingsViewModel
import se.elvivel.android.ui.appsettings.ThemeHelper
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Adding a constructor parameter needs a matching get call here and a registered definition for
 * its type.
 */
internal val MainAppSettingsViewModelDefinition: Function2<Scope, ParametersHolder, MainAppSettingsViewModel> = { module, definition ->
    MainAppSettingsViewModel(module.get<StatsModule>(), module.get<CertificatesRepository>(), module.get<LocaleUtils>(), module.get<FeatureGate>(), module.get<CurrentUser>(), module.get<ThemeHelper>())
}
