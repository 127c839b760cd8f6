/*
 * Builds a NotificationSynchronisationModule for Koin from the Android application and a long list
 * of dependencies resolved from the calling scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule

internal object NotificationSynchronisationModuleDefinition : Function2<Scope, ParametersHolder, NotificationSynchronisationModule> {
    /**
     * Each get() infers its type from the constructor parameter at the same position, so swapping
     * parameters of different types changes what gets resolved. The one qualified argument
     * resolves only the instance registered under the name supertext_gson, and resolution fails if
     * nothing is registered under that name.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationSynchronisationModule = NotificationSynchronisationModule(
        scope.androidApplication(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(StringQualifier("supertext_gson")),
        scope.get(),
        scope.get(),
        scope.get()
    )
}
