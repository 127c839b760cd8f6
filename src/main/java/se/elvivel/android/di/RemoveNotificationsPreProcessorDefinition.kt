/*
 * Builds RemoveNotificationsPreProcessor with a single dependency that Koin resolves from the
 * scope using the constructor parameter's type.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.RemoveNotificationsPreProcessor

internal object RemoveNotificationsPreProcessorDefinition : Function2<Scope, ParametersHolder, RemoveNotificationsPreProcessor> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): RemoveNotificationsPreProcessor {
        // The trailing comma after the argument is allowed by Kotlin and does not add a parameter.
        return RemoveNotificationsPreProcessor(
            scope.get(),
        )
    }
}
