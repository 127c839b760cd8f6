package se.elvivel.android.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import se.mitarix.utils.AppSP
import se.elvivel.android.app.AppStatus
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.CommunitySimulatedData
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.db.StDb
import se.elvivel.android.db.onesignal.OneSignalDb
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.ChatRepository
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.LocalPersistentRepository
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.SlidesRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.TimeProvider
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.librarycurrentuser.CurrentUser

// Registered with single in supertextKoinModule.
val RepositoryFactory: Definition<Repository> = {
    Repository(
        androidContext(),
        get<AppSP>(),
        get<NotificationModule>(),
        get<AppStatus>(),
        get<WssClient>(),
        get<StatsModule>(),
        get<AppShortcutManager>(),
        get<AccountManagerPhoneBookSyncModule>(),
        get<FeatureGate>(),
        get<RateTheAppDialog>(),
        get<SupertextServiceApi>(),
        get<CurrentUser>(),
        get<SlidesRepository>(),
        get<StDb>(),
        get<LocalPersistentRepository>(),
        get<OneSignalDb>(),
        get<ExceptionReporter>(),
        get<SupertextContactsManager>(),
        get<NotificationChannelProvider>(),
        get<DatabaseSaverRepository>(),
        get<CommunitySimulatedData>(),
        get<ChatRepository>(),
        get<TimeProvider>(),
        get<DLRModule>()
    )
}
