/*
 * Creates UserProfileViewModel for Koin out of fourteen collaborators resolved by type from the
 * calling scope, covering blocking, presence, shortcuts, contacts, notification channels and AI
 * personas. All of them are fetched each time the lambda runs, before the view model's constructor
 * is entered.
 */
package se.elvivel.android.di


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.mitarix.utils.TimerProvider
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.BuildVersionReader
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.TimeProvider
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.common.userprofile.UserProfileViewModel
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * TimerProvider and TimeProvider are separate types with separate lookups, so each needs its own
 * registration and one cannot stand in for the other.
 */
internal val UserProfileViewModelDefinition: Function2<Scope, ParametersHolder, UserProfileViewModel> = { module, definition ->
    UserProfileViewModel(module.get<Repository>(), module.get<BlockUserRepository>(), module.get<ResourceProvider>(), module.get<FeatureGate>(), module.get<PresencesModule>(), module.get<AppShortcutManager>(), module.get<ExceptionReporter>(), module.get<SupertextContactsManager>(), module.get<TimerProvider>(), module.get<TimeProvider>(), module.get<CurrentUser>(), module.get<NotificationChannelProvider>(), module.get<BuildVersionReader>(), module.get<AiPersonasRepository>())
}
