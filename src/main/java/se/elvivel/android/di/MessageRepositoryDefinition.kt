/*
 * Supplies a MessageRepository with seven dependencies resolved by type from the Koin scope, among
 * them a rate-the-app dialog and an exception reporter.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.MessageRepository

/**
 * Koin `single` definition for [MessageRepository].
 */
internal object MessageRepositoryDefinition : Function2<Scope, ParametersHolder, MessageRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): MessageRepository {
		// Because every argument is named, reordering the constructor's parameters keeps this call
		// correct, but renaming one stops it from compiling.
		return MessageRepository(
			db = scope.get(),
			currentUser = scope.get(),
			path = scope.get(),
			rateTheAppDialog = scope.get(),
			exceptionReporter = scope.get(),
			serviceApi = scope.get(),
			statsModule = scope.get())
	}
}
