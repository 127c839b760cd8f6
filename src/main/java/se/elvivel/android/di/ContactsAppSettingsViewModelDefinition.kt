/*
 * Builds a ContactsAppSettingsViewModel for Koin from stored preferences, the settings manager,
 * the account-manager phone book sync module and a resource provider. All of them are taken from
 * the scope in constructor order, and creation parameters are ignored.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.mitarix.utils.AppSP
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsViewModel

val ContactsAppSettingsViewModelDefinition: Function2<Scope, ParametersHolder, ContactsAppSettingsViewModel> = {
    s: Scope, _: ParametersHolder ->
    ContactsAppSettingsViewModel(
            s.get<AppSP>(),
            s.get<AppSettingsManager>(),
            s.get<AccountManagerPhoneBookSyncModule>(),
            s.get<ResourceProvider>()
    )
}
