/*
 * Constructs a PNGRepository from the service API, the database's main DAO, the shared repository
 * and the statistics module.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.PNGRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule

/**
 * Only the mainDao property of the resolved StDb is passed on, so the repository receives the DAO
 * rather than the whole database.
 */
internal val pngRepositoryFactory = { scope: Scope, params: ParametersHolder ->
    PNGRepository(
        scope.get<SupertextServiceApi>(),
        scope.get<StDb>().mainDao,
        scope.get<Repository>(),
        scope.get<StatsModule>()
    )
}
