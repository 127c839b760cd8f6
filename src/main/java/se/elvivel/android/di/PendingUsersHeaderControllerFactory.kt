/*
 * Koin factory returning a new PendingUsersHeaderController per invoke; the constructor takes no
 * arguments, so no other definitions must be registered.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.PendingUsersHeaderController

@Suppress("ClassName", "SpellCheckingInspection")
internal object PendingUsersHeaderControllerFactory : Function2<Scope, ParametersHolder, PendingUsersHeaderController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PendingUsersHeaderController {
        return PendingUsersHeaderController()
    }
}
