/*
 * Koin factory for NotificationAppSettingsViewModel that wires in the app settings manager, the
 * notification sound manager and a resource provider from the resolving scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.appsettings.notification.NotificationAppSettingsViewModel
import se.elvivel.android.util.NotificationSoundManager

internal class NotificationAppSettingsViewModelDefinition : Function2<Scope, ParametersHolder, NotificationAppSettingsViewModel> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): NotificationAppSettingsViewModel {
        // The arguments follow the constructor's order, and get throws if the scope lacks a
        // definition for any of these types, so the view model is never built with only some of
        // them.
        return NotificationAppSettingsViewModel(scope.get<AppSettingsManager>(), scope.get<NotificationSoundManager>(), scope.get<ResourceProvider>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, NotificationAppSettingsViewModel> = NotificationAppSettingsViewModelDefinition()
    }
}
