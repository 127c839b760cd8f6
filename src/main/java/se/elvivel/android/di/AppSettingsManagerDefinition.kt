/*
 * Builds an AppSettingsManager for Koin, resolving its single constructor dependency from the
 * scope by the type that parameter declares.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AppSettingsManager

internal object AppSettingsManagerDefinition : Function2<Scope, ParametersHolder, AppSettingsManager> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): AppSettingsManager {
        return AppSettingsManager(scope.get())
    }
}
