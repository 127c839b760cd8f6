/*
 * Lets Koin create HybridSettingsViewModel by resolving six collaborators, among them the
 * phonebook sync helpers and the app config sync repository, from the scope it is invoked on.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatsettings.hybrid.HybridSettingsViewModel
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Kotlin evaluates the lookups left to right, so a missing definition is reported for the first
 * unresolved type.
 */
internal val HybridSettingsViewModelDefinition: Function2<Scope, ParametersHolder, HybridSettingsViewModel> = { module, definition ->
    HybridSettingsViewModel(module.get<Repository>(), module.get<PhonebookChatsSyncHelper>(), module.get<CurrentUser>(), module.get<AccountManagerPhoneBookSyncModule>(), module.get<StatsModule>(), module.get<AppConfigSyncRepository>())
}
