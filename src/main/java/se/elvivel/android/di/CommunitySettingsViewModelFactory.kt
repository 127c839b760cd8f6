/*
 * Builds a CommunitySettingsViewModel from five scope-resolved arguments; each get() call infers
 * its type from the constructor parameter it fills, so the calls follow any change to those
 * parameter types.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CommunitySettingsViewModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) =
        se.elvivel.android.ui.community.settings.CommunitySettingsViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
