/*
 * Builds a QRRepository by resolving all six of its named constructor arguments from the Koin
 * scope, each by the type of its parameter.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.QRRepository

internal object QRRepositoryDefinition : Function2<Scope, ParametersHolder, QRRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): QRRepository {
    return QRRepository(repository = scope.get(),db = scope.get(),currentUser = scope.get(),supertextServiceApi =
        scope.get(),resourceProvider = scope.get(),appConfigSyncRepository = scope.get())
  }
}
