/*
 * Supplies Koin with a RemindersModule built from a Context, the reminders repository, the sync
 * worker utility and the general Repository, all resolved from the scope.
 */
package se.elvivel.android.di

import android.content.Context


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.RemindersRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.reminder.RemindersModule

internal class RemindersModuleDefinition : Function2<Scope, ParametersHolder, RemindersModule> {
    /**
     * Context is fetched by type with get rather than androidContext(), so the graph needs a
     * Context binding for this to succeed.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = RemindersModule(
        context = scope.get<Context>(),
        repository = scope.get<RemindersRepository>(),
        syncWorkerUtil = scope.get<SyncWorkerUtil>(),
        stxtRepository = scope.get<Repository>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, RemindersModule> = RemindersModuleDefinition()
    }
}
