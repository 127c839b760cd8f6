/*
 * Supplies Koin with an AttachmentHistoryRepository, resolving both constructor arguments by type
 * from the calling scope; the passed parameters are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AttachmentHistoryRepository

internal object AttachmentHistoryRepositoryDefinition : Function2<Scope, ParametersHolder, AttachmentHistoryRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AttachmentHistoryRepository = AttachmentHistoryRepository(
        scope.get(),
        scope.get()
    )
}
