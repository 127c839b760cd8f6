/*
 * Supplies a LocalPersistentRepository whose only dependency is a database resolved from the Koin
 * scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.LocalPersistentRepository

/**
 * Koin `single` definition for [LocalPersistentRepository].
 */
internal object LocalPersistentRepositoryDefinition : Function2<Scope, ParametersHolder, LocalPersistentRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): LocalPersistentRepository {
		// The type to resolve comes from the db parameter, so changing that parameter's type
		// changes which definition Koin looks up.
		return LocalPersistentRepository(db = scope.get())
	}
}
