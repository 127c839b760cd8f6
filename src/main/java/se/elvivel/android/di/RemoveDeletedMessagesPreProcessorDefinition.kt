/*
 * Supplies a RemoveDeletedMessagesPreProcessor built with no arguments, needing nothing from the
 * Koin graph.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.RemoveDeletedMessagesPreProcessor

internal object RemoveDeletedMessagesPreProcessorDefinition : Function2<Scope, ParametersHolder, RemoveDeletedMessagesPreProcessor> {
    override operator fun invoke(
        scope: Scope,
        defParams: ParametersHolder
    ): RemoveDeletedMessagesPreProcessor {
        // Each invocation creates a new instance; whether callers share one depends on how this
        // definition is registered.
        return RemoveDeletedMessagesPreProcessor()
    }
}
