/*
 * Builds WsMessagePreProcessor from two dependencies resolved from the Koin scope, each by the
 * type of its constructor parameter.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.WsMessagePreProcessor

internal object WsMessagePreProcessorDefinition : Function2<Scope, ParametersHolder, WsMessagePreProcessor> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): WsMessagePreProcessor {
        // Neither lookup uses a qualifier, so each type must have an unqualified definition
        // registered.
        return WsMessagePreProcessor(
            scope.get(),
            scope.get(),
        )
    }
}
