/*
 * Koin factory building a CurrentUser from one dependency, resolved from the scope by the
 * constructor parameter's type.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.librarycurrentuser.CurrentUser

@Suppress("ClassName", "SpellCheckingInspection")
internal object CurrentUserFactory : Function2<Scope, ParametersHolder, CurrentUser> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CurrentUser {
        return CurrentUser(p1.get())
    }
}
