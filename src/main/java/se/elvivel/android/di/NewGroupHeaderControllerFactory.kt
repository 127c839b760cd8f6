/*
 * Koin factory creating a NewGroupHeaderController with no constructor arguments; nothing is read
 * from the scope, and each invoke yields a new object.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.NewGroupHeaderController

@Suppress("ClassName", "SpellCheckingInspection")
internal object NewGroupHeaderControllerFactory : Function2<Scope, ParametersHolder, NewGroupHeaderController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NewGroupHeaderController {
        return NewGroupHeaderController()
    }
}
