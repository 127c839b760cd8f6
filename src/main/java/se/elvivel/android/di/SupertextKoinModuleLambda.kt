// The registration below is what Koin's own single/factory functions expand to; it reaches members Koin
// publishes for its inline functions only (rootScopeQualifier, _createdAtStart, indexPrimaryType...).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(KoinInternalApi::class)

package se.elvivel.android.di

import com.QRCodeGenerator
import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import org.koin.dsl.module
import se.mitarix.utils.AppSP
import se.mitarix.utils.TimerProvider
import se.elvivel.android.app.AppConfigurationProvider
import se.elvivel.android.app.AppStatus
import se.elvivel.android.app.EmojiManager
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.LogoutModule
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.app.SupertextContactsObserver
import se.elvivel.android.app.ToSCompliance
import se.elvivel.android.app.UpdateOldAppManager
import se.elvivel.android.app.WsActionManager
import se.elvivel.android.app.message.MessagesQueue
import se.elvivel.android.communication.RemoveDeletedMessagesPreProcessor
import se.elvivel.android.communication.RemoveNotificationsPreProcessor
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.WsMessagePreProcessor
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.communication.model.CommunitySimulatedData
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.communication.notifications.fcm.AlertNotificationModule
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.attachments.AttachmentFactory
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.file.AttachmentDownloaderModule
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.file.FileAttachmentProcessor
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextDownloadManager
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.imagesviewer.BaseMediaVisualizerViewModel
import se.elvivel.android.imagesviewer.ImageVisualizerBridge
import se.elvivel.android.imagesviewer.ImageVisualizerViewModel
import se.elvivel.android.imagesviewer.MediaVisualizerViewModel
import se.elvivel.android.imagesviewer.VideoVisualizerViewModel
import se.elvivel.android.marketing.MarketingRepository
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AccountDeleteRepository
import se.elvivel.android.repository.AfterLoginController
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.AlertDialogController
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.AttachmentHistoryRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.BuildVersionReader
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.ChannelsSharedRepository
import se.elvivel.android.repository.ChatCreationRepository
import se.elvivel.android.repository.ChatHeaderController
import se.elvivel.android.repository.ChatRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.ConfigProvider
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.DbTransactionExecutor
import se.elvivel.android.repository.DownloadProgressModule
import se.elvivel.android.repository.ExoPlayerDownloader
import se.elvivel.android.repository.FileRestrictionModule
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.ForwardRepository
import se.elvivel.android.repository.HybridMessagingRepository
import se.elvivel.android.repository.LocalPersistentRepository
import se.elvivel.android.repository.LocationCountriesProvider
import se.elvivel.android.repository.LocationProvider
import se.elvivel.android.repository.MediaAttachmentRepository
import se.elvivel.android.repository.MentionsRepository
import se.elvivel.android.repository.MessageLinkPreloadModule
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.NewChannelMemberController
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.PNGRepository
import se.elvivel.android.repository.PendingInvitationController
import se.elvivel.android.repository.PinSMSModule
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.RemindersRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.SlidesRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.TimeProvider
import se.elvivel.android.repository.UploadStoryProgressModule
import se.elvivel.android.repository.WsMessageRepository
import se.elvivel.android.repository.ZenDeskProvider
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.android.store.PurchaseManager
import se.elvivel.android.store.StickerItemDetailViewModel
import se.elvivel.android.store.StickerSettingsViewModel
import se.elvivel.android.store.StickerStoreViewModel
import se.elvivel.android.story.StoryArchiveViewModel
import se.elvivel.android.story.StoryViewerViewModel
import se.elvivel.android.sync.NotificationsWorkerRepository
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.adminslogs.AdminsLogsListViewModel
import se.elvivel.android.ui.appsettings.MainAppSettingsViewModel
import se.elvivel.android.ui.appsettings.ThemeHelper
import se.elvivel.android.ui.appsettings.appinfo.AppInfoViewModel
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsViewModel
import se.elvivel.android.ui.appsettings.editaccount.DeleteAccountViewModel
import se.elvivel.android.ui.appsettings.editaccount.EditAccountViewModel
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsViewModel
import se.elvivel.android.ui.appsettings.notification.NotificationAppSettingsViewModel
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsViewModel
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryViewModel
import se.elvivel.android.ui.attachmenthistory.MediaAttachmentViewModel
import se.elvivel.android.ui.attachmenthistory.menu.MediaCarouselMenuViewModel
import se.elvivel.android.ui.blockedusers.BlockedUsersListAppSettingsViewModel
import se.elvivel.android.ui.bottomdialog.BottomDialogListViewModel
import se.elvivel.android.ui.camera.CameraXViewModel
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.android.ui.certificate.CertificatesViewModel
import se.elvivel.android.ui.chatcreation.ChatCreationViewModel
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionViewModel
import se.elvivel.android.ui.chatsettings.easyjoin.GroupEasyJoinLinkViewModel
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersViewModel
import se.elvivel.android.ui.chatsettings.groupmembers.MemberOptionViewModel
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel
import se.elvivel.android.ui.chatsettings.hybrid.HybridSettingsViewModel
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.android.ui.chatview.ChatViewSoundHelper
import se.elvivel.android.ui.chatview.FallbackFeedbackDialogViewModel
import se.elvivel.android.ui.chatview.MediaGrouperController
import se.elvivel.android.ui.chatview.MessageActionViewModel
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.chatview.NewCompetitorHeaderController
import se.elvivel.android.ui.chatview.NewGroupHeaderController
import se.elvivel.android.ui.chatview.NewMessagesSeparatorController
import se.elvivel.android.ui.chatview.PendingUsersHeaderController
import se.elvivel.android.ui.chatview.SupertextEasyJoinLinkViewModel
import se.elvivel.android.ui.chatview.dlrview.DlrViewViewModel
import se.elvivel.android.ui.chatview.location.ChooseLocationViewModel
import se.elvivel.android.ui.chatview.location.ViewLocationViewModel
import se.elvivel.android.ui.chatview.readmode.ReadModeViewModel
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.ui.common.pickavatar.PickAvatarViewModel
import se.elvivel.android.ui.common.pickvideo.PickVideoViewModel
import se.elvivel.android.ui.common.userprofile.UserProfileViewModel
import se.elvivel.android.ui.community.adminchannellist.ChannelAdminListViewModel
import se.elvivel.android.ui.community.adminlist.CommunityAdminListViewModel
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionViewModel
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListViewModel
import se.elvivel.android.ui.community.channelpage.ChannelPageViewModel
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionViewModel
import se.elvivel.android.ui.community.communitymemberssearch.CommunityMembersListViewModel
import se.elvivel.android.ui.community.create.CreateCommunityViewModel
import se.elvivel.android.ui.community.createchannel.CreateChannelViewModel
import se.elvivel.android.ui.community.list.CommunitySpaceViewModel
import se.elvivel.android.ui.community.page.ChannelsListViewModel
import se.elvivel.android.ui.community.page.CommunityAnnouncementsViewModel
import se.elvivel.android.ui.community.page.CommunityPageViewModel
import se.elvivel.android.ui.community.page.CompetitionsListViewModel
import se.elvivel.android.ui.community.search.CommunitySearchViewModel
import se.elvivel.android.ui.community.settings.CommunitySettingsViewModel
import se.elvivel.android.ui.competition.CompetitionChannelInfoPageViewModel
import se.elvivel.android.ui.competition.CompetitionLeaderboardListViewModel
import se.elvivel.android.ui.competition.SubmitContributionViewModel
import se.elvivel.android.ui.contacts.ContactsViewModel
import se.elvivel.android.ui.favorite.FavoriteMessagesViewModel
import se.elvivel.android.ui.forward.ForwardViewModel
import se.elvivel.android.ui.hybridgroupsettings.HybridMessagingSettingsModel
import se.elvivel.android.ui.inbox.ChannelsInboxListViewModel
import se.elvivel.android.ui.inbox.FirebaseLinkViewModel
import se.elvivel.android.ui.inbox.InboxViewModel
import se.elvivel.android.ui.inbox.aipersonas.AiPersonasListViewModel
import se.elvivel.android.ui.intro.AskToCreateGroupViewModel
import se.elvivel.android.ui.intro.SlidesViewModel
import se.elvivel.android.ui.intro.UserDataFormViewModel
import se.elvivel.android.ui.misc.debug.MorseMessageModule
import se.elvivel.android.ui.onboarding.OnboardingRepository
import se.elvivel.android.ui.onboarding.OnboardingViewModel
import se.elvivel.android.ui.pendingreminder.PendingInvitationReminderViewModel
import se.elvivel.android.ui.pinmessages.PinnedMessagesViewModel
import se.elvivel.android.ui.png.PngListViewModel
import se.elvivel.android.ui.qr.QRCodeHelper
import se.elvivel.android.ui.qr.base.QRViewModel
import se.elvivel.android.ui.reactions.ReactionsDialogViewModel
import se.elvivel.android.ui.reminder.RemindersModule
import se.elvivel.android.ui.reminder.RemindersViewModel
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.ui.stories.create.CreateStoryViewModel
import se.elvivel.android.ui.stories.create.StoryVisibilityDialogViewModel
import se.elvivel.android.ui.zendesk.ContactSupportViewModel
import se.elvivel.android.util.NotificationSoundManager
import se.elvivel.android.util.ShareIntentParser
import se.elvivel.android.util.SimCardModule
import se.elvivel.android.util.extensions.FileUtils
import se.elvivel.librarycurrentuser.CurrentUser

// Body of the app's Koin module: registers its singleton and factory definitions.
internal object SupertextKoinModuleLambda : Function1<Module, Unit> {
  /**
   * Builds and registers every definition for this module in one pass. The first and last blocks
   * are singletons, the long middle stretch is factories, and WssClient sits among the factories
   * but is still a singleton. Each block follows the same shape: a creation lambda, a
   * BeanDefinition, a registration call, and a KoinDefinition wrapper. When adding a class, copy a
   * block of the matching kind rather than mixing steps from the two kinds.
   */
  fun registerDefinitions(module: Module) {
    // Koin calls this lambda to build the instance. It takes the Android context from the scope
    // and ignores the parameters.
    val appSP = object : Function2<Scope, ParametersHolder, AppSP> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppSP =
          AppSP(scope.androidContext())
    }

