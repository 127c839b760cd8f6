/*
 * Koin factory for NewMessagesSeparatorController, built with no arguments.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.NewMessagesSeparatorController

@Suppress("ClassName", "SpellCheckingInspection")
internal object NewMessagesSeparatorControllerFactory : Function2<Scope, ParametersHolder, NewMessagesSeparatorController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NewMessagesSeparatorController {
        // Nothing is resolved from the scope here, so this call cannot fail on a missing
        // definition.
        return NewMessagesSeparatorController()
    }
}
