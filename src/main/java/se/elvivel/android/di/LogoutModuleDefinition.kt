/*
 * Builds a LogoutModule for Koin from the Android application and nine further dependencies, each
 * resolved by type from the calling scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.LogoutModule

internal object LogoutModuleDefinition : Function2<Scope, ParametersHolder, LogoutModule> {
    /**
     * Every get() infers its type from the matching constructor parameter.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): LogoutModule = LogoutModule(
        scope.androidApplication(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}
