/*
 * Koin definition function that builds an AccountDeleteRepository by resolving each of its three
 * constructor arguments from the scope by type, ignoring any passed parameters.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AccountDeleteRepository

internal object AccountDeleteRepositoryDefinition : Function2<Scope, ParametersHolder, AccountDeleteRepository> {
    override fun invoke(scope: Scope, holder: ParametersHolder): AccountDeleteRepository {
        return AccountDeleteRepository(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
