/*
 * Wires a CommunityRepository with fourteen dependencies: the DAO read off StDb and thirteen
 * others resolved by the type of each named parameter.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.db.StDb
import se.elvivel.android.repository.CommunityRepository

/**
 * Koin `single` definition for [CommunityRepository]; the DAO is taken from [StDb].
 */
internal object CommunityRepositoryDefinition : Function2<Scope, ParametersHolder, CommunityRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): CommunityRepository {
		// Arguments are evaluated left to right, so each scope.get() resolves in turn; if any
		// dependency has no definition, Koin throws before the constructor runs and nothing is
		// built.
		return CommunityRepository(
			api = scope.get(),
			mainDao = scope.get<StDb>().mainDao,
			repository = scope.get(),
			stats = scope.get(),
			currentUser = scope.get(),
			prefs = scope.get(),
			localPersistentRepository = scope.get(),
			simulatedData = scope.get(),
			databaseSaver = scope.get(),
			transactionExecutor = scope.get(),
			channelsRepository = scope.get(),
			competitionRepository = scope.get(),
			chatRepository = scope.get(),
			timeProvider = scope.get())
	}
}
