/*
 * Creates a DatabaseSaverRepository from a database, the current user and a supertext path, all
 * resolved by type from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository

/**
 * Koin `single` definition for [DatabaseSaverRepository].
 */
internal object DatabaseSaverRepositoryDefinition : Function2<Scope, ParametersHolder, DatabaseSaverRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): DatabaseSaverRepository {
		// supertextPath is looked up with no qualifier, so it resolves to the unqualified
		// definition of its declared type.
		return DatabaseSaverRepository(
			database = scope.get(),
			currentUser = scope.get(),
			supertextPath = scope.get())
	}
}
