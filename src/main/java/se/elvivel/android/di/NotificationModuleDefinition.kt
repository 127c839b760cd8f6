/*
 * Constructs NotificationModule from the Application held by Koin; it takes nothing else from the
 * scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.NotificationModule

/**
 * Implementing Function2 over Scope and ParametersHolder matches the shape of a Koin definition
 * lambda, so this object can be passed where one is expected.
 */
internal object NotificationModuleDefinition : Function2<Scope, ParametersHolder, NotificationModule> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): NotificationModule {
        return NotificationModule(scope.androidApplication())
    }
}
