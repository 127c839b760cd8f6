/*
 * Koin definition function that builds a ChatHeaderController from one dependency resolved from
 * the scope by type; passed parameters are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ChatHeaderController

internal object ChatHeaderControllerDefinition : Function2<Scope, ParametersHolder, ChatHeaderController> {
    override fun invoke(scope: Scope, holder: ParametersHolder): ChatHeaderController {
        return ChatHeaderController(
            scope.get()
        )
    }
}
