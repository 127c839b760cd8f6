/*
 * Koin factory that builds an AlertDialogController, taking its single constructor argument from
 * the scope by the parameter's declared type; resolution fails if nothing matches.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AlertDialogController

@Suppress("ClassName", "SpellCheckingInspection")
internal object AlertDialogControllerFactory : Function2<Scope, ParametersHolder, AlertDialogController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AlertDialogController {
        return AlertDialogController(p1.get())
    }
}
