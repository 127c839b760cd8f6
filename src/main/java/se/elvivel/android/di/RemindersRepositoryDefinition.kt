/*
 * Supplies Koin with a RemindersRepository backed by the StDb database and the current user, both
 * resolved from the calling scope.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.db.StDb
import se.elvivel.android.repository.RemindersRepository
import se.elvivel.librarycurrentuser.CurrentUser

internal class RemindersRepositoryDefinition : Function2<Scope, ParametersHolder, RemindersRepository> {
    /**
     * Injection parameters are ignored, so callers cannot override db or currentUser on a
     * per-request basis.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = RemindersRepository(
        db = scope.get<StDb>(),
        currentUser = scope.get<CurrentUser>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, RemindersRepository> = RemindersRepositoryDefinition()
    }
}
