/*
 * Constructs a MediaAttachmentRepository from an API, a database, a local repository, the current
 * user and a database saver, all resolved by type from Koin.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.MediaAttachmentRepository

/**
 * Koin `single` definition for [MediaAttachmentRepository].
 */
internal object MediaAttachmentRepositoryDefinition : Function2<Scope, ParametersHolder, MediaAttachmentRepository> {
	override fun invoke(scope: Scope, holder: ParametersHolder): MediaAttachmentRepository {
		// Each argument is resolved by the type of its named parameter; if any one of them has no
		// definition, Koin throws and no repository is created.
		return MediaAttachmentRepository(
			api = scope.get(),
			db = scope.get(),
			localRepository = scope.get(),
			currentUser = scope.get(),
			databaseSaver = scope.get())
	}
}
