/*
 * Creates a SlidesRepository by passing three positional scope lookups. Each lookup is typed by
 * the constructor parameter in the same position.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.SlidesRepository

internal object SlidesRepositoryDefinition : Function2<Scope, ParametersHolder, SlidesRepository> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): SlidesRepository {
    return SlidesRepository(scope.get(),scope.get(),scope.get())
  }
}
