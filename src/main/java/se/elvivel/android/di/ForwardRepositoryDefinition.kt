/*
 * Supplies Koin with a ForwardRepository wired to the service API, the general Repository, the
 * StDb database, the current user and the local persistent repository, all taken from the scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.ForwardRepository
import se.elvivel.android.repository.LocalPersistentRepository
import se.elvivel.android.repository.Repository
import se.elvivel.librarycurrentuser.CurrentUser

internal class ForwardRepositoryDefinition : Function2<Scope, ParametersHolder, ForwardRepository> {

    /**
     * Each call builds a new ForwardRepository; whether Koin reuses it depends on how the
     * definition is registered, not on this code.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        ForwardRepository(
            supertextServiceApi = scope.get<SupertextServiceApi>(),
            repository = scope.get<Repository>(),
            db = scope.get<StDb>(),
            currentUser = scope.get<CurrentUser>(),
            localRepository = scope.get<LocalPersistentRepository>(),
        )

    companion object {
        val instance: Function2<Scope, ParametersHolder, ForwardRepository> = ForwardRepositoryDefinition()
    }
}
