/*
 * Builds a ReactionsRepository from a DAO read off the resolved StDb and five other dependencies,
 * including the stats module, time provider and appSp.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.db.StDb
import se.elvivel.android.repository.ReactionsRepository

/**
 * Koin `single` definition for [ReactionsRepository]; the DAO is taken from [StDb].
 */
internal object ReactionsRepositoryDefinition : Function2<Scope, ParametersHolder, ReactionsRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): ReactionsRepository {
		// Only StDb is resolved for the DAO; mainDao is read from that instance rather than from a
		// definition of its own.
		return ReactionsRepository(
			mainDao = scope.get<StDb>().mainDao,
			currentUser = scope.get(),
			supertextServiceApi = scope.get(),
			statsModule = scope.get(),
			timeProvider = scope.get(),
			appSp = scope.get())
	}
}
