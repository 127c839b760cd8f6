/*
 * Creates a HelpAppSettingsViewModel with no dependencies; both the scope and the parameters
 * passed in by Koin are unused.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsViewModel

val HelpAppSettingsViewModelDefinition: Function2<Scope, ParametersHolder, HelpAppSettingsViewModel> = {
    s: Scope, _: ParametersHolder -> HelpAppSettingsViewModel()
}
