/*
 * Koin definition function that builds a ChatRepository from the main DAO of the resolved StDb and
 * five further dependencies resolved by type; passed parameters are not read.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.db.StDb
import se.elvivel.android.repository.ChatRepository

internal object ChatRepositoryDefinition : Function2<Scope, ParametersHolder, ChatRepository> {
    override fun invoke(scope: Scope, holder: ParametersHolder): ChatRepository {
        return ChatRepository(
            scope.get<StDb>().mainDao,
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
