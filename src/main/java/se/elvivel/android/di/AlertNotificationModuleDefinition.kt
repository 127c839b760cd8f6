/*
 * Supplies Koin with an AlertNotificationModule, resolving its one constructor dependency by type
 * from the calling scope; the parameters holder goes unused.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.notifications.fcm.AlertNotificationModule

internal object AlertNotificationModuleDefinition : Function2<Scope, ParametersHolder, AlertNotificationModule> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AlertNotificationModule = AlertNotificationModule(
        scope.get()
    )
}
