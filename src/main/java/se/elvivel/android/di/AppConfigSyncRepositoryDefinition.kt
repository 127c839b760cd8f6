/*
 * Creates an AppConfigSyncRepository by resolving all nine of its named constructor arguments from
 * the Koin scope, each by the type of its parameter.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AppConfigSyncRepository

internal object AppConfigSyncRepositoryDefinition : Function2<Scope, ParametersHolder, AppConfigSyncRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): AppConfigSyncRepository {
    // Any type with no definition throws before the constructor runs.
    return AppConfigSyncRepository(currentUser = scope.get(),supertextApi = scope.get(),serverEndpoint = scope.get(),configurationProvider = scope.get(),appDatabase = scope.get(),simCardModule = scope.get(),exceptionReporter = scope.get(),appSettingsStore = scope.get(),timeProvider = scope.get())
  }
}
