/*
 * Assembles a ChannelsRepository from dependencies resolved from the scope. Its mainDao is read
 * from the StDb instance rather than looked up as a DAO type.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.ChannelsRepository

internal object ChannelsRepositoryDefinition : Function2<Scope, ParametersHolder, ChannelsRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): ChannelsRepository {
    // StDb needs an explicit type argument because only its mainDao property is passed on.
    return ChannelsRepository(supertextServiceApi = scope.get(),localPersistentRepository = scope.get(),currentUser = scope.get(),mainDao = scope.get<StDb>().mainDao,statsModule = scope.get(),competitionRepository = scope.get(),channelsSharedRepository = scope.get())
  }
}
