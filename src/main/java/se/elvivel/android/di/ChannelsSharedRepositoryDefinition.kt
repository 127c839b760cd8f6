/*
 * Creates a ChannelsSharedRepository whose only dependency is the mainDao read from the StDb
 * resolved in the given scope. The lookup throws if no StDb definition exists.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.ChannelsSharedRepository

internal object ChannelsSharedRepositoryDefinition : Function2<Scope, ParametersHolder, ChannelsSharedRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): ChannelsSharedRepository {
    return ChannelsSharedRepository(mainDao = scope.get<StDb>().mainDao)
  }
}
