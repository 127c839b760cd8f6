/*
 * Constructs StatsModule from the Koin Application context followed by seven dependencies, each
 * looked up by the type of the constructor parameter it fills.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.StatsModule

internal object StatsModuleDefinition : Function2<Scope, ParametersHolder, StatsModule> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): StatsModule {
        // The Application fills the first parameter; the other seven are resolved in order, and
        // any unregistered type makes Koin throw before the module is built.
        return StatsModule(
            scope.androidApplication(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
