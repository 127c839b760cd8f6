/*
 * Koin factory that constructs a NewCompetitorHeaderController without arguments, so it needs
 * nothing else registered in the scope; every invoke creates a new object.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.NewCompetitorHeaderController

@Suppress("ClassName", "SpellCheckingInspection")
internal object NewCompetitorHeaderControllerFactory : Function2<Scope, ParametersHolder, NewCompetitorHeaderController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): NewCompetitorHeaderController {
        return NewCompetitorHeaderController()
    }
}
