/*
 * Builds a WsMessageRepository from the current user, a database, a shortcut manager, a
 * notification channel provider and a notification module.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.WsMessageRepository

/**
 * Koin `single` definition for [WsMessageRepository].
 */
internal object WsMessageRepositoryDefinition : Function2<Scope, ParametersHolder, WsMessageRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): WsMessageRepository {
		// Each scope.get() is inferred from the named parameter's type, so any missing definition
		// makes Koin throw while it builds this repository.
		return WsMessageRepository(
			currentUser = scope.get(),
			db = scope.get(),
			shortcutManager = scope.get(),
			notificationChannelProvider = scope.get(),
			notificationModule = scope.get())
	}
}
