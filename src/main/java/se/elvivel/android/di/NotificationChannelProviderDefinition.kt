/*
 * Supplies Koin with a NotificationChannelProvider whose sole constructor argument is the Android
 * application registered with Koin; the parameters holder goes unused.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.communication.notifications.NotificationChannelProvider

internal object NotificationChannelProviderDefinition : Function2<Scope, ParametersHolder, NotificationChannelProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationChannelProvider = NotificationChannelProvider(
        scope.androidApplication()
    )
}
