/*
 * Constructs GroupSettingsViewModel for Koin from thirteen collaborators, each pulled from the
 * calling scope by its type. This lambda is what ties the view model's constructor to the
 * container, so it has to be edited whenever that constructor gains or loses a parameter.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.BuildVersionReader
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.NotificationSoundManager
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Arguments are positional, so the get calls must follow the constructor's parameter order. A type
 * that is never registered in Koin is only noticed at runtime, when its get call throws.
 */
internal val GroupSettingsViewModelDefinition: Function2<Scope, ParametersHolder, GroupSettingsViewModel> = { module, definition ->
    GroupSettingsViewModel(module.get<Repository>(), module.get<CurrentUser>(), module.get<FeatureGate>(), module.get<ResourceProvider>(), module.get<StatsModule>(), module.get<AccountManagerPhoneBookSyncModule>(), module.get<NotificationSoundManager>(), module.get<NotificationChannelProvider>(), module.get<AppConfigSyncRepository>(), module.get<AppShortcutManager>(), module.get<ExceptionReporter>(), module.get<BuildVersionReader>(), module.get<PhonebookChatsSyncHelper>())
}
