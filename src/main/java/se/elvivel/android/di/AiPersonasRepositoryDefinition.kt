/*
 * Builds an AiPersonasRepository from a DAO read off the database and four collaborators resolved
 * by type from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.db.StDb
import se.elvivel.android.repository.AiPersonasRepository

/**
 * Koin `single` definition for [AiPersonasRepository]; the DAO is taken from [StDb].
 */
internal object AiPersonasRepositoryDefinition : Function2<Scope, ParametersHolder, AiPersonasRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): AiPersonasRepository {
		// mainDao is read from the resolved StDb instead of having its own definition, so the DAO
		// always belongs to whichever StDb Koin supplies.
		return AiPersonasRepository(
			mainDao = scope.get<StDb>().mainDao,
			api = scope.get(),
			currentUser = scope.get(),
			chatRepository = scope.get(),
			timeProvider = scope.get())
	}
}
