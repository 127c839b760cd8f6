/*
 * Builds a PendingInvitationReminderViewModel from the shared Repository and the statistics
 * module, each resolved by type from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.pendingreminder.PendingInvitationReminderViewModel

/**
 * The argument order follows the constructor's signature: the repository first, then statistics.
 */
internal val pendingInvitationReminderViewModelFactory = { scope: Scope, params: ParametersHolder ->
    PendingInvitationReminderViewModel(
        scope.get<Repository>(),
        scope.get<StatsModule>()
    )
}
