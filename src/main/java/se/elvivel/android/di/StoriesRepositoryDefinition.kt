/*
 * Koin definition function that builds a StoriesRepository from the main DAO of the resolved StDb
 * plus five dependencies resolved by type; passed parameters are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.db.StDb

internal object StoriesRepositoryDefinition : Function2<Scope, ParametersHolder, StoriesRepository> {
    override fun invoke(scope: Scope, holder: ParametersHolder): StoriesRepository {
        return StoriesRepository(
            scope.get<StDb>().mainDao,
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
