/*
 * Creates a NotificationsWorkerRepository from currentUser and db, both resolved from the Koin
 * scope by the types of its constructor parameters. A missing definition throws.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.sync.NotificationsWorkerRepository

internal object NotificationsWorkerRepositoryDefinition : Function2<Scope, ParametersHolder, NotificationsWorkerRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): NotificationsWorkerRepository {
    return NotificationsWorkerRepository(currentUser = scope.get(),db = scope.get())
  }
}
