/*
 * Koin factory that builds a MediaGrouperController with no dependencies, so each invoke returns a
 * fresh instance and reads nothing from the scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.MediaGrouperController

@Suppress("ClassName", "SpellCheckingInspection")
internal object MediaGrouperControllerFactory : Function2<Scope, ParametersHolder, MediaGrouperController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): MediaGrouperController {
        return MediaGrouperController()
    }
}
