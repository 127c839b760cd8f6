/*
 * Constructs a BlockUserRepository from five collaborators looked up in the supplied Koin scope:
 * the service API, statistics, the database, the current user and shared preferences.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Every scope.get call resolves by type, so if the scope has no definition for any one of the
 * five, the whole construction fails.
 */
internal val blockUserRepositoryFactory = { scope: Scope, params: ParametersHolder ->
    BlockUserRepository(
        scope.get<SupertextServiceApi>(),
        scope.get<StatsModule>(),
        scope.get<StDb>(),
        scope.get<CurrentUser>(),
        scope.get<AppSP>()
    )
}