    // BeanDefinition arguments, in order: the scope qualifier ScopeRegistry.rootScopeQualifier (the
    // same one for every definition here), the class, a null qualifier, the lambda, and the kind. With a
    // null qualifier the class alone identifies the definition, so a second definition of AppSP in
    // the same scope would clash with this one. No other type is listed, so a request has to ask
    // for AppSP itself.
    val appSPFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, AppSP::class, null, appSP,
        Kind.Singleton)).also { module.indexPrimaryType(it) }
    // Only singleton blocks have this check and the prepareForCreationAtStart call. Factory blocks
    // further down skip straight from FactoryInstanceFactory to KoinDefinition. Keep that split
    // when adding definitions.
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(appSPFactory)
    }
    // The KoinDefinition built here is discarded, and nothing is chained onto it for this class.
    KoinDefinition(module, appSPFactory)

    // Same singleton pattern as AppSP: one shared instance.
    val appConfigurationProvider = object : Function2<Scope, ParametersHolder,
        AppConfigurationProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppConfigurationProvider =
          AppConfigurationProviderFactory(scope, parameters)
    }

    val appConfigurationProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AppConfigurationProvider::class, null, appConfigurationProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(appConfigurationProviderFactory)
    }
    KoinDefinition(module, appConfigurationProviderFactory)

    val statsModule = object : Function2<Scope, ParametersHolder, StatsModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): StatsModule =
          StatsModuleDefinition(scope, parameters)
    }

    val statsModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, StatsModule::class, null,
        statsModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(statsModuleFactory)
    }
    KoinDefinition(module, statsModuleFactory)

    val notificationModule = object : Function2<Scope, ParametersHolder, NotificationModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationModule =
          NotificationModuleDefinition(scope, parameters)
    }

    val notificationModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NotificationModule::class, null, notificationModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(notificationModuleFactory)
    }
    KoinDefinition(module, notificationModuleFactory)

    val featureGate = object : Function2<Scope, ParametersHolder, FeatureGate> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): FeatureGate =
          FeatureGateDefinition(scope, parameters)
    }

    val featureGateFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, FeatureGate::class, null,
        featureGate, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(featureGateFactory)
    }
    KoinDefinition(module, featureGateFactory)

    val syncBasicData = object : Function2<Scope, ParametersHolder, SyncBasicData> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): SyncBasicData =
          SyncBasicDataDefinition.instance(scope, parameters)
    }

    val syncBasicDataFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, SyncBasicData::class,
        null, syncBasicData, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(syncBasicDataFactory)
    }
    KoinDefinition(module, syncBasicDataFactory)

    val appShortcutManager = object : Function2<Scope, ParametersHolder, AppShortcutManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppShortcutManager =
          AppShortcutManagerDefinition(scope, parameters)
    }

    val appShortcutManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AppShortcutManager::class, null, appShortcutManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(appShortcutManagerFactory)
    }
    KoinDefinition(module, appShortcutManagerFactory)

    val logoutModule = object : Function2<Scope, ParametersHolder, LogoutModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LogoutModule =
          LogoutModuleDefinition(scope, parameters)
    }

    val logoutModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, LogoutModule::class, null,
        logoutModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(logoutModuleFactory)
    }
    KoinDefinition(module, logoutModuleFactory)

    val supertextContactsObserver = object : Function2<Scope, ParametersHolder,
        SupertextContactsObserver> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextContactsObserver =
          SupertextContactsObserverDefinition(scope, parameters)
    }

    val supertextContactsObserverFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        SupertextContactsObserver::class, null, supertextContactsObserver, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(supertextContactsObserverFactory)
    }
    KoinDefinition(module, supertextContactsObserverFactory)

    val messageAudioPlayer = object : Function2<Scope, ParametersHolder, MessageAudioPlayer> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageAudioPlayer =
          MessageAudioPlayer(scope.androidApplication(), scope.get(), scope.get(), ProcessLifecycleOwner.get() as ProcessLifecycleOwner)
    }

    val messageAudioPlayerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MessageAudioPlayer::class, null, messageAudioPlayer, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(messageAudioPlayerFactory)
    }
    KoinDefinition(module, messageAudioPlayerFactory)

    val appStatus = object : Function2<Scope, ParametersHolder, AppStatus> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppStatus =
          AppStatus().also { it.chatId = ChatID(0L) }
    }

    val appStatusFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, AppStatus::class, null,
        appStatus, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(appStatusFactory)
    }
    KoinDefinition(module, appStatusFactory)

    val supertextDownloadManager = object : Function2<Scope, ParametersHolder,
        SupertextDownloadManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextDownloadManager =
          SupertextDownloadManagerDefinition(scope, parameters)
    }

    val supertextDownloadManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        SupertextDownloadManager::class, null, supertextDownloadManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(supertextDownloadManagerFactory)
    }
    KoinDefinition(module, supertextDownloadManagerFactory)

    // Repository is registered under its own class with a null qualifier. Anything that asks for a
    // subtype or an interface of it will not be matched by this definition.
    val repository = object : Function2<Scope, ParametersHolder, Repository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): Repository =
          RepositoryFactory(scope, parameters)
    }

    val repositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, Repository::class, null,
        repository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(repositoryFactory)
    }
    KoinDefinition(module, repositoryFactory)

    val blockUserRepository = object : Function2<Scope, ParametersHolder, BlockUserRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BlockUserRepository =
          se.elvivel.android.di.blockUserRepositoryFactory(scope, parameters)
    }

    val blockUserRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        BlockUserRepository::class, null, blockUserRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(blockUserRepositoryFactory)
    }
    KoinDefinition(module, blockUserRepositoryFactory)

    val pngRepository = object : Function2<Scope, ParametersHolder, PNGRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): PNGRepository =
          se.elvivel.android.di.pngRepositoryFactory(scope, parameters)
    }

    val pngRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, PNGRepository::class,
        null, pngRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(pngRepositoryFactory)
    }
    KoinDefinition(module, pngRepositoryFactory)

    val dLRModule = object : Function2<Scope, ParametersHolder, DLRModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): DLRModule =
          DLRModuleDefinition(scope, parameters)
    }

    val dLRModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, DLRModule::class, null,
        dLRModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(dLRModuleFactory)
    }
    KoinDefinition(module, dLRModuleFactory)

    val messagesModule = object : Function2<Scope, ParametersHolder, MessagesModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessagesModule =
          MessagesModuleFactory(scope, parameters)
    }

    val messagesModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, MessagesModule::class,
        null, messagesModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(messagesModuleFactory)
    }
    KoinDefinition(module, messagesModuleFactory)

    val messagesQueue = object : Function2<Scope, ParametersHolder, MessagesQueue> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): MessagesQueue =
          MessagesQueueDefinition.instance(scope, parameters)
    }

    val messagesQueueFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, MessagesQueue::class,
        null, messagesQueue, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(messagesQueueFactory)
    }
    KoinDefinition(module, messagesQueueFactory)

    val localFileSaver = object : Function2<Scope, ParametersHolder, LocalFileSaver> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          LocalFileSaver =
          LocalFileSaverDefinition.instance(scope, parameters)
    }

    val localFileSaverFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, LocalFileSaver::class,
        null, localFileSaver, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(localFileSaverFactory)
    }
    KoinDefinition(module, localFileSaverFactory)

    val presencesModule = object : Function2<Scope, ParametersHolder, PresencesModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PresencesModule =
          PresencesModuleFactory(scope, parameters)
    }

    val presencesModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, PresencesModule::class,
        null, presencesModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(presencesModuleFactory)
    }
    KoinDefinition(module, presencesModuleFactory)

    val toSCompliance = object : Function2<Scope, ParametersHolder, ToSCompliance> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ToSCompliance =
          ToSComplianceFactory(scope, parameters)
    }

    val toSComplianceFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, ToSCompliance::class,
        null, toSCompliance, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(toSComplianceFactory)
    }
    KoinDefinition(module, toSComplianceFactory)

    val rateTheAppDialog = object : Function2<Scope, ParametersHolder, RateTheAppDialog> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RateTheAppDialog =
          RateTheAppDialogFactory(scope, parameters)
    }

    val rateTheAppDialogFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        RateTheAppDialog::class, null, rateTheAppDialog, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(rateTheAppDialogFactory)
    }
    KoinDefinition(module, rateTheAppDialogFactory)

    val qRCodeHelper = object : Function2<Scope, ParametersHolder, QRCodeHelper> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): QRCodeHelper =
          QRCodeHelperFactory(scope, parameters)
    }

    val qRCodeHelperFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, QRCodeHelper::class, null,
        qRCodeHelper, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(qRCodeHelperFactory)
    }
    KoinDefinition(module, qRCodeHelperFactory)

    val qRCodeGenerator = object : Function2<Scope, ParametersHolder, QRCodeGenerator> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          QRCodeGenerator =
          QRCodeGeneratorFactory(scope, parameters)
    }

    val qRCodeGeneratorFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, QRCodeGenerator::class,
        null, qRCodeGenerator, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(qRCodeGeneratorFactory)
    }
    KoinDefinition(module, qRCodeGeneratorFactory)

    val simCardModule = object : Function2<Scope, ParametersHolder, SimCardModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SimCardModule =
          SimCardModuleFactory(scope, parameters)
    }

    val simCardModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, SimCardModule::class,
        null, simCardModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(simCardModuleFactory)
    }
    KoinDefinition(module, simCardModuleFactory)

    val alertDialogController = object : Function2<Scope, ParametersHolder,
        AlertDialogController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AlertDialogController =
          AlertDialogControllerFactory(scope, parameters)
    }

    val alertDialogControllerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AlertDialogController::class, null, alertDialogController, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(alertDialogControllerFactory)
    }
    KoinDefinition(module, alertDialogControllerFactory)

    val resourceProvider = object : Function2<Scope, ParametersHolder, ResourceProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ResourceProvider =
          ResourceProviderFactory(scope, parameters)
    }

    val resourceProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ResourceProvider::class, null, resourceProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(resourceProviderFactory)
    }
    KoinDefinition(module, resourceProviderFactory)

    // CurrentUser is a singleton. Every holder that gets it from Koin sees
    // the same object for as long as the Koin container lives.
    val currentUser = object : Function2<Scope, ParametersHolder, CurrentUser> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): CurrentUser =
          CurrentUserFactory(scope, parameters)
    }

    val currentUserFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, CurrentUser::class, null,
        currentUser, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(currentUserFactory)
    }
    KoinDefinition(module, currentUserFactory)

    val accountManagerPhoneBookSyncModule = object : Function2<Scope, ParametersHolder,
        AccountManagerPhoneBookSyncModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AccountManagerPhoneBookSyncModule =
          AccountManagerPhoneBookSyncModuleFactory(scope, parameters)
    }

    val accountManagerPhoneBookSyncModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AccountManagerPhoneBookSyncModule::class, null, accountManagerPhoneBookSyncModule,
        Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(accountManagerPhoneBookSyncModuleFactory)
    }
    KoinDefinition(module, accountManagerPhoneBookSyncModuleFactory)

    val phonebookChatsSyncHelper = object : Function2<Scope, ParametersHolder,
        PhonebookChatsSyncHelper> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PhonebookChatsSyncHelper =
          PhonebookChatsSyncHelperDefinition(scope, parameters)
    }

    val phonebookChatsSyncHelperFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PhonebookChatsSyncHelper::class, null, phonebookChatsSyncHelper, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(phonebookChatsSyncHelperFactory)
    }
    KoinDefinition(module, phonebookChatsSyncHelperFactory)

    val localeUtils = object : Function2<Scope, ParametersHolder, LocaleUtils> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LocaleUtils =
          LocaleUtilsDefinition(scope, parameters)
    }

    val localeUtilsFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, LocaleUtils::class, null,
        localeUtils, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(localeUtilsFactory)
    }
    KoinDefinition(module, localeUtilsFactory)

    val appSettingsManager = object : Function2<Scope, ParametersHolder, AppSettingsManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppSettingsManager =
          AppSettingsManagerDefinition(scope, parameters)
    }

    val appSettingsManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AppSettingsManager::class, null, appSettingsManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(appSettingsManagerFactory)
    }
    KoinDefinition(module, appSettingsManagerFactory)

    val notificationSoundManager = object : Function2<Scope, ParametersHolder,
        NotificationSoundManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationSoundManager =
          NotificationSoundManagerDefinition(scope, parameters)
    }

    val notificationSoundManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NotificationSoundManager::class, null, notificationSoundManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(notificationSoundManagerFactory)
    }
    KoinDefinition(module, notificationSoundManagerFactory)

    val fileUtils = object : Function2<Scope, ParametersHolder, FileUtils> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): FileUtils =
          FileUtilsDefinition(scope, parameters)
    }

    val fileUtilsFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, FileUtils::class, null,
        fileUtils, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(fileUtilsFactory)
    }
    KoinDefinition(module, fileUtilsFactory)

    val attachmentDownloaderModule = object : Function2<Scope, ParametersHolder,
        AttachmentDownloaderModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentDownloaderModule =
          AttachmentDownloaderModuleDefinition(scope, parameters)
    }

    val attachmentDownloaderModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AttachmentDownloaderModule::class, null, attachmentDownloaderModule, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(attachmentDownloaderModuleFactory)
    }
    KoinDefinition(module, attachmentDownloaderModuleFactory)

    val syncWorkerUtil = object : Function2<Scope, ParametersHolder, SyncWorkerUtil> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SyncWorkerUtil =
          SyncWorkerUtilDefinition(scope, parameters)
    }

    val syncWorkerUtilFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, SyncWorkerUtil::class,
        null, syncWorkerUtil, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(syncWorkerUtilFactory)
    }
    KoinDefinition(module, syncWorkerUtilFactory)

    val onboardingRepository = object : Function2<Scope, ParametersHolder, OnboardingRepository>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          OnboardingRepository =
          OnboardingRepositoryDefinition(scope, parameters)
    }

    val onboardingRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        OnboardingRepository::class, null, onboardingRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(onboardingRepositoryFactory)
    }
    KoinDefinition(module, onboardingRepositoryFactory)

    val wsActionManager = object : Function2<Scope, ParametersHolder, WsActionManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          WsActionManager =
          WsActionManagerDefinition(scope, parameters)
    }

    val wsActionManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, WsActionManager::class,
        null, wsActionManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(wsActionManagerFactory)
    }
    KoinDefinition(module, wsActionManagerFactory)

    val wsMessagePreProcessor = object : Function2<Scope, ParametersHolder,
        WsMessagePreProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          WsMessagePreProcessor =
          WsMessagePreProcessorDefinition(scope, parameters)
    }

    val wsMessagePreProcessorFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        WsMessagePreProcessor::class, null, wsMessagePreProcessor, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(wsMessagePreProcessorFactory)
    }
    KoinDefinition(module, wsMessagePreProcessorFactory)

    val removeNotificationsPreProcessor = object : Function2<Scope, ParametersHolder,
        RemoveNotificationsPreProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemoveNotificationsPreProcessor =
          RemoveNotificationsPreProcessorDefinition(scope, parameters)
    }

    val removeNotificationsPreProcessorFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        RemoveNotificationsPreProcessor::class, null, removeNotificationsPreProcessor,
        Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(removeNotificationsPreProcessorFactory)
    }
    KoinDefinition(module, removeNotificationsPreProcessorFactory)

    val removeDeletedMessagesPreProcessor = object : Function2<Scope, ParametersHolder,
        RemoveDeletedMessagesPreProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemoveDeletedMessagesPreProcessor =
          RemoveDeletedMessagesPreProcessorDefinition(scope, parameters)
    }

    val removeDeletedMessagesPreProcessorFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        RemoveDeletedMessagesPreProcessor::class, null, removeDeletedMessagesPreProcessor,
        Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(removeDeletedMessagesPreProcessorFactory)
    }
    KoinDefinition(module, removeDeletedMessagesPreProcessorFactory)

    val notificationsWorkerRepository = object : Function2<Scope, ParametersHolder,
        NotificationsWorkerRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationsWorkerRepository =
          NotificationsWorkerRepositoryDefinition(scope, parameters)
    }

    val notificationsWorkerRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NotificationsWorkerRepository::class, null, notificationsWorkerRepository,
        Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(notificationsWorkerRepositoryFactory)
    }
    KoinDefinition(module, notificationsWorkerRepositoryFactory)

    val slidesRepository = object : Function2<Scope, ParametersHolder, SlidesRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SlidesRepository =
          SlidesRepositoryDefinition(scope, parameters)
    }

    val slidesRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        SlidesRepository::class, null, slidesRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(slidesRepositoryFactory)
    }
    KoinDefinition(module, slidesRepositoryFactory)

    val playServicesUtility = object : Function2<Scope, ParametersHolder, PlayServicesUtility>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PlayServicesUtility =
          PlayServicesUtilityDefinition(scope, parameters)
    }

    val playServicesUtilityFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PlayServicesUtility::class, null, playServicesUtility, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(playServicesUtilityFactory)
    }
    KoinDefinition(module, playServicesUtilityFactory)

    val fcmTokenProvider = object : Function2<Scope, ParametersHolder, FcmTokenProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FcmTokenProvider =
          FcmTokenProviderDefinition(scope, parameters)
    }

    val fcmTokenProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        FcmTokenProvider::class, null, fcmTokenProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(fcmTokenProviderFactory)
    }
    KoinDefinition(module, fcmTokenProviderFactory)

    val configProvider = object : Function2<Scope, ParametersHolder, ConfigProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ConfigProvider =
          ConfigProviderDefinition(scope, parameters)
    }

    val configProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, ConfigProvider::class,
        null, configProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(configProviderFactory)
    }
    KoinDefinition(module, configProviderFactory)

    val appConfigSyncRepository = object : Function2<Scope, ParametersHolder,
        AppConfigSyncRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppConfigSyncRepository =
          AppConfigSyncRepositoryDefinition(scope, parameters)
    }

    val appConfigSyncRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AppConfigSyncRepository::class, null, appConfigSyncRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(appConfigSyncRepositoryFactory)
    }
    KoinDefinition(module, appConfigSyncRepositoryFactory)

    val stickerRepository = object : Function2<Scope, ParametersHolder, StickerRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerRepository =
          StickerRepositoryDefinition(scope, parameters)
    }

    val stickerRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StickerRepository::class, null, stickerRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(stickerRepositoryFactory)
    }
    KoinDefinition(module, stickerRepositoryFactory)

    val channelsRepository = object : Function2<Scope, ParametersHolder, ChannelsRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsRepository =
          ChannelsRepositoryDefinition(scope, parameters)
    }

    val channelsRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelsRepository::class, null, channelsRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(channelsRepositoryFactory)
    }
    KoinDefinition(module, channelsRepositoryFactory)

    val channelsSharedRepository = object : Function2<Scope, ParametersHolder,
        ChannelsSharedRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsSharedRepository =
          ChannelsSharedRepositoryDefinition(scope, parameters)
    }

    val channelsSharedRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelsSharedRepository::class, null, channelsSharedRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(channelsSharedRepositoryFactory)
    }
    KoinDefinition(module, channelsSharedRepositoryFactory)

    val exceptionReporter = object : Function2<Scope, ParametersHolder, ExceptionReporter> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ExceptionReporter =
          ExceptionReporterDefinition(scope, parameters)
    }

    val exceptionReporterFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ExceptionReporter::class, null, exceptionReporter, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(exceptionReporterFactory)
    }
    KoinDefinition(module, exceptionReporterFactory)

    val imageVisualizerBridge = object : Function2<Scope, ParametersHolder,
        ImageVisualizerBridge> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ImageVisualizerBridge =
          ImageVisualizerBridgeDefinition(scope, parameters)
    }

    val imageVisualizerBridgeFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ImageVisualizerBridge::class, null, imageVisualizerBridge, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(imageVisualizerBridgeFactory)
    }
    KoinDefinition(module, imageVisualizerBridgeFactory)

    val shareIntentParser = object : Function2<Scope, ParametersHolder, ShareIntentParser> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ShareIntentParser =
          ShareIntentParserDefinition(scope, parameters)
    }

    val shareIntentParserFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ShareIntentParser::class, null, shareIntentParser, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(shareIntentParserFactory)
    }
    KoinDefinition(module, shareIntentParserFactory)

    val qRRepository = object : Function2<Scope, ParametersHolder, QRRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): QRRepository =
          QRRepositoryDefinition(scope, parameters)
    }

    val qRRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, QRRepository::class, null,
        qRRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(qRRepositoryFactory)
    }
    KoinDefinition(module, qRRepositoryFactory)

    val messageLinkPreloadModule = object : Function2<Scope, ParametersHolder,
        MessageLinkPreloadModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageLinkPreloadModule =
          MessageLinkPreloadModuleDefinition(scope, parameters)
    }

    val messageLinkPreloadModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MessageLinkPreloadModule::class, null, messageLinkPreloadModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(messageLinkPreloadModuleFactory)
    }
    KoinDefinition(module, messageLinkPreloadModuleFactory)

    val supertextContactsManager = object : Function2<Scope, ParametersHolder,
        SupertextContactsManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextContactsManager =
          SupertextContactsManagerDefinition.instance(scope, parameters)
    }

    val supertextContactsManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        SupertextContactsManager::class, null, supertextContactsManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(supertextContactsManagerFactory)
    }
    KoinDefinition(module, supertextContactsManagerFactory)

    val forwardRepository = object : Function2<Scope, ParametersHolder, ForwardRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ForwardRepository =
          ForwardRepositoryDefinition.instance(scope, parameters)
    }

    val forwardRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ForwardRepository::class, null, forwardRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(forwardRepositoryFactory)
    }
    KoinDefinition(module, forwardRepositoryFactory)

    val chatCreationRepository = object : Function2<Scope, ParametersHolder,
        ChatCreationRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatCreationRepository =
          ChatCreationRepositoryDefinition.instance(scope, parameters)
    }

    val chatCreationRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChatCreationRepository::class, null, chatCreationRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(chatCreationRepositoryFactory)
    }
    KoinDefinition(module, chatCreationRepositoryFactory)

    val remindersRepository = object : Function2<Scope, ParametersHolder, RemindersRepository>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemindersRepository =
          RemindersRepositoryDefinition.instance(scope, parameters)
    }

    val remindersRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        RemindersRepository::class, null, remindersRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(remindersRepositoryFactory)
    }
    KoinDefinition(module, remindersRepositoryFactory)

    val remindersModule = object : Function2<Scope, ParametersHolder, RemindersModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemindersModule =
          RemindersModuleDefinition.instance(scope, parameters)
    }

    val remindersModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, RemindersModule::class,
        null, remindersModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(remindersModuleFactory)
    }
    KoinDefinition(module, remindersModuleFactory)

    val lastWsPing = object : Function2<Scope, ParametersHolder, LastWsPing> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LastWsPing =
          LastWsPingDefinition.instance(scope, parameters)
    }

    val lastWsPingFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, LastWsPing::class, null,
        lastWsPing, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(lastWsPingFactory)
    }
    KoinDefinition(module, lastWsPingFactory)

    val timeProvider = object : Function2<Scope, ParametersHolder, TimeProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): TimeProvider =
          TimeProviderDefinition.instance(scope, parameters)
    }

    val timeProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, TimeProvider::class, null,
        timeProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(timeProviderFactory)
    }
    KoinDefinition(module, timeProviderFactory)

    val updateOldAppManager = object : Function2<Scope, ParametersHolder, UpdateOldAppManager>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UpdateOldAppManager =
          UpdateOldAppManagerDefinition.instance(scope, parameters)
    }

    val updateOldAppManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        UpdateOldAppManager::class, null, updateOldAppManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(updateOldAppManagerFactory)
    }
    KoinDefinition(module, updateOldAppManagerFactory)

    val supertextPath = object : Function2<Scope, ParametersHolder, SupertextPath> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): SupertextPath =
          SupertextPathDefinition.instance(scope, parameters)
    }

    val supertextPathFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, SupertextPath::class,
        null, supertextPath, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(supertextPathFactory)
    }
    KoinDefinition(module, supertextPathFactory)

    val fileRestrictionModule = object : Function2<Scope, ParametersHolder,
        FileRestrictionModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FileRestrictionModule =
          FileRestrictionModuleDefinition.instance(scope, parameters)
    }

    val fileRestrictionModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        FileRestrictionModule::class, null, fileRestrictionModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(fileRestrictionModuleFactory)
    }
    KoinDefinition(module, fileRestrictionModuleFactory)

    // AttachmentFactory is registered as a Kind.Singleton despite its name, so callers share one
    // instance rather than getting a new one per request.
    val attachmentFactory = object : Function2<Scope, ParametersHolder, AttachmentFactory> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentFactory =
          AttachmentFactoryDefinition.instance(scope, parameters)
    }

    val attachmentFactoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AttachmentFactory::class, null, attachmentFactory, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(attachmentFactoryFactory)
    }
    KoinDefinition(module, attachmentFactoryFactory)

    val fileAttachmentProcessor = object : Function2<Scope, ParametersHolder,
        FileAttachmentProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FileAttachmentProcessor =
          FileAttachmentProcessorDefinition.instance(scope, parameters)
    }

    val fileAttachmentProcessorFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        FileAttachmentProcessor::class, null, fileAttachmentProcessor, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(fileAttachmentProcessorFactory)
    }
    KoinDefinition(module, fileAttachmentProcessorFactory)

    val purchaseManager = object : Function2<Scope, ParametersHolder, PurchaseManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PurchaseManager =
          PurchaseManagerDefinition.instance(scope, parameters)
    }

    val purchaseManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, PurchaseManager::class,
        null, purchaseManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(purchaseManagerFactory)
    }
    KoinDefinition(module, purchaseManagerFactory)

    val alertNotificationModule = object : Function2<Scope, ParametersHolder,
        AlertNotificationModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AlertNotificationModule =
          AlertNotificationModuleDefinition(scope, parameters)
    }

    val alertNotificationModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AlertNotificationModule::class, null, alertNotificationModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(alertNotificationModuleFactory)
    }
    KoinDefinition(module, alertNotificationModuleFactory)

    val attachmentHistoryRepository = object : Function2<Scope, ParametersHolder,
        AttachmentHistoryRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentHistoryRepository =
          AttachmentHistoryRepositoryDefinition(scope, parameters)
    }

    val attachmentHistoryRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AttachmentHistoryRepository::class, null, attachmentHistoryRepository, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(attachmentHistoryRepositoryFactory)
    }
    KoinDefinition(module, attachmentHistoryRepositoryFactory)

    val notificationSynchronisationModule = object : Function2<Scope, ParametersHolder,
        NotificationSynchronisationModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationSynchronisationModule =
          NotificationSynchronisationModuleDefinition(scope, parameters)
    }

    val notificationSynchronisationModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NotificationSynchronisationModule::class, null, notificationSynchronisationModule,
        Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(notificationSynchronisationModuleFactory)
    }
    KoinDefinition(module, notificationSynchronisationModuleFactory)

    val cacheExoPlayer = object : Function2<Scope, ParametersHolder, CacheExoPlayer> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CacheExoPlayer =
          CacheExoPlayerDefinition(scope, parameters)
    }

    val cacheExoPlayerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, CacheExoPlayer::class,
        null, cacheExoPlayer, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(cacheExoPlayerFactory)
    }
    KoinDefinition(module, cacheExoPlayerFactory)

    val exoPlayerDownloader = object : Function2<Scope, ParametersHolder, ExoPlayerDownloader>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ExoPlayerDownloader =
          ExoPlayerDownloaderDefinition(scope, parameters)
    }

    val exoPlayerDownloaderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ExoPlayerDownloader::class, null, exoPlayerDownloader, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(exoPlayerDownloaderFactory)
    }
    KoinDefinition(module, exoPlayerDownloaderFactory)

    val downloadProgressModule = object : Function2<Scope, ParametersHolder,
        DownloadProgressModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DownloadProgressModule =
          DownloadProgressModuleDefinition(scope, parameters)
    }

    val downloadProgressModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        DownloadProgressModule::class, null, downloadProgressModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(downloadProgressModuleFactory)
    }
    KoinDefinition(module, downloadProgressModuleFactory)

    val uploadStoryProgressModule = object : Function2<Scope, ParametersHolder,
        UploadStoryProgressModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UploadStoryProgressModule =
          UploadStoryProgressModuleDefinition(scope, parameters)
    }

    val uploadStoryProgressModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        UploadStoryProgressModule::class, null, uploadStoryProgressModule, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(uploadStoryProgressModuleFactory)
    }
    KoinDefinition(module, uploadStoryProgressModuleFactory)

    val actionMenuChatFactory = object : Function2<Scope, ParametersHolder,
        ActionMenuChatFactory> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ActionMenuChatFactory =
          ActionMenuChatFactoryDefinition(scope, parameters)
    }

    val actionMenuChatFactoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ActionMenuChatFactory::class, null, actionMenuChatFactory, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(actionMenuChatFactoryFactory)
    }
    KoinDefinition(module, actionMenuChatFactoryFactory)

    val connectivityWatcher = object : Function2<Scope, ParametersHolder, ConnectivityWatcher>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ConnectivityWatcher =
          ConnectivityProviderDefinition(scope, parameters)
    }

    val connectivityWatcherFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ConnectivityWatcher::class, null, connectivityWatcher, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(connectivityWatcherFactory)
    }
    KoinDefinition(module, connectivityWatcherFactory)

    val emojiManager = object : Function2<Scope, ParametersHolder, EmojiManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): EmojiManager =
          EmojiManagerDefinition(scope, parameters)
    }

    val emojiManagerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, EmojiManager::class, null,
        emojiManager, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(emojiManagerFactory)
    }
    KoinDefinition(module, emojiManagerFactory)

    val notificationChannelProvider = object : Function2<Scope, ParametersHolder,
        NotificationChannelProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationChannelProvider =
          NotificationChannelProviderDefinition(scope, parameters)
    }

    val notificationChannelProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NotificationChannelProvider::class, null, notificationChannelProvider, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(notificationChannelProviderFactory)
    }
    KoinDefinition(module, notificationChannelProviderFactory)

    val zenDeskProvider = object : Function2<Scope, ParametersHolder, ZenDeskProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ZenDeskProvider
          =
          ZenDeskProviderDefinition(scope, parameters)
    }

    val zenDeskProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, ZenDeskProvider::class,
        null, zenDeskProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(zenDeskProviderFactory)
    }
    KoinDefinition(module, zenDeskProviderFactory)

    val locationProvider = object : Function2<Scope, ParametersHolder, LocationProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LocationProvider
          =
          LocationProviderDefinition(scope, parameters)
    }

    val locationProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        LocationProvider::class, null, locationProvider, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(locationProviderFactory)
    }
    KoinDefinition(module, locationProviderFactory)

    val locationCountriesProvider = object : Function2<Scope, ParametersHolder,
        LocationCountriesProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          LocationCountriesProvider =
          LocationCountriesProviderDefinition(scope, parameters)
    }

    val locationCountriesProviderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        LocationCountriesProvider::class, null, locationCountriesProvider, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(locationCountriesProviderFactory)
    }
    KoinDefinition(module, locationCountriesProviderFactory)

    val databaseSaverRepository = object : Function2<Scope, ParametersHolder,
        DatabaseSaverRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DatabaseSaverRepository =
          DatabaseSaverRepositoryDefinition(scope, parameters)
    }

    val databaseSaverRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        DatabaseSaverRepository::class, null, databaseSaverRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(databaseSaverRepositoryFactory)
    }
    KoinDefinition(module, databaseSaverRepositoryFactory)

    val pinSMSModule = object : Function2<Scope, ParametersHolder, PinSMSModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): PinSMSModule =
          PinSMSModuleDefinition(scope, parameters)
    }

    val pinSMSModuleFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, PinSMSModule::class, null,
        pinSMSModule, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(pinSMSModuleFactory)
    }
    KoinDefinition(module, pinSMSModuleFactory)

    val pendingInvitationController = object : Function2<Scope, ParametersHolder,
        PendingInvitationController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PendingInvitationController =
          PendingInvitationControllerDefinition(scope, parameters)
    }

    val pendingInvitationControllerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PendingInvitationController::class, null, pendingInvitationController, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(pendingInvitationControllerFactory)
    }
    KoinDefinition(module, pendingInvitationControllerFactory)

    val afterLoginController = object : Function2<Scope, ParametersHolder,
        AfterLoginController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AfterLoginController =
          AfterLoginControllerDefinition(scope, parameters)
    }

    val afterLoginControllerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AfterLoginController::class, null, afterLoginController, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(afterLoginControllerFactory)
    }
    KoinDefinition(module, afterLoginControllerFactory)

    val messageRepository = object : Function2<Scope, ParametersHolder, MessageRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageRepository =
          MessageRepositoryDefinition(scope, parameters)
    }

    val messageRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MessageRepository::class, null, messageRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(messageRepositoryFactory)
    }
    KoinDefinition(module, messageRepositoryFactory)

    val localPersistentRepository = object : Function2<Scope, ParametersHolder,
        LocalPersistentRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          LocalPersistentRepository =
          LocalPersistentRepositoryDefinition(scope, parameters)
    }

    val localPersistentRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        LocalPersistentRepository::class, null, localPersistentRepository, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(localPersistentRepositoryFactory)
    }
    KoinDefinition(module, localPersistentRepositoryFactory)

    val wsMessageRepository = object : Function2<Scope, ParametersHolder,
        WsMessageRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          WsMessageRepository =
          WsMessageRepositoryDefinition(scope, parameters)
    }

    val wsMessageRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        WsMessageRepository::class, null, wsMessageRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(wsMessageRepositoryFactory)
    }
    KoinDefinition(module, wsMessageRepositoryFactory)

    val mediaAttachmentRepository = object : Function2<Scope, ParametersHolder,
        MediaAttachmentRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaAttachmentRepository =
          MediaAttachmentRepositoryDefinition(scope, parameters)
    }

    val mediaAttachmentRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MediaAttachmentRepository::class, null, mediaAttachmentRepository, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(mediaAttachmentRepositoryFactory)
    }
    KoinDefinition(module, mediaAttachmentRepositoryFactory)

    val communityRepository = object : Function2<Scope, ParametersHolder, CommunityRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityRepository =
          CommunityRepositoryDefinition(scope, parameters)
    }

    val communityRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunityRepository::class, null, communityRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(communityRepositoryFactory)
    }
    KoinDefinition(module, communityRepositoryFactory)

    val reactionsRepository = object : Function2<Scope, ParametersHolder, ReactionsRepository>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ReactionsRepository =
          ReactionsRepositoryDefinition(scope, parameters)
    }

    val reactionsRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ReactionsRepository::class, null, reactionsRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(reactionsRepositoryFactory)
    }
    KoinDefinition(module, reactionsRepositoryFactory)

    val aiPersonasRepository = object : Function2<Scope, ParametersHolder,
        AiPersonasRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AiPersonasRepository =
          AiPersonasRepositoryDefinition(scope, parameters)
    }

    val aiPersonasRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AiPersonasRepository::class, null, aiPersonasRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(aiPersonasRepositoryFactory)
    }
    KoinDefinition(module, aiPersonasRepositoryFactory)

    val storiesRepository = object : Function2<Scope, ParametersHolder, StoriesRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoriesRepository =
          StoriesRepositoryDefinition(scope, parameters)
    }

    val storiesRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StoriesRepository::class, null, storiesRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(storiesRepositoryFactory)
    }
    KoinDefinition(module, storiesRepositoryFactory)

    val accountDeleteRepository = object : Function2<Scope, ParametersHolder,
        AccountDeleteRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AccountDeleteRepository =
          AccountDeleteRepositoryDefinition(scope, parameters)
    }

    val accountDeleteRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AccountDeleteRepository::class, null, accountDeleteRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(accountDeleteRepositoryFactory)
    }
    KoinDefinition(module, accountDeleteRepositoryFactory)

    val chatRepository = object : Function2<Scope, ParametersHolder, ChatRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ChatRepository =
          ChatRepositoryDefinition(scope, parameters)
    }

    val chatRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, ChatRepository::class,
        null, chatRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(chatRepositoryFactory)
    }
    KoinDefinition(module, chatRepositoryFactory)

    val certificatesRepository = object : Function2<Scope, ParametersHolder,
        CertificatesRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CertificatesRepository =
          CertificatesRepositoryDefinition(scope, parameters)
    }

    val certificatesRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CertificatesRepository::class, null, certificatesRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(certificatesRepositoryFactory)
    }
    KoinDefinition(module, certificatesRepositoryFactory)

    val chatHeaderController = object : Function2<Scope, ParametersHolder,
        ChatHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatHeaderController =
          ChatHeaderControllerDefinition(scope, parameters)
    }

    val chatHeaderControllerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChatHeaderController::class, null, chatHeaderController, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(chatHeaderControllerFactory)
    }
    KoinDefinition(module, chatHeaderControllerFactory)

    val mentionsRepository = object : Function2<Scope, ParametersHolder, MentionsRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MentionsRepository =
          MentionsRepositoryDefinition(scope, parameters)
    }

    val mentionsRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MentionsRepository::class, null, mentionsRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(mentionsRepositoryFactory)
    }
    KoinDefinition(module, mentionsRepositoryFactory)

    val firebaseDynamicLinkHandler = object : Function2<Scope, ParametersHolder,
        FirebaseDynamicLinkHandler> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FirebaseDynamicLinkHandler =
          FirebaseDynamicLinkHandler(scope.androidApplication(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get<StDb>().mainDao)
    }

    val firebaseDynamicLinkHandlerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        FirebaseDynamicLinkHandler::class, null, firebaseDynamicLinkHandler, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(firebaseDynamicLinkHandlerFactory)
    }
    KoinDefinition(module, firebaseDynamicLinkHandlerFactory)

    // CommunitySimulatedData is registered unconditionally. This block has no switch, so it is
    // present wherever this module is loaded.
    val communitySimulatedData = object : Function2<Scope, ParametersHolder,
        CommunitySimulatedData> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySimulatedData =
          CommunitySimulatedData(scope.get())
    }

    val communitySimulatedDataFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunitySimulatedData::class, null, communitySimulatedData, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(communitySimulatedDataFactory)
    }
    KoinDefinition(module, communitySimulatedDataFactory)

    val dbTransactionExecutor = object : Function2<Scope, ParametersHolder,
        DbTransactionExecutor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DbTransactionExecutor =
          DbTransactionExecutor(scope.get())
    }

    val dbTransactionExecutorFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        DbTransactionExecutor::class, null, dbTransactionExecutor, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(dbTransactionExecutorFactory)
    }
    KoinDefinition(module, dbTransactionExecutorFactory)

    val themeHelper = object : Function2<Scope, ParametersHolder, ThemeHelper> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ThemeHelper =
          ThemeHelper(scope.get(), scope.get())
    }

    val themeHelperFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, ThemeHelper::class, null,
        themeHelper, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(themeHelperFactory)
    }
    KoinDefinition(module, themeHelperFactory)

    val buildVersionReader = object : Function2<Scope, ParametersHolder, BuildVersionReader> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BuildVersionReader =
          BuildVersionReader()
    }

    val buildVersionReaderFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        BuildVersionReader::class, null, buildVersionReader, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(buildVersionReaderFactory)
    }
    KoinDefinition(module, buildVersionReaderFactory)

    val competitionRepository = object : Function2<Scope, ParametersHolder,
        CompetitionRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionRepository =
          CompetitionRepository(scope.get(), scope.get(), scope.get(), scope.get<StDb>().mainDao, scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }

    val competitionRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CompetitionRepository::class, null, competitionRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(competitionRepositoryFactory)
    }
    KoinDefinition(module, competitionRepositoryFactory)

    val newChannelMemberController = object : Function2<Scope, ParametersHolder,
        NewChannelMemberController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewChannelMemberController =
          NewChannelMemberController()
    }

    val newChannelMemberControllerFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NewChannelMemberController::class, null, newChannelMemberController, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(newChannelMemberControllerFactory)
    }
    KoinDefinition(module, newChannelMemberControllerFactory)

    val marketingRepository = object : Function2<Scope, ParametersHolder, MarketingRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MarketingRepository =
          MarketingRepository(scope.androidApplication(), scope.get(), scope.get(), scope.get())
    }

    val marketingRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MarketingRepository::class, null, marketingRepository, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(marketingRepositoryFactory)
    }
    KoinDefinition(module, marketingRepositoryFactory)

    val hybridMessagingRepository = object : Function2<Scope, ParametersHolder,
        HybridMessagingRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HybridMessagingRepository =
          HybridMessagingRepository(scope.get(), scope.get())
    }

    val hybridMessagingRepositoryFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        HybridMessagingRepository::class, null, hybridMessagingRepository, Kind.Singleton)).also {
        module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(hybridMessagingRepositoryFactory)
    }
    KoinDefinition(module, hybridMessagingRepositoryFactory)

    // This is the first factory definition. From here on most blocks use Kind.Factory and
    // FactoryInstanceFactory, and none of them runs the createdAtStart step used for singletons.
    val inboxViewModel = object : Function2<Scope, ParametersHolder, InboxViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): InboxViewModel =
          InboxViewModel(
          scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }

    // Kind.Factory makes Koin run the lambda on every request. Two requests return two separate
    // InboxViewModel objects, and Koin keeps no state shared between them.
    val inboxViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, InboxViewModel::class,
        null, inboxViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    // As with the singletons, this KoinDefinition is built and then dropped.
    KoinDefinition(module, inboxViewModelFactory)

    val qRViewModel = object : Function2<Scope, ParametersHolder, QRViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): QRViewModel =
          QRViewModelDefinition(scope, parameters)
    }

    val qRViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, QRViewModel::class, null,
        qRViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, qRViewModelFactory)

    val slidesViewModel = object : Function2<Scope, ParametersHolder, SlidesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SlidesViewModel =
          SlidesViewModelDefinition(scope, parameters)
    }

    val slidesViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, SlidesViewModel::class,
        null, slidesViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, slidesViewModelFactory)

    val userDataFormViewModel = object : Function2<Scope, ParametersHolder,
        UserDataFormViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UserDataFormViewModel =
          UserDataFormViewModelDefinition(scope, parameters)
    }

    val userDataFormViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        UserDataFormViewModel::class, null, userDataFormViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, userDataFormViewModelFactory)

    val onboardingViewModel = object : Function2<Scope, ParametersHolder, OnboardingViewModel>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          OnboardingViewModel =
          OnboardingViewModelDefinition(scope, parameters)
    }

    val onboardingViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        OnboardingViewModel::class, null, onboardingViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, onboardingViewModelFactory)

    val groupMembersViewModel = object : Function2<Scope, ParametersHolder,
        GroupMembersViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          GroupMembersViewModel =
          GroupMembersViewModelDefinition(scope, parameters)
    }

    val groupMembersViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        GroupMembersViewModel::class, null, groupMembersViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, groupMembersViewModelFactory)

    val dlrViewViewModel = object : Function2<Scope, ParametersHolder, DlrViewViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): DlrViewViewModel
          =
          DlrViewViewModelDefinition(scope, parameters)
    }

    val dlrViewViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        DlrViewViewModel::class, null, dlrViewViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, dlrViewViewModelFactory)

    val userProfileViewModel = object : Function2<Scope, ParametersHolder, UserProfileViewModel>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UserProfileViewModel =
          UserProfileViewModelDefinition(scope, parameters)
    }

    val userProfileViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        UserProfileViewModel::class, null, userProfileViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, userProfileViewModelFactory)

    val groupSettingsViewModel = object : Function2<Scope, ParametersHolder,
        GroupSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          GroupSettingsViewModel =
          GroupSettingsViewModelDefinition(scope, parameters)
    }

    val groupSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        GroupSettingsViewModel::class, null, groupSettingsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, groupSettingsViewModelFactory)

    val hybridSettingsViewModel = object : Function2<Scope, ParametersHolder,
        HybridSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HybridSettingsViewModel =
          HybridSettingsViewModelDefinition(scope, parameters)
    }

    val hybridSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        HybridSettingsViewModel::class, null, hybridSettingsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, hybridSettingsViewModelFactory)

    val mainAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        MainAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MainAppSettingsViewModel =
          MainAppSettingsViewModelDefinition(scope, parameters)
    }

    val mainAppSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MainAppSettingsViewModel::class, null, mainAppSettingsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, mainAppSettingsViewModelFactory)

    val blockedUsersListAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        BlockedUsersListAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BlockedUsersListAppSettingsViewModel =
          BlockedUsersListAppSettingsViewModelDefinition(scope, parameters)
    }

    val blockedUsersListAppSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        BlockedUsersListAppSettingsViewModel::class, null,
        blockedUsersListAppSettingsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, blockedUsersListAppSettingsViewModelFactory)

    // ChatViewModel is a factory. Each request gets a fresh
    // instance, so any per-chat state has to be set on it after creation.
    val chatViewModel = object : Function2<Scope, ParametersHolder, ChatViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ChatViewModel =
          ChatViewModelDefinition(scope, parameters)
    }

    val chatViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, ChatViewModel::class,
        null, chatViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, chatViewModelFactory)

    // BaseMediaVisualizerViewModel gets its own definition, separate from the subclasses
    // registered below. Asking for this class returns a plain BaseMediaVisualizerViewModel, never
    // an image, video or media variant.
    val baseMediaVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        BaseMediaVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BaseMediaVisualizerViewModel =
          BaseMediaVisualizerViewModelDefinition(scope, parameters)
    }

    val baseMediaVisualizerViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        BaseMediaVisualizerViewModel::class, null, baseMediaVisualizerViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, baseMediaVisualizerViewModelFactory)

    // MediaVisualizerViewModel is keyed by its own class. Requesting BaseMediaVisualizerViewModel
    // will not return one of these.
    val mediaVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        MediaVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaVisualizerViewModel =
          MediaVisualizerViewModelDefinition(scope, parameters)
    }

    val mediaVisualizerViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MediaVisualizerViewModel::class, null, mediaVisualizerViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, mediaVisualizerViewModelFactory)

    val chatCreationViewModel = object : Function2<Scope, ParametersHolder,
        ChatCreationViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatCreationViewModel =
          ChatCreationViewModelDefinition(scope, parameters)
    }

    val chatCreationViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChatCreationViewModel::class, null, chatCreationViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, chatCreationViewModelFactory)

    val forwardViewModel = object : Function2<Scope, ParametersHolder, ForwardViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ForwardViewModel =
          ForwardViewModelDefinition(scope, parameters)
    }

    val forwardViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ForwardViewModel::class, null, forwardViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, forwardViewModelFactory)

    val stickerStoreViewModel = object : Function2<Scope, ParametersHolder,
        StickerStoreViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerStoreViewModel =
          StickerStoreViewModelDefinition(scope, parameters)
    }

    val stickerStoreViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StickerStoreViewModel::class, null, stickerStoreViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, stickerStoreViewModelFactory)

    val stickerSettingsViewModel = object : Function2<Scope, ParametersHolder,
        StickerSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerSettingsViewModel =
          StickerSettingsViewModelDefinition(scope, parameters)
    }

    val stickerSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StickerSettingsViewModel::class, null, stickerSettingsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, stickerSettingsViewModelFactory)

    val stickerItemDetailViewModel = object : Function2<Scope, ParametersHolder,
        StickerItemDetailViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerItemDetailViewModel =
          StickerItemDetailViewModelDefinition(scope, parameters)
    }

    val stickerItemDetailViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StickerItemDetailViewModel::class, null, stickerItemDetailViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, stickerItemDetailViewModelFactory)

    val remindersViewModel = object : Function2<Scope, ParametersHolder, RemindersViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemindersViewModel =
          RemindersViewModelDefinition(scope, parameters)
    }

    val remindersViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        RemindersViewModel::class, null, remindersViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, remindersViewModelFactory)

    val favoriteMessagesViewModel = object : Function2<Scope, ParametersHolder,
        FavoriteMessagesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FavoriteMessagesViewModel =
          FavoriteMessagesViewModel(scope, parameters)
    }

    val favoriteMessagesViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.favorite.FavoriteMessagesViewModel::class, null, favoriteMessagesViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, favoriteMessagesViewModelFactory)

    val fallbackFeedbackDialogViewModel = object : Function2<Scope, ParametersHolder,
        FallbackFeedbackDialogViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FallbackFeedbackDialogViewModel =
          FallbackFeedbackDialogViewModel(scope, parameters)
    }

    val fallbackFeedbackDialogViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.chatview.FallbackFeedbackDialogViewModel::class, null, fallbackFeedbackDialogViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, fallbackFeedbackDialogViewModelFactory)

    val messageClickHandlerViewModel = object : Function2<Scope, ParametersHolder,
        MessageClickHandlerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageClickHandlerViewModel =
          MessageClickHandlerViewModel(scope, parameters)
    }

    val messageClickHandlerViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.chatview.MessageClickHandlerViewModel::class, null, messageClickHandlerViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, messageClickHandlerViewModelFactory)

    val messageActionViewModel = object : Function2<Scope, ParametersHolder,
        MessageActionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageActionViewModel =
          MessageActionViewModel(scope, parameters)
    }

    val messageActionViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.chatview.MessageActionViewModel::class, null, messageActionViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, messageActionViewModelFactory)

    val mediaCarouselMenuViewModel = object : Function2<Scope, ParametersHolder,
        MediaCarouselMenuViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaCarouselMenuViewModel =
          MediaCarouselMenuViewModel(scope, parameters)
    }

    val mediaCarouselMenuViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.attachmenthistory.menu.MediaCarouselMenuViewModel::class, null, mediaCarouselMenuViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, mediaCarouselMenuViewModelFactory)

    val mediaAttachmentViewModel = object : Function2<Scope, ParametersHolder,
        MediaAttachmentViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaAttachmentViewModel =
          MediaAttachmentViewModel(scope, parameters)
    }

    val mediaAttachmentViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.attachmenthistory.MediaAttachmentViewModel::class, null, mediaAttachmentViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, mediaAttachmentViewModelFactory)

    val attachmentHistoryViewModel = object : Function2<Scope, ParametersHolder,
        AttachmentHistoryViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentHistoryViewModel =
          AttachmentHistoryViewModel(scope, parameters)
    }

    val attachmentHistoryViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.attachmenthistory.AttachmentHistoryViewModel::class, null, attachmentHistoryViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, attachmentHistoryViewModelFactory)

    val bottomDialogListViewModel = object : Function2<Scope, ParametersHolder,
        BottomDialogListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BottomDialogListViewModel =
          BottomDialogListViewModel(scope, parameters)
    }

    val bottomDialogListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.bottomdialog.BottomDialogListViewModel::class, null, bottomDialogListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, bottomDialogListViewModelFactory)

    val pinnedMessagesViewModel = object : Function2<Scope, ParametersHolder,
        PinnedMessagesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PinnedMessagesViewModel =
          PinnedMessagesViewModel(scope, parameters)
    }

    val pinnedMessagesViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.pinmessages.PinnedMessagesViewModel::class, null, pinnedMessagesViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, pinnedMessagesViewModelFactory)

    val pickAvatarViewModel = object : Function2<Scope, ParametersHolder, PickAvatarViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PickAvatarViewModel =
          PickAvatarViewModel(scope, parameters)
    }

    val pickAvatarViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        se.elvivel.android.ui.common.pickavatar.PickAvatarViewModel::class, null, pickAvatarViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, pickAvatarViewModelFactory)

    val cameraXViewModel = object : Function2<Scope, ParametersHolder, CameraXViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraXViewModel
          =
          se.elvivel.android.di.cameraXViewModelFactory(scope, parameters)
    }

    val cameraXViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CameraXViewModel::class, null, cameraXViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, cameraXViewModelFactory)

    val imageVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        ImageVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ImageVisualizerViewModel =
          se.elvivel.android.di.imageVisualizerViewModelFactory(scope, parameters)
    }

    val imageVisualizerViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ImageVisualizerViewModel::class, null, imageVisualizerViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, imageVisualizerViewModelFactory)

    val videoVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        VideoVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          VideoVisualizerViewModel =
          se.elvivel.android.di.videoVisualizerViewModelFactory(scope, parameters)
    }

    val videoVisualizerViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        VideoVisualizerViewModel::class, null, videoVisualizerViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, videoVisualizerViewModelFactory)

    val contactSupportViewModel = object : Function2<Scope, ParametersHolder,
        ContactSupportViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactSupportViewModel =
          se.elvivel.android.di.contactSupportViewModelFactory(scope, parameters)
    }

    val contactSupportViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ContactSupportViewModel::class, null, contactSupportViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, contactSupportViewModelFactory)

    val groupEasyJoinLinkViewModel = object : Function2<Scope, ParametersHolder,
        GroupEasyJoinLinkViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          GroupEasyJoinLinkViewModel =
          se.elvivel.android.di.groupEasyJoinLinkViewModelFactory(scope, parameters)
    }

    val groupEasyJoinLinkViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        GroupEasyJoinLinkViewModel::class, null, groupEasyJoinLinkViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, groupEasyJoinLinkViewModelFactory)

    val chooseLocationViewModel = object : Function2<Scope, ParametersHolder,
        ChooseLocationViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChooseLocationViewModel =
          se.elvivel.android.di.chooseLocationViewModelFactory(scope, parameters)
    }

    val chooseLocationViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChooseLocationViewModel::class, null, chooseLocationViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, chooseLocationViewModelFactory)

    val askToCreateGroupViewModel = object : Function2<Scope, ParametersHolder,
        AskToCreateGroupViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AskToCreateGroupViewModel =
          se.elvivel.android.di.askToCreateGroupViewModelFactory(scope, parameters)
    }

    val askToCreateGroupViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AskToCreateGroupViewModel::class, null, askToCreateGroupViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, askToCreateGroupViewModelFactory)

    val viewLocationViewModel = object : Function2<Scope, ParametersHolder,
        ViewLocationViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ViewLocationViewModel =
          se.elvivel.android.di.viewLocationViewModelFactory(scope, parameters)
    }

    val viewLocationViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ViewLocationViewModel::class, null, viewLocationViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, viewLocationViewModelFactory)

    val contactsSelectionViewModel = object : Function2<Scope, ParametersHolder,
        ContactsSelectionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactsSelectionViewModel =
          se.elvivel.android.di.contactsSelectionViewModelFactory(scope, parameters)
    }

    val contactsSelectionViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ContactsSelectionViewModel::class, null, contactsSelectionViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, contactsSelectionViewModelFactory)

    val pendingInvitationReminderViewModel = object : Function2<Scope, ParametersHolder,
        PendingInvitationReminderViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PendingInvitationReminderViewModel =
          se.elvivel.android.di.pendingInvitationReminderViewModelFactory(scope, parameters)
    }

    val pendingInvitationReminderViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PendingInvitationReminderViewModel::class, null, pendingInvitationReminderViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, pendingInvitationReminderViewModelFactory)

    val pngListViewModel = object : Function2<Scope, ParametersHolder, PngListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): PngListViewModel
          =
          se.elvivel.android.di.pngListViewModelFactory(scope, parameters)
    }

    val pngListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PngListViewModel::class, null, pngListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, pngListViewModelFactory)

    val contactsViewModel = object : Function2<Scope, ParametersHolder, ContactsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactsViewModel =
          se.elvivel.android.di.contactsViewModelFactory(scope, parameters)
    }

    val contactsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ContactsViewModel::class, null, contactsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, contactsViewModelFactory)

    val memberOptionViewModel = object : Function2<Scope, ParametersHolder,
        MemberOptionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MemberOptionViewModel =
          se.elvivel.android.di.memberOptionViewModelFactory(scope, parameters)
    }

    val memberOptionViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MemberOptionViewModel::class, null, memberOptionViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, memberOptionViewModelFactory)

    val reactionsDialogViewModel = object : Function2<Scope, ParametersHolder,
        ReactionsDialogViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ReactionsDialogViewModel =
          ReactionsDialogViewModelDefinition(scope, parameters)
    }

    val reactionsDialogViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ReactionsDialogViewModel::class, null, reactionsDialogViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, reactionsDialogViewModelFactory)

    val communitySpaceViewModel = object : Function2<Scope, ParametersHolder,
        CommunitySpaceViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySpaceViewModel =
          CommunitySpaceViewModelDefinition(scope, parameters)
    }

    val communitySpaceViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunitySpaceViewModel::class, null, communitySpaceViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, communitySpaceViewModelFactory)

    val communityPageViewModel = object : Function2<Scope, ParametersHolder,
        CommunityPageViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityPageViewModel =
          CommunityPageViewModelDefinition(scope, parameters)
    }

    val communityPageViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunityPageViewModel::class, null, communityPageViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, communityPageViewModelFactory)

    val communityAnnouncementsViewModel = object : Function2<Scope, ParametersHolder,
        CommunityAnnouncementsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityAnnouncementsViewModel =
          CommunityAnnouncementsViewModelDefinition(scope, parameters)
    }

    val communityAnnouncementsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunityAnnouncementsViewModel::class, null, communityAnnouncementsViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, communityAnnouncementsViewModelFactory)

    val createCommunityViewModel = object : Function2<Scope, ParametersHolder,
        CreateCommunityViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CreateCommunityViewModel =
          CreateCommunityViewModelDefinition(scope, parameters)
    }

    val createCommunityViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CreateCommunityViewModel::class, null, createCommunityViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, createCommunityViewModelFactory)

    val channelMembersListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelMembersListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelMembersListViewModel =
          ChannelMembersListViewModelDefinition(scope, parameters)
    }

    val channelMembersListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelMembersListViewModel::class, null, channelMembersListViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, channelMembersListViewModelFactory)

    val communityMembersListViewModel = object : Function2<Scope, ParametersHolder,
        CommunityMembersListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityMembersListViewModel =
          CommunityMembersListViewModelDefinition(scope, parameters)
    }

    val communityMembersListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunityMembersListViewModel::class, null, communityMembersListViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, communityMembersListViewModelFactory)

    val adminsLogsListViewModel = object : Function2<Scope, ParametersHolder,
        AdminsLogsListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AdminsLogsListViewModel =
          AdminsLogsListViewModelDefinition(scope, parameters)
    }

    val adminsLogsListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AdminsLogsListViewModel::class, null, adminsLogsListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, adminsLogsListViewModelFactory)

    val channelMemberPermissionViewModel = object : Function2<Scope, ParametersHolder,
        ChannelMemberPermissionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelMemberPermissionViewModel =
          ChannelMemberPermissionViewModelDefinition(scope, parameters)
    }

    val channelMemberPermissionViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelMemberPermissionViewModel::class, null, channelMemberPermissionViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, channelMemberPermissionViewModelFactory)

    val communityMemberPermissionViewModel = object : Function2<Scope, ParametersHolder,
        CommunityMemberPermissionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityMemberPermissionViewModel =
          CommunityMemberPermissionViewModelDefinition(scope, parameters)
    }

    val communityMemberPermissionViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunityMemberPermissionViewModel::class, null, communityMemberPermissionViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, communityMemberPermissionViewModelFactory)

    val contactsAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        ContactsAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactsAppSettingsViewModel =
          ContactsAppSettingsViewModelDefinition(scope, parameters)
    }

    val contactsAppSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ContactsAppSettingsViewModel::class, null, contactsAppSettingsViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, contactsAppSettingsViewModelFactory)

    val appInfoViewModel = object : Function2<Scope, ParametersHolder, AppInfoViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppInfoViewModel
          =
          AppInfoViewModelDefinition(scope, parameters)
    }

    val appInfoViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AppInfoViewModel::class, null, appInfoViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, appInfoViewModelFactory)

    val helpAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        HelpAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HelpAppSettingsViewModel =
          HelpAppSettingsViewModelDefinition(scope, parameters)
    }

    val helpAppSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        HelpAppSettingsViewModel::class, null, helpAppSettingsViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, helpAppSettingsViewModelFactory)

    val editAccountViewModel = object : Function2<Scope, ParametersHolder, EditAccountViewModel>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          EditAccountViewModel =
          EditAccountViewModelFactory(scope, parameters)
    }

    val editAccountViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        EditAccountViewModel::class, null, editAccountViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, editAccountViewModelFactory)

    val communityAdminListViewModel = object : Function2<Scope, ParametersHolder,
        CommunityAdminListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityAdminListViewModel =
          CommunityAdminListViewModelFactory(scope, parameters)
    }

    val communityAdminListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunityAdminListViewModel::class, null, communityAdminListViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, communityAdminListViewModelFactory)

    val channelAdminListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelAdminListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelAdminListViewModel =
          ChannelAdminListViewModelFactory(scope, parameters)
    }

    val channelAdminListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelAdminListViewModel::class, null, channelAdminListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, channelAdminListViewModelFactory)

    val storyArchiveViewModel = object : Function2<Scope, ParametersHolder,
        StoryArchiveViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoryArchiveViewModel =
          StoryArchiveViewModelFactory(scope, parameters)
    }

    val storyArchiveViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StoryArchiveViewModel::class, null, storyArchiveViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, storyArchiveViewModelFactory)

    val channelsInboxListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelsInboxListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsInboxListViewModel =
          ChannelsInboxListViewModelFactory(scope, parameters)
    }

    val channelsInboxListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelsInboxListViewModel::class, null, channelsInboxListViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, channelsInboxListViewModelFactory)

    val deleteAccountViewModel = object : Function2<Scope, ParametersHolder,
        DeleteAccountViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DeleteAccountViewModel =
          DeleteAccountViewModelFactory(scope, parameters)
    }

    val deleteAccountViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        DeleteAccountViewModel::class, null, deleteAccountViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, deleteAccountViewModelFactory)

    val channelsListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelsListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsListViewModel =
          ChannelsListViewModelFactory(scope, parameters)
    }

    val channelsListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelsListViewModel::class, null, channelsListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, channelsListViewModelFactory)

    val communitySettingsViewModel = object : Function2<Scope, ParametersHolder,
        CommunitySettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySettingsViewModel =
          CommunitySettingsViewModelFactory(scope, parameters)
    }

    val communitySettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunitySettingsViewModel::class, null, communitySettingsViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, communitySettingsViewModelFactory)

    val createChannelViewModel = object : Function2<Scope, ParametersHolder,
        CreateChannelViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CreateChannelViewModel =
          CreateChannelViewModelFactory(scope, parameters)
    }

    val createChannelViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CreateChannelViewModel::class, null, createChannelViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, createChannelViewModelFactory)

    val channelPageViewModel = object : Function2<Scope, ParametersHolder,
        ChannelPageViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelPageViewModel =
          ChannelPageViewModelFactory(scope, parameters)
    }

    val channelPageViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChannelPageViewModel::class, null, channelPageViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, channelPageViewModelFactory)

    val submitContributionViewModel = object : Function2<Scope, ParametersHolder,
        SubmitContributionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SubmitContributionViewModel =
          SubmitContributionViewModelFactory(scope, parameters)
    }

    val submitContributionViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        SubmitContributionViewModel::class, null, submitContributionViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, submitContributionViewModelFactory)

    val competitionChannelInfoPageViewModel = object : Function2<Scope, ParametersHolder,
        CompetitionChannelInfoPageViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionChannelInfoPageViewModel =
          CompetitionChannelInfoPageViewModelFactory(scope, parameters)
    }

    val competitionChannelInfoPageViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CompetitionChannelInfoPageViewModel::class, null, competitionChannelInfoPageViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, competitionChannelInfoPageViewModelFactory)

    val competitionsListViewModel = object : Function2<Scope, ParametersHolder,
        CompetitionsListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionsListViewModel =
          CompetitionsListViewModelFactory(scope, parameters)
    }

    val competitionsListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CompetitionsListViewModel::class, null, competitionsListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, competitionsListViewModelFactory)

    val competitionLeaderboardListViewModel = object : Function2<Scope, ParametersHolder,
        CompetitionLeaderboardListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionLeaderboardListViewModel =
          CompetitionLeaderboardListViewModelFactory(scope, parameters)
    }

    val competitionLeaderboardListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CompetitionLeaderboardListViewModel::class, null, competitionLeaderboardListViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, competitionLeaderboardListViewModelFactory)

    val pickVideoViewModel = object : Function2<Scope, ParametersHolder, PickVideoViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PickVideoViewModel =
          PickVideoViewModelDefinition.instance(scope, parameters)
    }

    val pickVideoViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PickVideoViewModel::class, null, pickVideoViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, pickVideoViewModelFactory)

    val aiPersonasListViewModel = object : Function2<Scope, ParametersHolder,
        AiPersonasListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AiPersonasListViewModel =
          AiPersonasListViewModelDefinition.instance(scope, parameters)
    }

    val aiPersonasListViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        AiPersonasListViewModel::class, null, aiPersonasListViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, aiPersonasListViewModelFactory)

    val certificatesViewModel = object : Function2<Scope, ParametersHolder,
        CertificatesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CertificatesViewModel =
          CertificatesViewModelDefinition.instance(scope, parameters)
    }

    val certificatesViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CertificatesViewModel::class, null, certificatesViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, certificatesViewModelFactory)

    val firebaseLinkViewModel = object : Function2<Scope, ParametersHolder,
        FirebaseLinkViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FirebaseLinkViewModel =
          FirebaseLinkViewModelDefinition.instance(scope, parameters)
    }

    val firebaseLinkViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        FirebaseLinkViewModel::class, null, firebaseLinkViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, firebaseLinkViewModelFactory)

    val communitySearchViewModel = object : Function2<Scope, ParametersHolder,
        CommunitySearchViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySearchViewModel =
          CommunitySearchViewModelDefinition.instance(scope, parameters)
    }

    val communitySearchViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CommunitySearchViewModel::class, null, communitySearchViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, communitySearchViewModelFactory)

    val createStoryViewModel = object : Function2<Scope, ParametersHolder,
        CreateStoryViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CreateStoryViewModel =
          CreateStoryViewModelDefinition.instance(scope, parameters)
    }

    val createStoryViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        CreateStoryViewModel::class, null, createStoryViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, createStoryViewModelFactory)

    val supertextEasyJoinLinkViewModel = object : Function2<Scope, ParametersHolder,
        SupertextEasyJoinLinkViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextEasyJoinLinkViewModel =
          SupertextEasyJoinLinkViewModelDefinition.instance(scope, parameters)
    }

    val supertextEasyJoinLinkViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        SupertextEasyJoinLinkViewModel::class, null, supertextEasyJoinLinkViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, supertextEasyJoinLinkViewModelFactory)

    val storyViewerViewModel = object : Function2<Scope, ParametersHolder,
        StoryViewerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoryViewerViewModel =
          StoryViewerViewModelDefinition.instance(scope, parameters)
    }

    val storyViewerViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StoryViewerViewModel::class, null, storyViewerViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, storyViewerViewModelFactory)

    val storyVisibilityDialogViewModel = object : Function2<Scope, ParametersHolder,
        StoryVisibilityDialogViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoryVisibilityDialogViewModel =
          StoryVisibilityDialogViewModelDefinition.instance(scope, parameters)
    }

    val storyVisibilityDialogViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StoryVisibilityDialogViewModel::class, null, storyVisibilityDialogViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, storyVisibilityDialogViewModelFactory)

    val notificationAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        NotificationAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationAppSettingsViewModel =
          NotificationAppSettingsViewModelDefinition.instance(scope, parameters)
    }

    val notificationAppSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NotificationAppSettingsViewModel::class, null, notificationAppSettingsViewModel,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, notificationAppSettingsViewModelFactory)

    val storageAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        StorageAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StorageAppSettingsViewModel =
          StorageAppSettingsViewModelDefinition.instance(scope, parameters)
    }

    val storageAppSettingsViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        StorageAppSettingsViewModel::class, null, storageAppSettingsViewModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, storageAppSettingsViewModelFactory)

    val readModeViewModel = object : Function2<Scope, ParametersHolder, ReadModeViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ReadModeViewModel =
          ReadModeViewModelDefinition.instance(scope, parameters)
    }

    val readModeViewModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ReadModeViewModel::class, null, readModeViewModel, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, readModeViewModelFactory)

    // HybridMessagingSettingsModel is registered as a factory like the view models, even though
    // its name does not end in ViewModel.
    val hybridMessagingSettingsModel = object : Function2<Scope, ParametersHolder,
        HybridMessagingSettingsModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HybridMessagingSettingsModel =
          HybridMessagingSettingsModelDefinition.instance(scope, parameters)
    }

    val hybridMessagingSettingsModelFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        HybridMessagingSettingsModel::class, null, hybridMessagingSettingsModel, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, hybridMessagingSettingsModelFactory)

    // WssClient goes back to the singleton pattern: SingleInstanceFactory and the createdAtStart
    // check. It is declared after the factories but is shared app-wide like the singletons at the top.
    val wssClient = object : Function2<Scope, ParametersHolder, WssClient> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): WssClient =
          WssClientDefinition.instance(scope, parameters)
    }

    // Like every other definition here, WssClient has a null qualifier, so this is the only
    // definition that can answer a request for WssClient in this scope.
    val wssClientFactory = SingleInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, WssClient::class, null,
        wssClient, Kind.Singleton)).also { module.indexPrimaryType(it) }
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(wssClientFactory)
    }
    KoinDefinition(module, wssClientFactory)

    // TimerProvider is a Kind.Factory, unlike most of the providers above. Each request gets its
    // own instance, so timers held by one holder are not visible to another.
    val timerProvider = object : Function2<Scope, ParametersHolder, TimerProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): TimerProvider =
          TimerProviderFactory(scope, parameters)
    }

    // Being a factory, TimerProvider has no createdAtStart step.
    val timerProviderFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier, TimerProvider::class,
        null, timerProvider, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, timerProviderFactory)

    // The chat view controllers from here on are factories. Each request gets a new controller, so
    // two chat screens do not share separator, header or grouping state through Koin.
    val newMessagesSeparatorController = object : Function2<Scope, ParametersHolder,
        NewMessagesSeparatorController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewMessagesSeparatorController =
          NewMessagesSeparatorControllerFactory(scope, parameters)
    }

    val newMessagesSeparatorControllerFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NewMessagesSeparatorController::class, null, newMessagesSeparatorController,
        Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, newMessagesSeparatorControllerFactory)

    val pendingUsersHeaderController = object : Function2<Scope, ParametersHolder,
        PendingUsersHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PendingUsersHeaderController =
          PendingUsersHeaderControllerFactory(scope, parameters)
    }

    val pendingUsersHeaderControllerFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        PendingUsersHeaderController::class, null, pendingUsersHeaderController, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, pendingUsersHeaderControllerFactory)

    val newGroupHeaderController = object : Function2<Scope, ParametersHolder,
        NewGroupHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewGroupHeaderController =
          NewGroupHeaderControllerFactory(scope, parameters)
    }

    val newGroupHeaderControllerFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NewGroupHeaderController::class, null, newGroupHeaderController, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, newGroupHeaderControllerFactory)

    val newCompetitorHeaderController = object : Function2<Scope, ParametersHolder,
        NewCompetitorHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewCompetitorHeaderController =
          NewCompetitorHeaderControllerFactory(scope, parameters)
    }

    val newCompetitorHeaderControllerFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        NewCompetitorHeaderController::class, null, newCompetitorHeaderController, Kind.Factory)).also {
        module.indexPrimaryType(it) }
    KoinDefinition(module, newCompetitorHeaderControllerFactory)

    val mediaGrouperController = object : Function2<Scope, ParametersHolder,
        MediaGrouperController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaGrouperController =
          MediaGrouperControllerFactory(scope, parameters)
    }

    val mediaGrouperControllerFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MediaGrouperController::class, null, mediaGrouperController, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, mediaGrouperControllerFactory)

    // MorseMessageModule is registered unconditionally as a factory, with nothing here limiting it
    // to any particular build.
    val morseMessageModule = object : Function2<Scope, ParametersHolder, MorseMessageModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MorseMessageModule =
          MorseMessageModuleFactory(scope, parameters)
    }

    val morseMessageModuleFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        MorseMessageModule::class, null, morseMessageModule, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, morseMessageModuleFactory)

    val chatViewSoundHelper = object : Function2<Scope, ParametersHolder, ChatViewSoundHelper>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatViewSoundHelper =
          ChatViewSoundHelperFactory(scope, parameters)
    }

    val chatViewSoundHelperFactory = FactoryInstanceFactory(BeanDefinition(ScopeRegistry.rootScopeQualifier,
        ChatViewSoundHelper::class, null, chatViewSoundHelper, Kind.Factory)).also { module.indexPrimaryType(it) }
    KoinDefinition(module, chatViewSoundHelperFactory)
  }

  /**
   * Implementing Function1<Module, Unit> lets this object be passed wherever Koin expects a module
   * declaration block. Koin calls it with the Module to fill.
   */
  override operator fun invoke(module: Module) {
    // All registration happens in registerDefinitions, so calling invoke twice on the same Module
    // registers every definition a second time under the same keys.
    registerDefinitions(module)
  }
}

// The app's own module (App starts Koin with it): its body is SupertextKoinModuleLambda.
val koinModule = module(moduleDeclaration = SupertextKoinModuleLambda)
