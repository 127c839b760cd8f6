/*
 * Builds a MessagesModule from the Android application, passed uncast, and one dependency resolved
 * from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.MessagesModule

internal object MessagesModuleFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameterSet: ParametersHolder) = MessagesModule(
        scope.androidApplication(),
        scope.get()
    )
}
