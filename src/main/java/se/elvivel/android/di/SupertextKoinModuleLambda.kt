package se.elvivel.android.di

import com.QRCodeGenerator
import com.google.android.gms.internal.play_billing.a_2
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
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
import se.elvivel.android.domain.attachments.AttachmentFactory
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
    // Koin calls this lambda to build the instance. It ignores both the scope and the parameters,
    // so AppSP gets nothing from Koin at construction time.
    val appSP = object : Function2<Scope, ParametersHolder, AppSP> {
      // Since this is registered as Kind.Singleton, Koin runs this body once and hands the same
      // AppSP to every later request. Any state it keeps is shared across the whole app.
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppSP =
          AppSP()
    }

    // BeanDefinition arguments, in order: the scope qualifier from ScopeRegistry.a() (the same one
    // for every definition here), the class, a null qualifier, the lambda, and the kind. With a
    // null qualifier the class alone identifies the definition, so a second definition of AppSP in
    // the same scope would clash with this one. No other type is listed, so a request has to ask
    // for AppSP itself.
    val appSPFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), AppSP::class, null, appSP,
        Kind.Singleton), module)
    // Only singleton blocks have this check and the module.c call. Factory blocks further down
    // skip straight from a_2.l to KoinDefinition. Keep that split when adding definitions.
    if (module.a()) {
      module.c(appSPFactory)
    }
    // The KoinDefinition built here is discarded, and nothing is chained onto it for this class.
    KoinDefinition(module, appSPFactory)

    // Same singleton pattern as AppSP: no constructor arguments, one shared instance.
    val appConfigurationProvider = object : Function2<Scope, ParametersHolder,
        AppConfigurationProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppConfigurationProvider = AppConfigurationProvider()
    }

    val appConfigurationProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AppConfigurationProvider::class, null, appConfigurationProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(appConfigurationProviderFactory)
    }
    KoinDefinition(module, appConfigurationProviderFactory)

    val statsModule = object : Function2<Scope, ParametersHolder, StatsModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): StatsModule =
          StatsModule()
    }

    val statsModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), StatsModule::class, null,
        statsModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(statsModuleFactory)
    }
    KoinDefinition(module, statsModuleFactory)

    val notificationModule = object : Function2<Scope, ParametersHolder, NotificationModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationModule = NotificationModule()
    }

    val notificationModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        NotificationModule::class, null, notificationModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(notificationModuleFactory)
    }
    KoinDefinition(module, notificationModuleFactory)

    val featureGate = object : Function2<Scope, ParametersHolder, FeatureGate> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): FeatureGate =
          FeatureGate()
    }

    val featureGateFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), FeatureGate::class, null,
        featureGate, Kind.Singleton), module)
    if (module.a()) {
      module.c(featureGateFactory)
    }
    KoinDefinition(module, featureGateFactory)

    val syncBasicData = object : Function2<Scope, ParametersHolder, SyncBasicData> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): SyncBasicData =
          SyncBasicData()
    }

    val syncBasicDataFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), SyncBasicData::class,
        null, syncBasicData, Kind.Singleton), module)
    if (module.a()) {
      module.c(syncBasicDataFactory)
    }
    KoinDefinition(module, syncBasicDataFactory)

    val appShortcutManager = object : Function2<Scope, ParametersHolder, AppShortcutManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppShortcutManager = AppShortcutManager()
    }

    val appShortcutManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AppShortcutManager::class, null, appShortcutManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(appShortcutManagerFactory)
    }
    KoinDefinition(module, appShortcutManagerFactory)

    val logoutModule = object : Function2<Scope, ParametersHolder, LogoutModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LogoutModule =
          LogoutModule()
    }

    val logoutModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), LogoutModule::class, null,
        logoutModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(logoutModuleFactory)
    }
    KoinDefinition(module, logoutModuleFactory)

    val supertextContactsObserver = object : Function2<Scope, ParametersHolder,
        SupertextContactsObserver> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextContactsObserver = SupertextContactsObserver()
    }

    val supertextContactsObserverFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        SupertextContactsObserver::class, null, supertextContactsObserver, Kind.Singleton), module)
    if (module.a()) {
      module.c(supertextContactsObserverFactory)
    }
    KoinDefinition(module, supertextContactsObserverFactory)

    val messageAudioPlayer = object : Function2<Scope, ParametersHolder, MessageAudioPlayer> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageAudioPlayer = MessageAudioPlayer()
    }

    val messageAudioPlayerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        MessageAudioPlayer::class, null, messageAudioPlayer, Kind.Singleton), module)
    if (module.a()) {
      module.c(messageAudioPlayerFactory)
    }
    KoinDefinition(module, messageAudioPlayerFactory)

    val appStatus = object : Function2<Scope, ParametersHolder, AppStatus> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppStatus =
          AppStatus()
    }

    val appStatusFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), AppStatus::class, null,
        appStatus, Kind.Singleton), module)
    if (module.a()) {
      module.c(appStatusFactory)
    }
    KoinDefinition(module, appStatusFactory)

    val supertextDownloadManager = object : Function2<Scope, ParametersHolder,
        SupertextDownloadManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextDownloadManager = SupertextDownloadManager()
    }

    val supertextDownloadManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        SupertextDownloadManager::class, null, supertextDownloadManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(supertextDownloadManagerFactory)
    }
    KoinDefinition(module, supertextDownloadManagerFactory)

    // Repository is registered under its own class with a null qualifier. Anything that asks for a
    // subtype or an interface of it will not be matched by this definition.
    val repository = object : Function2<Scope, ParametersHolder, Repository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): Repository =
          Repository()
    }

    val repositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), Repository::class, null,
        repository, Kind.Singleton), module)
    if (module.a()) {
      module.c(repositoryFactory)
    }
    KoinDefinition(module, repositoryFactory)

    val blockUserRepository = object : Function2<Scope, ParametersHolder, BlockUserRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BlockUserRepository = BlockUserRepository()
    }

    val blockUserRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        BlockUserRepository::class, null, blockUserRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(blockUserRepositoryFactory)
    }
    KoinDefinition(module, blockUserRepositoryFactory)

    val pngRepository = object : Function2<Scope, ParametersHolder, PNGRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): PNGRepository =
          PNGRepository()
    }

    val pngRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), PNGRepository::class,
        null, pngRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(pngRepositoryFactory)
    }
    KoinDefinition(module, pngRepositoryFactory)

    val dLRModule = object : Function2<Scope, ParametersHolder, DLRModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): DLRModule =
          DLRModule()
    }

    val dLRModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), DLRModule::class, null,
        dLRModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(dLRModuleFactory)
    }
    KoinDefinition(module, dLRModuleFactory)

    val messagesModule = object : Function2<Scope, ParametersHolder, MessagesModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessagesModule = MessagesModule()
    }

    val messagesModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), MessagesModule::class,
        null, messagesModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(messagesModuleFactory)
    }
    KoinDefinition(module, messagesModuleFactory)

    val messagesQueue = object : Function2<Scope, ParametersHolder, MessagesQueue> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): MessagesQueue =
          MessagesQueue()
    }

    val messagesQueueFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), MessagesQueue::class,
        null, messagesQueue, Kind.Singleton), module)
    if (module.a()) {
      module.c(messagesQueueFactory)
    }
    KoinDefinition(module, messagesQueueFactory)

    val localFileSaver = object : Function2<Scope, ParametersHolder, LocalFileSaver> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          LocalFileSaver = LocalFileSaver()
    }

    val localFileSaverFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), LocalFileSaver::class,
        null, localFileSaver, Kind.Singleton), module)
    if (module.a()) {
      module.c(localFileSaverFactory)
    }
    KoinDefinition(module, localFileSaverFactory)

    val presencesModule = object : Function2<Scope, ParametersHolder, PresencesModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PresencesModule = PresencesModule()
    }

    val presencesModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), PresencesModule::class,
        null, presencesModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(presencesModuleFactory)
    }
    KoinDefinition(module, presencesModuleFactory)

    val toSCompliance = object : Function2<Scope, ParametersHolder, ToSCompliance> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ToSCompliance =
          ToSCompliance()
    }

    val toSComplianceFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), ToSCompliance::class,
        null, toSCompliance, Kind.Singleton), module)
    if (module.a()) {
      module.c(toSComplianceFactory)
    }
    KoinDefinition(module, toSComplianceFactory)

    val rateTheAppDialog = object : Function2<Scope, ParametersHolder, RateTheAppDialog> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RateTheAppDialog = RateTheAppDialog()
    }

    val rateTheAppDialogFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        RateTheAppDialog::class, null, rateTheAppDialog, Kind.Singleton), module)
    if (module.a()) {
      module.c(rateTheAppDialogFactory)
    }
    KoinDefinition(module, rateTheAppDialogFactory)

    val qRCodeHelper = object : Function2<Scope, ParametersHolder, QRCodeHelper> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): QRCodeHelper =
          QRCodeHelper()
    }

    val qRCodeHelperFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), QRCodeHelper::class, null,
        qRCodeHelper, Kind.Singleton), module)
    if (module.a()) {
      module.c(qRCodeHelperFactory)
    }
    KoinDefinition(module, qRCodeHelperFactory)

    val qRCodeGenerator = object : Function2<Scope, ParametersHolder, QRCodeGenerator> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          QRCodeGenerator = QRCodeGenerator()
    }

    val qRCodeGeneratorFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), QRCodeGenerator::class,
        null, qRCodeGenerator, Kind.Singleton), module)
    if (module.a()) {
      module.c(qRCodeGeneratorFactory)
    }
    KoinDefinition(module, qRCodeGeneratorFactory)

    val simCardModule = object : Function2<Scope, ParametersHolder, SimCardModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SimCardModule = SimCardModule()
    }

    val simCardModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), SimCardModule::class,
        null, simCardModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(simCardModuleFactory)
    }
    KoinDefinition(module, simCardModuleFactory)

    val alertDialogController = object : Function2<Scope, ParametersHolder,
        AlertDialogController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AlertDialogController = AlertDialogController()
    }

    val alertDialogControllerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AlertDialogController::class, null, alertDialogController, Kind.Singleton), module)
    if (module.a()) {
      module.c(alertDialogControllerFactory)
    }
    KoinDefinition(module, alertDialogControllerFactory)

    val resourceProvider = object : Function2<Scope, ParametersHolder, ResourceProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ResourceProvider = ResourceProvider()
    }

    val resourceProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ResourceProvider::class, null, resourceProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(resourceProviderFactory)
    }
    KoinDefinition(module, resourceProviderFactory)

    // CurrentUser is a singleton built with no arguments. Every holder that gets it from Koin sees
    // the same object for as long as the Koin container lives.
    val currentUser = object : Function2<Scope, ParametersHolder, CurrentUser> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): CurrentUser =
          CurrentUser()
    }

    val currentUserFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), CurrentUser::class, null,
        currentUser, Kind.Singleton), module)
    if (module.a()) {
      module.c(currentUserFactory)
    }
    KoinDefinition(module, currentUserFactory)

    val accountManagerPhoneBookSyncModule = object : Function2<Scope, ParametersHolder,
        AccountManagerPhoneBookSyncModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AccountManagerPhoneBookSyncModule = AccountManagerPhoneBookSyncModule()
    }

    val accountManagerPhoneBookSyncModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AccountManagerPhoneBookSyncModule::class, null, accountManagerPhoneBookSyncModule,
        Kind.Singleton), module)
    if (module.a()) {
      module.c(accountManagerPhoneBookSyncModuleFactory)
    }
    KoinDefinition(module, accountManagerPhoneBookSyncModuleFactory)

    val phonebookChatsSyncHelper = object : Function2<Scope, ParametersHolder,
        PhonebookChatsSyncHelper> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PhonebookChatsSyncHelper = PhonebookChatsSyncHelper()
    }

    val phonebookChatsSyncHelperFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        PhonebookChatsSyncHelper::class, null, phonebookChatsSyncHelper, Kind.Singleton), module)
    if (module.a()) {
      module.c(phonebookChatsSyncHelperFactory)
    }
    KoinDefinition(module, phonebookChatsSyncHelperFactory)

    val localeUtils = object : Function2<Scope, ParametersHolder, LocaleUtils> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LocaleUtils =
          LocaleUtils()
    }

    val localeUtilsFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), LocaleUtils::class, null,
        localeUtils, Kind.Singleton), module)
    if (module.a()) {
      module.c(localeUtilsFactory)
    }
    KoinDefinition(module, localeUtilsFactory)

    val appSettingsManager = object : Function2<Scope, ParametersHolder, AppSettingsManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppSettingsManager = AppSettingsManager()
    }

    val appSettingsManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AppSettingsManager::class, null, appSettingsManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(appSettingsManagerFactory)
    }
    KoinDefinition(module, appSettingsManagerFactory)

    val notificationSoundManager = object : Function2<Scope, ParametersHolder,
        NotificationSoundManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationSoundManager = NotificationSoundManager()
    }

    val notificationSoundManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        NotificationSoundManager::class, null, notificationSoundManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(notificationSoundManagerFactory)
    }
    KoinDefinition(module, notificationSoundManagerFactory)

    val fileUtils = object : Function2<Scope, ParametersHolder, FileUtils> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): FileUtils =
          FileUtils()
    }

    val fileUtilsFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), FileUtils::class, null,
        fileUtils, Kind.Singleton), module)
    if (module.a()) {
      module.c(fileUtilsFactory)
    }
    KoinDefinition(module, fileUtilsFactory)

    val attachmentDownloaderModule = object : Function2<Scope, ParametersHolder,
        AttachmentDownloaderModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentDownloaderModule = AttachmentDownloaderModule()
    }

    val attachmentDownloaderModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AttachmentDownloaderModule::class, null, attachmentDownloaderModule, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(attachmentDownloaderModuleFactory)
    }
    KoinDefinition(module, attachmentDownloaderModuleFactory)

    val syncWorkerUtil = object : Function2<Scope, ParametersHolder, SyncWorkerUtil> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SyncWorkerUtil = SyncWorkerUtil()
    }

    val syncWorkerUtilFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), SyncWorkerUtil::class,
        null, syncWorkerUtil, Kind.Singleton), module)
    if (module.a()) {
      module.c(syncWorkerUtilFactory)
    }
    KoinDefinition(module, syncWorkerUtilFactory)

    val onboardingRepository = object : Function2<Scope, ParametersHolder, OnboardingRepository>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          OnboardingRepository = OnboardingRepository()
    }

    val onboardingRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        OnboardingRepository::class, null, onboardingRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(onboardingRepositoryFactory)
    }
    KoinDefinition(module, onboardingRepositoryFactory)

    val wsActionManager = object : Function2<Scope, ParametersHolder, WsActionManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          WsActionManager = WsActionManager()
    }

    val wsActionManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), WsActionManager::class,
        null, wsActionManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(wsActionManagerFactory)
    }
    KoinDefinition(module, wsActionManagerFactory)

    val wsMessagePreProcessor = object : Function2<Scope, ParametersHolder,
        WsMessagePreProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          WsMessagePreProcessor = WsMessagePreProcessor()
    }

    val wsMessagePreProcessorFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        WsMessagePreProcessor::class, null, wsMessagePreProcessor, Kind.Singleton), module)
    if (module.a()) {
      module.c(wsMessagePreProcessorFactory)
    }
    KoinDefinition(module, wsMessagePreProcessorFactory)

    val removeNotificationsPreProcessor = object : Function2<Scope, ParametersHolder,
        RemoveNotificationsPreProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemoveNotificationsPreProcessor = RemoveNotificationsPreProcessor()
    }

    val removeNotificationsPreProcessorFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        RemoveNotificationsPreProcessor::class, null, removeNotificationsPreProcessor,
        Kind.Singleton), module)
    if (module.a()) {
      module.c(removeNotificationsPreProcessorFactory)
    }
    KoinDefinition(module, removeNotificationsPreProcessorFactory)

    val removeDeletedMessagesPreProcessor = object : Function2<Scope, ParametersHolder,
        RemoveDeletedMessagesPreProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemoveDeletedMessagesPreProcessor = RemoveDeletedMessagesPreProcessor()
    }

    val removeDeletedMessagesPreProcessorFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        RemoveDeletedMessagesPreProcessor::class, null, removeDeletedMessagesPreProcessor,
        Kind.Singleton), module)
    if (module.a()) {
      module.c(removeDeletedMessagesPreProcessorFactory)
    }
    KoinDefinition(module, removeDeletedMessagesPreProcessorFactory)

    val notificationsWorkerRepository = object : Function2<Scope, ParametersHolder,
        NotificationsWorkerRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationsWorkerRepository = NotificationsWorkerRepository()
    }

    val notificationsWorkerRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        NotificationsWorkerRepository::class, null, notificationsWorkerRepository,
        Kind.Singleton), module)
    if (module.a()) {
      module.c(notificationsWorkerRepositoryFactory)
    }
    KoinDefinition(module, notificationsWorkerRepositoryFactory)

    val slidesRepository = object : Function2<Scope, ParametersHolder, SlidesRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SlidesRepository = SlidesRepository()
    }

    val slidesRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        SlidesRepository::class, null, slidesRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(slidesRepositoryFactory)
    }
    KoinDefinition(module, slidesRepositoryFactory)

    val playServicesUtility = object : Function2<Scope, ParametersHolder, PlayServicesUtility>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PlayServicesUtility = PlayServicesUtility()
    }

    val playServicesUtilityFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        PlayServicesUtility::class, null, playServicesUtility, Kind.Singleton), module)
    if (module.a()) {
      module.c(playServicesUtilityFactory)
    }
    KoinDefinition(module, playServicesUtilityFactory)

    val fcmTokenProvider = object : Function2<Scope, ParametersHolder, FcmTokenProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FcmTokenProvider = FcmTokenProvider()
    }

    val fcmTokenProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        FcmTokenProvider::class, null, fcmTokenProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(fcmTokenProviderFactory)
    }
    KoinDefinition(module, fcmTokenProviderFactory)

    val configProvider = object : Function2<Scope, ParametersHolder, ConfigProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ConfigProvider =
          ConfigProvider()
    }

    val configProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), ConfigProvider::class,
        null, configProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(configProviderFactory)
    }
    KoinDefinition(module, configProviderFactory)

    val appConfigSyncRepository = object : Function2<Scope, ParametersHolder,
        AppConfigSyncRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AppConfigSyncRepository = AppConfigSyncRepository()
    }

    val appConfigSyncRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AppConfigSyncRepository::class, null, appConfigSyncRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(appConfigSyncRepositoryFactory)
    }
    KoinDefinition(module, appConfigSyncRepositoryFactory)

    val stickerRepository = object : Function2<Scope, ParametersHolder, StickerRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerRepository = StickerRepository()
    }

    val stickerRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        StickerRepository::class, null, stickerRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(stickerRepositoryFactory)
    }
    KoinDefinition(module, stickerRepositoryFactory)

    val channelsRepository = object : Function2<Scope, ParametersHolder, ChannelsRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsRepository = ChannelsRepository()
    }

    val channelsRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ChannelsRepository::class, null, channelsRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(channelsRepositoryFactory)
    }
    KoinDefinition(module, channelsRepositoryFactory)

    val channelsSharedRepository = object : Function2<Scope, ParametersHolder,
        ChannelsSharedRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsSharedRepository = ChannelsSharedRepository()
    }

    val channelsSharedRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ChannelsSharedRepository::class, null, channelsSharedRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(channelsSharedRepositoryFactory)
    }
    KoinDefinition(module, channelsSharedRepositoryFactory)

    val exceptionReporter = object : Function2<Scope, ParametersHolder, ExceptionReporter> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ExceptionReporter = ExceptionReporter()
    }

    val exceptionReporterFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ExceptionReporter::class, null, exceptionReporter, Kind.Singleton), module)
    if (module.a()) {
      module.c(exceptionReporterFactory)
    }
    KoinDefinition(module, exceptionReporterFactory)

    val imageVisualizerBridge = object : Function2<Scope, ParametersHolder,
        ImageVisualizerBridge> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ImageVisualizerBridge = ImageVisualizerBridge()
    }

    val imageVisualizerBridgeFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ImageVisualizerBridge::class, null, imageVisualizerBridge, Kind.Singleton), module)
    if (module.a()) {
      module.c(imageVisualizerBridgeFactory)
    }
    KoinDefinition(module, imageVisualizerBridgeFactory)

    val shareIntentParser = object : Function2<Scope, ParametersHolder, ShareIntentParser> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ShareIntentParser = ShareIntentParser()
    }

    val shareIntentParserFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ShareIntentParser::class, null, shareIntentParser, Kind.Singleton), module)
    if (module.a()) {
      module.c(shareIntentParserFactory)
    }
    KoinDefinition(module, shareIntentParserFactory)

    val qRRepository = object : Function2<Scope, ParametersHolder, QRRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): QRRepository =
          QRRepository()
    }

    val qRRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), QRRepository::class, null,
        qRRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(qRRepositoryFactory)
    }
    KoinDefinition(module, qRRepositoryFactory)

    val messageLinkPreloadModule = object : Function2<Scope, ParametersHolder,
        MessageLinkPreloadModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageLinkPreloadModule = MessageLinkPreloadModule()
    }

    val messageLinkPreloadModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        MessageLinkPreloadModule::class, null, messageLinkPreloadModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(messageLinkPreloadModuleFactory)
    }
    KoinDefinition(module, messageLinkPreloadModuleFactory)

    val supertextContactsManager = object : Function2<Scope, ParametersHolder,
        SupertextContactsManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextContactsManager = SupertextContactsManager()
    }

    val supertextContactsManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        SupertextContactsManager::class, null, supertextContactsManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(supertextContactsManagerFactory)
    }
    KoinDefinition(module, supertextContactsManagerFactory)

    val forwardRepository = object : Function2<Scope, ParametersHolder, ForwardRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ForwardRepository = ForwardRepository()
    }

    val forwardRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ForwardRepository::class, null, forwardRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(forwardRepositoryFactory)
    }
    KoinDefinition(module, forwardRepositoryFactory)

    val chatCreationRepository = object : Function2<Scope, ParametersHolder,
        ChatCreationRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatCreationRepository = ChatCreationRepository()
    }

    val chatCreationRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ChatCreationRepository::class, null, chatCreationRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(chatCreationRepositoryFactory)
    }
    KoinDefinition(module, chatCreationRepositoryFactory)

    val remindersRepository = object : Function2<Scope, ParametersHolder, RemindersRepository>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemindersRepository = RemindersRepository()
    }

    val remindersRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        RemindersRepository::class, null, remindersRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(remindersRepositoryFactory)
    }
    KoinDefinition(module, remindersRepositoryFactory)

    val remindersModule = object : Function2<Scope, ParametersHolder, RemindersModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemindersModule = RemindersModule()
    }

    val remindersModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), RemindersModule::class,
        null, remindersModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(remindersModuleFactory)
    }
    KoinDefinition(module, remindersModuleFactory)

    val lastWsPing = object : Function2<Scope, ParametersHolder, LastWsPing> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LastWsPing =
          LastWsPing()
    }

    val lastWsPingFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), LastWsPing::class, null,
        lastWsPing, Kind.Singleton), module)
    if (module.a()) {
      module.c(lastWsPingFactory)
    }
    KoinDefinition(module, lastWsPingFactory)

    val timeProvider = object : Function2<Scope, ParametersHolder, TimeProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): TimeProvider =
          TimeProvider()
    }

    val timeProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), TimeProvider::class, null,
        timeProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(timeProviderFactory)
    }
    KoinDefinition(module, timeProviderFactory)

    val updateOldAppManager = object : Function2<Scope, ParametersHolder, UpdateOldAppManager>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UpdateOldAppManager = UpdateOldAppManager()
    }

    val updateOldAppManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        UpdateOldAppManager::class, null, updateOldAppManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(updateOldAppManagerFactory)
    }
    KoinDefinition(module, updateOldAppManagerFactory)

    val supertextPath = object : Function2<Scope, ParametersHolder, SupertextPath> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): SupertextPath =
          SupertextPath()
    }

    val supertextPathFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), SupertextPath::class,
        null, supertextPath, Kind.Singleton), module)
    if (module.a()) {
      module.c(supertextPathFactory)
    }
    KoinDefinition(module, supertextPathFactory)

    val fileRestrictionModule = object : Function2<Scope, ParametersHolder,
        FileRestrictionModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FileRestrictionModule = FileRestrictionModule()
    }

    val fileRestrictionModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        FileRestrictionModule::class, null, fileRestrictionModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(fileRestrictionModuleFactory)
    }
    KoinDefinition(module, fileRestrictionModuleFactory)

    // AttachmentFactory is registered as a Kind.Singleton despite its name, so callers share one
    // instance rather than getting a new one per request.
    val attachmentFactory = object : Function2<Scope, ParametersHolder, AttachmentFactory> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentFactory = AttachmentFactory()
    }

    val attachmentFactoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AttachmentFactory::class, null, attachmentFactory, Kind.Singleton), module)
    if (module.a()) {
      module.c(attachmentFactoryFactory)
    }
    KoinDefinition(module, attachmentFactoryFactory)

    val fileAttachmentProcessor = object : Function2<Scope, ParametersHolder,
        FileAttachmentProcessor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FileAttachmentProcessor = FileAttachmentProcessor()
    }

    val fileAttachmentProcessorFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        FileAttachmentProcessor::class, null, fileAttachmentProcessor, Kind.Singleton), module)
    if (module.a()) {
      module.c(fileAttachmentProcessorFactory)
    }
    KoinDefinition(module, fileAttachmentProcessorFactory)

    val purchaseManager = object : Function2<Scope, ParametersHolder, PurchaseManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PurchaseManager = PurchaseManager()
    }

    val purchaseManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), PurchaseManager::class,
        null, purchaseManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(purchaseManagerFactory)
    }
    KoinDefinition(module, purchaseManagerFactory)

    val alertNotificationModule = object : Function2<Scope, ParametersHolder,
        AlertNotificationModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AlertNotificationModule = AlertNotificationModule()
    }

    val alertNotificationModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AlertNotificationModule::class, null, alertNotificationModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(alertNotificationModuleFactory)
    }
    KoinDefinition(module, alertNotificationModuleFactory)

    val attachmentHistoryRepository = object : Function2<Scope, ParametersHolder,
        AttachmentHistoryRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentHistoryRepository = AttachmentHistoryRepository()
    }

    val attachmentHistoryRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AttachmentHistoryRepository::class, null, attachmentHistoryRepository, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(attachmentHistoryRepositoryFactory)
    }
    KoinDefinition(module, attachmentHistoryRepositoryFactory)

    val notificationSynchronisationModule = object : Function2<Scope, ParametersHolder,
        NotificationSynchronisationModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationSynchronisationModule = NotificationSynchronisationModule()
    }

    val notificationSynchronisationModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        NotificationSynchronisationModule::class, null, notificationSynchronisationModule,
        Kind.Singleton), module)
    if (module.a()) {
      module.c(notificationSynchronisationModuleFactory)
    }
    KoinDefinition(module, notificationSynchronisationModuleFactory)

    val cacheExoPlayer = object : Function2<Scope, ParametersHolder, CacheExoPlayer> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CacheExoPlayer = CacheExoPlayer()
    }

    val cacheExoPlayerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), CacheExoPlayer::class,
        null, cacheExoPlayer, Kind.Singleton), module)
    if (module.a()) {
      module.c(cacheExoPlayerFactory)
    }
    KoinDefinition(module, cacheExoPlayerFactory)

    val exoPlayerDownloader = object : Function2<Scope, ParametersHolder, ExoPlayerDownloader>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ExoPlayerDownloader = ExoPlayerDownloader()
    }

    val exoPlayerDownloaderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ExoPlayerDownloader::class, null, exoPlayerDownloader, Kind.Singleton), module)
    if (module.a()) {
      module.c(exoPlayerDownloaderFactory)
    }
    KoinDefinition(module, exoPlayerDownloaderFactory)

    val downloadProgressModule = object : Function2<Scope, ParametersHolder,
        DownloadProgressModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DownloadProgressModule = DownloadProgressModule()
    }

    val downloadProgressModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        DownloadProgressModule::class, null, downloadProgressModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(downloadProgressModuleFactory)
    }
    KoinDefinition(module, downloadProgressModuleFactory)

    val uploadStoryProgressModule = object : Function2<Scope, ParametersHolder,
        UploadStoryProgressModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UploadStoryProgressModule = UploadStoryProgressModule()
    }

    val uploadStoryProgressModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        UploadStoryProgressModule::class, null, uploadStoryProgressModule, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(uploadStoryProgressModuleFactory)
    }
    KoinDefinition(module, uploadStoryProgressModuleFactory)

    val actionMenuChatFactory = object : Function2<Scope, ParametersHolder,
        ActionMenuChatFactory> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ActionMenuChatFactory = ActionMenuChatFactory()
    }

    val actionMenuChatFactoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ActionMenuChatFactory::class, null, actionMenuChatFactory, Kind.Singleton), module)
    if (module.a()) {
      module.c(actionMenuChatFactoryFactory)
    }
    KoinDefinition(module, actionMenuChatFactoryFactory)

    val connectivityWatcher = object : Function2<Scope, ParametersHolder, ConnectivityWatcher>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ConnectivityWatcher = ConnectivityWatcher()
    }

    val connectivityWatcherFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ConnectivityWatcher::class, null, connectivityWatcher, Kind.Singleton), module)
    if (module.a()) {
      module.c(connectivityWatcherFactory)
    }
    KoinDefinition(module, connectivityWatcherFactory)

    val emojiManager = object : Function2<Scope, ParametersHolder, EmojiManager> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): EmojiManager =
          EmojiManager()
    }

    val emojiManagerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), EmojiManager::class, null,
        emojiManager, Kind.Singleton), module)
    if (module.a()) {
      module.c(emojiManagerFactory)
    }
    KoinDefinition(module, emojiManagerFactory)

    val notificationChannelProvider = object : Function2<Scope, ParametersHolder,
        NotificationChannelProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationChannelProvider = NotificationChannelProvider()
    }

    val notificationChannelProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        NotificationChannelProvider::class, null, notificationChannelProvider, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(notificationChannelProviderFactory)
    }
    KoinDefinition(module, notificationChannelProviderFactory)

    val zenDeskProvider = object : Function2<Scope, ParametersHolder, ZenDeskProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ZenDeskProvider
          = ZenDeskProvider()
    }

    val zenDeskProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), ZenDeskProvider::class,
        null, zenDeskProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(zenDeskProviderFactory)
    }
    KoinDefinition(module, zenDeskProviderFactory)

    val locationProvider = object : Function2<Scope, ParametersHolder, LocationProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): LocationProvider
          = LocationProvider()
    }

    val locationProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        LocationProvider::class, null, locationProvider, Kind.Singleton), module)
    if (module.a()) {
      module.c(locationProviderFactory)
    }
    KoinDefinition(module, locationProviderFactory)

    val locationCountriesProvider = object : Function2<Scope, ParametersHolder,
        LocationCountriesProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          LocationCountriesProvider = LocationCountriesProvider()
    }

    val locationCountriesProviderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        LocationCountriesProvider::class, null, locationCountriesProvider, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(locationCountriesProviderFactory)
    }
    KoinDefinition(module, locationCountriesProviderFactory)

    val databaseSaverRepository = object : Function2<Scope, ParametersHolder,
        DatabaseSaverRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DatabaseSaverRepository = DatabaseSaverRepository()
    }

    val databaseSaverRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        DatabaseSaverRepository::class, null, databaseSaverRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(databaseSaverRepositoryFactory)
    }
    KoinDefinition(module, databaseSaverRepositoryFactory)

    val pinSMSModule = object : Function2<Scope, ParametersHolder, PinSMSModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): PinSMSModule =
          PinSMSModule()
    }

    val pinSMSModuleFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), PinSMSModule::class, null,
        pinSMSModule, Kind.Singleton), module)
    if (module.a()) {
      module.c(pinSMSModuleFactory)
    }
    KoinDefinition(module, pinSMSModuleFactory)

    val pendingInvitationController = object : Function2<Scope, ParametersHolder,
        PendingInvitationController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PendingInvitationController = PendingInvitationController()
    }

    val pendingInvitationControllerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        PendingInvitationController::class, null, pendingInvitationController, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(pendingInvitationControllerFactory)
    }
    KoinDefinition(module, pendingInvitationControllerFactory)

    val afterLoginController = object : Function2<Scope, ParametersHolder,
        AfterLoginController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AfterLoginController = AfterLoginController()
    }

    val afterLoginControllerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AfterLoginController::class, null, afterLoginController, Kind.Singleton), module)
    if (module.a()) {
      module.c(afterLoginControllerFactory)
    }
    KoinDefinition(module, afterLoginControllerFactory)

    val messageRepository = object : Function2<Scope, ParametersHolder, MessageRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageRepository = MessageRepository()
    }

    val messageRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        MessageRepository::class, null, messageRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(messageRepositoryFactory)
    }
    KoinDefinition(module, messageRepositoryFactory)

    val localPersistentRepository = object : Function2<Scope, ParametersHolder,
        LocalPersistentRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          LocalPersistentRepository = LocalPersistentRepository()
    }

    val localPersistentRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        LocalPersistentRepository::class, null, localPersistentRepository, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(localPersistentRepositoryFactory)
    }
    KoinDefinition(module, localPersistentRepositoryFactory)

    val wsMessageRepository = object : Function2<Scope, ParametersHolder,
        WsMessageRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          WsMessageRepository = WsMessageRepository()
    }

    val wsMessageRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        WsMessageRepository::class, null, wsMessageRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(wsMessageRepositoryFactory)
    }
    KoinDefinition(module, wsMessageRepositoryFactory)

    val mediaAttachmentRepository = object : Function2<Scope, ParametersHolder,
        MediaAttachmentRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaAttachmentRepository = MediaAttachmentRepository()
    }

    val mediaAttachmentRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        MediaAttachmentRepository::class, null, mediaAttachmentRepository, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(mediaAttachmentRepositoryFactory)
    }
    KoinDefinition(module, mediaAttachmentRepositoryFactory)

    val communityRepository = object : Function2<Scope, ParametersHolder, CommunityRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityRepository = CommunityRepository()
    }

    val communityRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        CommunityRepository::class, null, communityRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(communityRepositoryFactory)
    }
    KoinDefinition(module, communityRepositoryFactory)

    val reactionsRepository = object : Function2<Scope, ParametersHolder, ReactionsRepository>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ReactionsRepository = ReactionsRepository()
    }

    val reactionsRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ReactionsRepository::class, null, reactionsRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(reactionsRepositoryFactory)
    }
    KoinDefinition(module, reactionsRepositoryFactory)

    val aiPersonasRepository = object : Function2<Scope, ParametersHolder,
        AiPersonasRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AiPersonasRepository = AiPersonasRepository()
    }

    val aiPersonasRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AiPersonasRepository::class, null, aiPersonasRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(aiPersonasRepositoryFactory)
    }
    KoinDefinition(module, aiPersonasRepositoryFactory)

    val storiesRepository = object : Function2<Scope, ParametersHolder, StoriesRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoriesRepository = StoriesRepository()
    }

    val storiesRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        StoriesRepository::class, null, storiesRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(storiesRepositoryFactory)
    }
    KoinDefinition(module, storiesRepositoryFactory)

    val accountDeleteRepository = object : Function2<Scope, ParametersHolder,
        AccountDeleteRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AccountDeleteRepository = AccountDeleteRepository()
    }

    val accountDeleteRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        AccountDeleteRepository::class, null, accountDeleteRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(accountDeleteRepositoryFactory)
    }
    KoinDefinition(module, accountDeleteRepositoryFactory)

    val chatRepository = object : Function2<Scope, ParametersHolder, ChatRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ChatRepository =
          ChatRepository()
    }

    val chatRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), ChatRepository::class,
        null, chatRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(chatRepositoryFactory)
    }
    KoinDefinition(module, chatRepositoryFactory)

    val certificatesRepository = object : Function2<Scope, ParametersHolder,
        CertificatesRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CertificatesRepository = CertificatesRepository()
    }

    val certificatesRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        CertificatesRepository::class, null, certificatesRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(certificatesRepositoryFactory)
    }
    KoinDefinition(module, certificatesRepositoryFactory)

    val chatHeaderController = object : Function2<Scope, ParametersHolder,
        ChatHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatHeaderController = ChatHeaderController()
    }

    val chatHeaderControllerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        ChatHeaderController::class, null, chatHeaderController, Kind.Singleton), module)
    if (module.a()) {
      module.c(chatHeaderControllerFactory)
    }
    KoinDefinition(module, chatHeaderControllerFactory)

    val mentionsRepository = object : Function2<Scope, ParametersHolder, MentionsRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MentionsRepository = MentionsRepository()
    }

    val mentionsRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        MentionsRepository::class, null, mentionsRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(mentionsRepositoryFactory)
    }
    KoinDefinition(module, mentionsRepositoryFactory)

    val firebaseDynamicLinkHandler = object : Function2<Scope, ParametersHolder,
        FirebaseDynamicLinkHandler> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FirebaseDynamicLinkHandler = FirebaseDynamicLinkHandler()
    }

    val firebaseDynamicLinkHandlerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        FirebaseDynamicLinkHandler::class, null, firebaseDynamicLinkHandler, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(firebaseDynamicLinkHandlerFactory)
    }
    KoinDefinition(module, firebaseDynamicLinkHandlerFactory)

    // CommunitySimulatedData is registered unconditionally. This block has no switch, so it is
    // present wherever this module is loaded.
    val communitySimulatedData = object : Function2<Scope, ParametersHolder,
        CommunitySimulatedData> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySimulatedData = CommunitySimulatedData()
    }

    val communitySimulatedDataFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        CommunitySimulatedData::class, null, communitySimulatedData, Kind.Singleton), module)
    if (module.a()) {
      module.c(communitySimulatedDataFactory)
    }
    KoinDefinition(module, communitySimulatedDataFactory)

    val dbTransactionExecutor = object : Function2<Scope, ParametersHolder,
        DbTransactionExecutor> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DbTransactionExecutor = DbTransactionExecutor()
    }

    val dbTransactionExecutorFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        DbTransactionExecutor::class, null, dbTransactionExecutor, Kind.Singleton), module)
    if (module.a()) {
      module.c(dbTransactionExecutorFactory)
    }
    KoinDefinition(module, dbTransactionExecutorFactory)

    val themeHelper = object : Function2<Scope, ParametersHolder, ThemeHelper> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ThemeHelper =
          ThemeHelper()
    }

    val themeHelperFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), ThemeHelper::class, null,
        themeHelper, Kind.Singleton), module)
    if (module.a()) {
      module.c(themeHelperFactory)
    }
    KoinDefinition(module, themeHelperFactory)

    val buildVersionReader = object : Function2<Scope, ParametersHolder, BuildVersionReader> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BuildVersionReader = BuildVersionReader()
    }

    val buildVersionReaderFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        BuildVersionReader::class, null, buildVersionReader, Kind.Singleton), module)
    if (module.a()) {
      module.c(buildVersionReaderFactory)
    }
    KoinDefinition(module, buildVersionReaderFactory)

    val competitionRepository = object : Function2<Scope, ParametersHolder,
        CompetitionRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionRepository = CompetitionRepository()
    }

    val competitionRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        CompetitionRepository::class, null, competitionRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(competitionRepositoryFactory)
    }
    KoinDefinition(module, competitionRepositoryFactory)

    val newChannelMemberController = object : Function2<Scope, ParametersHolder,
        NewChannelMemberController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewChannelMemberController = NewChannelMemberController()
    }

    val newChannelMemberControllerFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        NewChannelMemberController::class, null, newChannelMemberController, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(newChannelMemberControllerFactory)
    }
    KoinDefinition(module, newChannelMemberControllerFactory)

    val marketingRepository = object : Function2<Scope, ParametersHolder, MarketingRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MarketingRepository = MarketingRepository()
    }

    val marketingRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        MarketingRepository::class, null, marketingRepository, Kind.Singleton), module)
    if (module.a()) {
      module.c(marketingRepositoryFactory)
    }
    KoinDefinition(module, marketingRepositoryFactory)

    val hybridMessagingRepository = object : Function2<Scope, ParametersHolder,
        HybridMessagingRepository> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HybridMessagingRepository = HybridMessagingRepository()
    }

    val hybridMessagingRepositoryFactory = a_2.y(BeanDefinition(ScopeRegistry.a(),
        HybridMessagingRepository::class, null, hybridMessagingRepository, Kind.Singleton),
        module)
    if (module.a()) {
      module.c(hybridMessagingRepositoryFactory)
    }
    KoinDefinition(module, hybridMessagingRepositoryFactory)

    // This is the first factory definition. From here on most blocks use Kind.Factory and a_2.l,
    // and none of them runs the module.a()/module.c step used for singletons.
    val inboxViewModel = object : Function2<Scope, ParametersHolder, InboxViewModel> {
      // Reads one parameter from the caller. The first argument supplied with the request that
      // matches Any becomes the constructor argument.
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): InboxViewModel =
          InboxViewModel(
              (parameters.getOrNull(Any::class) as Any))
    }

    // Kind.Factory makes Koin run the lambda on every request. Two requests return two separate
    // InboxViewModel objects, and Koin keeps no state shared between them.
    val inboxViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(), InboxViewModel::class,
        null, inboxViewModel, Kind.Factory), module)
    // As with the singletons, this KoinDefinition is built and then dropped.
    KoinDefinition(module, inboxViewModelFactory)

    // QRViewModel needs exactly one parameter from the caller. Without it, the non-null cast below
    // throws during creation.
    val qRViewModel = object : Function2<Scope, ParametersHolder, QRViewModel> {
      // Every request must supply the parameter again, because a factory keeps nothing from
      // earlier calls.
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): QRViewModel =
          QRViewModel(
              (parameters.getOrNull(Any::class) as Any))
    }

    val qRViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(), QRViewModel::class, null,
        qRViewModel, Kind.Factory), module)
    KoinDefinition(module, qRViewModelFactory)

    // From here on, the factories that take no parameters ignore whatever the caller passes. Extra
    // parameters given with the request are silently unused.
    val slidesViewModel = object : Function2<Scope, ParametersHolder, SlidesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SlidesViewModel = SlidesViewModel()
    }

    val slidesViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(), SlidesViewModel::class,
        null, slidesViewModel, Kind.Factory), module)
    KoinDefinition(module, slidesViewModelFactory)

    val userDataFormViewModel = object : Function2<Scope, ParametersHolder,
        UserDataFormViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UserDataFormViewModel = UserDataFormViewModel()
    }

    val userDataFormViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        UserDataFormViewModel::class, null, userDataFormViewModel, Kind.Factory), module)
    KoinDefinition(module, userDataFormViewModelFactory)

    val onboardingViewModel = object : Function2<Scope, ParametersHolder, OnboardingViewModel>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          OnboardingViewModel = OnboardingViewModel()
    }

    val onboardingViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        OnboardingViewModel::class, null, onboardingViewModel, Kind.Factory), module)
    KoinDefinition(module, onboardingViewModelFactory)

    val groupMembersViewModel = object : Function2<Scope, ParametersHolder,
        GroupMembersViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          GroupMembersViewModel = GroupMembersViewModel()
    }

    val groupMembersViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        GroupMembersViewModel::class, null, groupMembersViewModel, Kind.Factory), module)
    KoinDefinition(module, groupMembersViewModelFactory)

    val dlrViewViewModel = object : Function2<Scope, ParametersHolder, DlrViewViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): DlrViewViewModel
          = DlrViewViewModel()
    }

    val dlrViewViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        DlrViewViewModel::class, null, dlrViewViewModel, Kind.Factory), module)
    KoinDefinition(module, dlrViewViewModelFactory)

    val userProfileViewModel = object : Function2<Scope, ParametersHolder, UserProfileViewModel>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          UserProfileViewModel = UserProfileViewModel()
    }

    val userProfileViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        UserProfileViewModel::class, null, userProfileViewModel, Kind.Factory), module)
    KoinDefinition(module, userProfileViewModelFactory)

    val groupSettingsViewModel = object : Function2<Scope, ParametersHolder,
        GroupSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          GroupSettingsViewModel = GroupSettingsViewModel()
    }

    val groupSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        GroupSettingsViewModel::class, null, groupSettingsViewModel, Kind.Factory), module)
    KoinDefinition(module, groupSettingsViewModelFactory)

    val hybridSettingsViewModel = object : Function2<Scope, ParametersHolder,
        HybridSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HybridSettingsViewModel = HybridSettingsViewModel()
    }

    val hybridSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        HybridSettingsViewModel::class, null, hybridSettingsViewModel, Kind.Factory), module)
    KoinDefinition(module, hybridSettingsViewModelFactory)

    val mainAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        MainAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MainAppSettingsViewModel = MainAppSettingsViewModel()
    }

    val mainAppSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MainAppSettingsViewModel::class, null, mainAppSettingsViewModel, Kind.Factory), module)
    KoinDefinition(module, mainAppSettingsViewModelFactory)

    val blockedUsersListAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        BlockedUsersListAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BlockedUsersListAppSettingsViewModel = BlockedUsersListAppSettingsViewModel()
    }

    val blockedUsersListAppSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        BlockedUsersListAppSettingsViewModel::class, null,
        blockedUsersListAppSettingsViewModel, Kind.Factory), module)
    KoinDefinition(module, blockedUsersListAppSettingsViewModelFactory)

    // ChatViewModel is a factory with no constructor arguments. Each request gets a fresh
    // instance, so any per-chat state has to be set on it after creation.
    val chatViewModel = object : Function2<Scope, ParametersHolder, ChatViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): ChatViewModel =
          ChatViewModel()
    }

    val chatViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(), ChatViewModel::class,
        null, chatViewModel, Kind.Factory), module)
    KoinDefinition(module, chatViewModelFactory)

    // BaseMediaVisualizerViewModel gets its own definition, separate from the subclasses
    // registered below. Asking for this class returns a plain BaseMediaVisualizerViewModel, never
    // an image, video or media variant.
    val baseMediaVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        BaseMediaVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BaseMediaVisualizerViewModel = BaseMediaVisualizerViewModel()
    }

    val baseMediaVisualizerViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        BaseMediaVisualizerViewModel::class, null, baseMediaVisualizerViewModel, Kind.Factory),
        module)
    KoinDefinition(module, baseMediaVisualizerViewModelFactory)

    // MediaVisualizerViewModel is keyed by its own class. Requesting BaseMediaVisualizerViewModel
    // will not return one of these.
    val mediaVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        MediaVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaVisualizerViewModel = MediaVisualizerViewModel()
    }

    val mediaVisualizerViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MediaVisualizerViewModel::class, null, mediaVisualizerViewModel, Kind.Factory), module)
    KoinDefinition(module, mediaVisualizerViewModelFactory)

    val chatCreationViewModel = object : Function2<Scope, ParametersHolder,
        ChatCreationViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatCreationViewModel = ChatCreationViewModel()
    }

    val chatCreationViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChatCreationViewModel::class, null, chatCreationViewModel, Kind.Factory), module)
    KoinDefinition(module, chatCreationViewModelFactory)

    val forwardViewModel = object : Function2<Scope, ParametersHolder, ForwardViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ForwardViewModel = ForwardViewModel()
    }

    val forwardViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ForwardViewModel::class, null, forwardViewModel, Kind.Factory), module)
    KoinDefinition(module, forwardViewModelFactory)

    val stickerStoreViewModel = object : Function2<Scope, ParametersHolder,
        StickerStoreViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerStoreViewModel = StickerStoreViewModel()
    }

    val stickerStoreViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StickerStoreViewModel::class, null, stickerStoreViewModel, Kind.Factory), module)
    KoinDefinition(module, stickerStoreViewModelFactory)

    val stickerSettingsViewModel = object : Function2<Scope, ParametersHolder,
        StickerSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerSettingsViewModel = StickerSettingsViewModel()
    }

    val stickerSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StickerSettingsViewModel::class, null, stickerSettingsViewModel, Kind.Factory), module)
    KoinDefinition(module, stickerSettingsViewModelFactory)

    val stickerItemDetailViewModel = object : Function2<Scope, ParametersHolder,
        StickerItemDetailViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StickerItemDetailViewModel = StickerItemDetailViewModel()
    }

    val stickerItemDetailViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StickerItemDetailViewModel::class, null, stickerItemDetailViewModel, Kind.Factory),
        module)
    KoinDefinition(module, stickerItemDetailViewModelFactory)

    val remindersViewModel = object : Function2<Scope, ParametersHolder, RemindersViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          RemindersViewModel = RemindersViewModel()
    }

    val remindersViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        RemindersViewModel::class, null, remindersViewModel, Kind.Factory), module)
    KoinDefinition(module, remindersViewModelFactory)

    val favoriteMessagesViewModel = object : Function2<Scope, ParametersHolder,
        FavoriteMessagesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FavoriteMessagesViewModel = FavoriteMessagesViewModel()
    }

    val favoriteMessagesViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        FavoriteMessagesViewModel::class, null, favoriteMessagesViewModel, Kind.Factory), module)
    KoinDefinition(module, favoriteMessagesViewModelFactory)

    val fallbackFeedbackDialogViewModel = object : Function2<Scope, ParametersHolder,
        FallbackFeedbackDialogViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FallbackFeedbackDialogViewModel = FallbackFeedbackDialogViewModel()
    }

    val fallbackFeedbackDialogViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        FallbackFeedbackDialogViewModel::class, null, fallbackFeedbackDialogViewModel,
        Kind.Factory), module)
    KoinDefinition(module, fallbackFeedbackDialogViewModelFactory)

    val messageClickHandlerViewModel = object : Function2<Scope, ParametersHolder,
        MessageClickHandlerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageClickHandlerViewModel = MessageClickHandlerViewModel()
    }

    val messageClickHandlerViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MessageClickHandlerViewModel::class, null, messageClickHandlerViewModel, Kind.Factory),
        module)
    KoinDefinition(module, messageClickHandlerViewModelFactory)

    val messageActionViewModel = object : Function2<Scope, ParametersHolder,
        MessageActionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MessageActionViewModel = MessageActionViewModel()
    }

    val messageActionViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MessageActionViewModel::class, null, messageActionViewModel, Kind.Factory), module)
    KoinDefinition(module, messageActionViewModelFactory)

    val mediaCarouselMenuViewModel = object : Function2<Scope, ParametersHolder,
        MediaCarouselMenuViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaCarouselMenuViewModel = MediaCarouselMenuViewModel()
    }

    val mediaCarouselMenuViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MediaCarouselMenuViewModel::class, null, mediaCarouselMenuViewModel, Kind.Factory),
        module)
    KoinDefinition(module, mediaCarouselMenuViewModelFactory)

    val mediaAttachmentViewModel = object : Function2<Scope, ParametersHolder,
        MediaAttachmentViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaAttachmentViewModel = MediaAttachmentViewModel()
    }

    val mediaAttachmentViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MediaAttachmentViewModel::class, null, mediaAttachmentViewModel, Kind.Factory), module)
    KoinDefinition(module, mediaAttachmentViewModelFactory)

    val attachmentHistoryViewModel = object : Function2<Scope, ParametersHolder,
        AttachmentHistoryViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AttachmentHistoryViewModel = AttachmentHistoryViewModel()
    }

    val attachmentHistoryViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        AttachmentHistoryViewModel::class, null, attachmentHistoryViewModel, Kind.Factory),
        module)
    KoinDefinition(module, attachmentHistoryViewModelFactory)

    val bottomDialogListViewModel = object : Function2<Scope, ParametersHolder,
        BottomDialogListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          BottomDialogListViewModel = BottomDialogListViewModel()
    }

    val bottomDialogListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        BottomDialogListViewModel::class, null, bottomDialogListViewModel, Kind.Factory), module)
    KoinDefinition(module, bottomDialogListViewModelFactory)

    val pinnedMessagesViewModel = object : Function2<Scope, ParametersHolder,
        PinnedMessagesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PinnedMessagesViewModel = PinnedMessagesViewModel()
    }

    val pinnedMessagesViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        PinnedMessagesViewModel::class, null, pinnedMessagesViewModel, Kind.Factory), module)
    KoinDefinition(module, pinnedMessagesViewModelFactory)

    val pickAvatarViewModel = object : Function2<Scope, ParametersHolder, PickAvatarViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PickAvatarViewModel = PickAvatarViewModel()
    }

    val pickAvatarViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        PickAvatarViewModel::class, null, pickAvatarViewModel, Kind.Factory), module)
    KoinDefinition(module, pickAvatarViewModelFactory)

    // CameraXViewModel needs three parameters from the caller, one for each constructor slot
    // below. If any lookup returns null, the cast throws and no instance is created.
    val cameraXViewModel = object : Function2<Scope, ParametersHolder, CameraXViewModel> {
      // All three arguments come from the same getOrNull(Any::class) lookup, one after another.
      // The caller has to pass values that satisfy this sequence of reads, and the order the
      // constructor expects is the order of the three lines below.
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraXViewModel
          = CameraXViewModel(
          (parameters.getOrNull(Any::class) as Any),
          (parameters.getOrNull(Any::class) as Any),
          (parameters.getOrNull(Any::class) as Any))
    }

    val cameraXViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CameraXViewModel::class, null, cameraXViewModel, Kind.Factory), module)
    KoinDefinition(module, cameraXViewModelFactory)

    // ImageVisualizerViewModel needs one caller-supplied parameter. Its sibling
    // VideoVisualizerViewModel below follows the same rule.
    val imageVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        ImageVisualizerViewModel> {
      // If the parameter is missing, the non-null cast throws, so opening the image viewer without
      // the parameter fails at creation.
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ImageVisualizerViewModel = ImageVisualizerViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val imageVisualizerViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ImageVisualizerViewModel::class, null, imageVisualizerViewModel, Kind.Factory), module)
    KoinDefinition(module, imageVisualizerViewModelFactory)

    // VideoVisualizerViewModel needs the same single parameter as the image variant. The two are
    // separate definitions, so each request builds only the type it asks for.
    val videoVisualizerViewModel = object : Function2<Scope, ParametersHolder,
        VideoVisualizerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          VideoVisualizerViewModel = VideoVisualizerViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val videoVisualizerViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        VideoVisualizerViewModel::class, null, videoVisualizerViewModel, Kind.Factory), module)
    KoinDefinition(module, videoVisualizerViewModelFactory)

    // ContactSupportViewModel takes one caller parameter. Requesting it without one throws on the
    // non-null cast.
    val contactSupportViewModel = object : Function2<Scope, ParametersHolder,
        ContactSupportViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactSupportViewModel = ContactSupportViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val contactSupportViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ContactSupportViewModel::class, null, contactSupportViewModel, Kind.Factory), module)
    KoinDefinition(module, contactSupportViewModelFactory)

    // GroupEasyJoinLinkViewModel requires one parameter. Compare SupertextEasyJoinLinkViewModel
    // further down, which is built with no arguments at all.
    val groupEasyJoinLinkViewModel = object : Function2<Scope, ParametersHolder,
        GroupEasyJoinLinkViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          GroupEasyJoinLinkViewModel = GroupEasyJoinLinkViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val groupEasyJoinLinkViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        GroupEasyJoinLinkViewModel::class, null, groupEasyJoinLinkViewModel, Kind.Factory),
        module)
    KoinDefinition(module, groupEasyJoinLinkViewModelFactory)

    // ChooseLocationViewModel requires one caller parameter. ViewLocationViewModel below requires
    // one as well, and the two are registered independently.
    val chooseLocationViewModel = object : Function2<Scope, ParametersHolder,
        ChooseLocationViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChooseLocationViewModel = ChooseLocationViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val chooseLocationViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChooseLocationViewModel::class, null, chooseLocationViewModel, Kind.Factory), module)
    KoinDefinition(module, chooseLocationViewModelFactory)

    // AskToCreateGroupViewModel requires one caller parameter. If it is absent, creation throws.
    val askToCreateGroupViewModel = object : Function2<Scope, ParametersHolder,
        AskToCreateGroupViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AskToCreateGroupViewModel = AskToCreateGroupViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val askToCreateGroupViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        AskToCreateGroupViewModel::class, null, askToCreateGroupViewModel, Kind.Factory), module)
    KoinDefinition(module, askToCreateGroupViewModelFactory)

    // ViewLocationViewModel requires one caller parameter, read with the same lookup as
    // ChooseLocationViewModel.
    val viewLocationViewModel = object : Function2<Scope, ParametersHolder,
        ViewLocationViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ViewLocationViewModel = ViewLocationViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val viewLocationViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ViewLocationViewModel::class, null, viewLocationViewModel, Kind.Factory), module)
    KoinDefinition(module, viewLocationViewModelFactory)

    // ContactsSelectionViewModel requires one caller parameter. If it is absent, creation throws.
    val contactsSelectionViewModel = object : Function2<Scope, ParametersHolder,
        ContactsSelectionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactsSelectionViewModel = ContactsSelectionViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val contactsSelectionViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ContactsSelectionViewModel::class, null, contactsSelectionViewModel, Kind.Factory),
        module)
    KoinDefinition(module, contactsSelectionViewModelFactory)

    // PendingInvitationReminderViewModel requires one caller parameter. If it is absent, creation
    // throws.
    val pendingInvitationReminderViewModel = object : Function2<Scope, ParametersHolder,
        PendingInvitationReminderViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PendingInvitationReminderViewModel = PendingInvitationReminderViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val pendingInvitationReminderViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        PendingInvitationReminderViewModel::class, null, pendingInvitationReminderViewModel,
        Kind.Factory), module)
    KoinDefinition(module, pendingInvitationReminderViewModelFactory)

    // PngListViewModel needs two caller parameters, read by two identical getOrNull(Any::class)
    // calls in constructor order. A null from either one makes the cast throw.
    val pngListViewModel = object : Function2<Scope, ParametersHolder, PngListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): PngListViewModel
          = PngListViewModel(
          (parameters.getOrNull(Any::class) as Any),
          (parameters.getOrNull(Any::class) as Any))
    }

    val pngListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        PngListViewModel::class, null, pngListViewModel, Kind.Factory), module)
    KoinDefinition(module, pngListViewModelFactory)

    // ContactsViewModel requires one caller parameter. ContactsAppSettingsViewModel further down
    // is a separate class that takes none.
    val contactsViewModel = object : Function2<Scope, ParametersHolder, ContactsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactsViewModel = ContactsViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val contactsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ContactsViewModel::class, null, contactsViewModel, Kind.Factory), module)
    KoinDefinition(module, contactsViewModelFactory)

    // MemberOptionViewModel requires one caller parameter. GroupMembersViewModel, registered
    // earlier, takes none.
    val memberOptionViewModel = object : Function2<Scope, ParametersHolder,
        MemberOptionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MemberOptionViewModel = MemberOptionViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val memberOptionViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MemberOptionViewModel::class, null, memberOptionViewModel, Kind.Factory), module)
    KoinDefinition(module, memberOptionViewModelFactory)

    // From here to ReadModeViewModel, every factory is built with no arguments, and parameters
    // passed with the request are ignored.
    val reactionsDialogViewModel = object : Function2<Scope, ParametersHolder,
        ReactionsDialogViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ReactionsDialogViewModel = ReactionsDialogViewModel()
    }

    val reactionsDialogViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ReactionsDialogViewModel::class, null, reactionsDialogViewModel, Kind.Factory), module)
    KoinDefinition(module, reactionsDialogViewModelFactory)

    val communitySpaceViewModel = object : Function2<Scope, ParametersHolder,
        CommunitySpaceViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySpaceViewModel = CommunitySpaceViewModel()
    }

    val communitySpaceViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunitySpaceViewModel::class, null, communitySpaceViewModel, Kind.Factory), module)
    KoinDefinition(module, communitySpaceViewModelFactory)

    val communityPageViewModel = object : Function2<Scope, ParametersHolder,
        CommunityPageViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityPageViewModel = CommunityPageViewModel()
    }

    val communityPageViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunityPageViewModel::class, null, communityPageViewModel, Kind.Factory), module)
    KoinDefinition(module, communityPageViewModelFactory)

    val communityAnnouncementsViewModel = object : Function2<Scope, ParametersHolder,
        CommunityAnnouncementsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityAnnouncementsViewModel = CommunityAnnouncementsViewModel()
    }

    val communityAnnouncementsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunityAnnouncementsViewModel::class, null, communityAnnouncementsViewModel,
        Kind.Factory), module)
    KoinDefinition(module, communityAnnouncementsViewModelFactory)

    val createCommunityViewModel = object : Function2<Scope, ParametersHolder,
        CreateCommunityViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CreateCommunityViewModel = CreateCommunityViewModel()
    }

    val createCommunityViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CreateCommunityViewModel::class, null, createCommunityViewModel, Kind.Factory), module)
    KoinDefinition(module, createCommunityViewModelFactory)

    val channelMembersListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelMembersListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelMembersListViewModel = ChannelMembersListViewModel()
    }

    val channelMembersListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChannelMembersListViewModel::class, null, channelMembersListViewModel, Kind.Factory),
        module)
    KoinDefinition(module, channelMembersListViewModelFactory)

    val communityMembersListViewModel = object : Function2<Scope, ParametersHolder,
        CommunityMembersListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityMembersListViewModel = CommunityMembersListViewModel()
    }

    val communityMembersListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunityMembersListViewModel::class, null, communityMembersListViewModel, Kind.Factory),
        module)
    KoinDefinition(module, communityMembersListViewModelFactory)

    val adminsLogsListViewModel = object : Function2<Scope, ParametersHolder,
        AdminsLogsListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AdminsLogsListViewModel = AdminsLogsListViewModel()
    }

    val adminsLogsListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        AdminsLogsListViewModel::class, null, adminsLogsListViewModel, Kind.Factory), module)
    KoinDefinition(module, adminsLogsListViewModelFactory)

    val channelMemberPermissionViewModel = object : Function2<Scope, ParametersHolder,
        ChannelMemberPermissionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelMemberPermissionViewModel = ChannelMemberPermissionViewModel()
    }

    val channelMemberPermissionViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChannelMemberPermissionViewModel::class, null, channelMemberPermissionViewModel,
        Kind.Factory), module)
    KoinDefinition(module, channelMemberPermissionViewModelFactory)

    val communityMemberPermissionViewModel = object : Function2<Scope, ParametersHolder,
        CommunityMemberPermissionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityMemberPermissionViewModel = CommunityMemberPermissionViewModel()
    }

    val communityMemberPermissionViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunityMemberPermissionViewModel::class, null, communityMemberPermissionViewModel,
        Kind.Factory), module)
    KoinDefinition(module, communityMemberPermissionViewModelFactory)

    val contactsAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        ContactsAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ContactsAppSettingsViewModel = ContactsAppSettingsViewModel()
    }

    val contactsAppSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ContactsAppSettingsViewModel::class, null, contactsAppSettingsViewModel, Kind.Factory),
        module)
    KoinDefinition(module, contactsAppSettingsViewModelFactory)

    val appInfoViewModel = object : Function2<Scope, ParametersHolder, AppInfoViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppInfoViewModel
          = AppInfoViewModel()
    }

    val appInfoViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        AppInfoViewModel::class, null, appInfoViewModel, Kind.Factory), module)
    KoinDefinition(module, appInfoViewModelFactory)

    val helpAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        HelpAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HelpAppSettingsViewModel = HelpAppSettingsViewModel()
    }

    val helpAppSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        HelpAppSettingsViewModel::class, null, helpAppSettingsViewModel, Kind.Factory), module)
    KoinDefinition(module, helpAppSettingsViewModelFactory)

    val editAccountViewModel = object : Function2<Scope, ParametersHolder, EditAccountViewModel>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          EditAccountViewModel = EditAccountViewModel()
    }

    val editAccountViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        EditAccountViewModel::class, null, editAccountViewModel, Kind.Factory), module)
    KoinDefinition(module, editAccountViewModelFactory)

    val communityAdminListViewModel = object : Function2<Scope, ParametersHolder,
        CommunityAdminListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunityAdminListViewModel = CommunityAdminListViewModel()
    }

    val communityAdminListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunityAdminListViewModel::class, null, communityAdminListViewModel, Kind.Factory),
        module)
    KoinDefinition(module, communityAdminListViewModelFactory)

    val channelAdminListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelAdminListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelAdminListViewModel = ChannelAdminListViewModel()
    }

    val channelAdminListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChannelAdminListViewModel::class, null, channelAdminListViewModel, Kind.Factory), module)
    KoinDefinition(module, channelAdminListViewModelFactory)

    val storyArchiveViewModel = object : Function2<Scope, ParametersHolder,
        StoryArchiveViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoryArchiveViewModel = StoryArchiveViewModel()
    }

    val storyArchiveViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StoryArchiveViewModel::class, null, storyArchiveViewModel, Kind.Factory), module)
    KoinDefinition(module, storyArchiveViewModelFactory)

    val channelsInboxListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelsInboxListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsInboxListViewModel = ChannelsInboxListViewModel()
    }

    val channelsInboxListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChannelsInboxListViewModel::class, null, channelsInboxListViewModel, Kind.Factory),
        module)
    KoinDefinition(module, channelsInboxListViewModelFactory)

    val deleteAccountViewModel = object : Function2<Scope, ParametersHolder,
        DeleteAccountViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          DeleteAccountViewModel = DeleteAccountViewModel()
    }

    val deleteAccountViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        DeleteAccountViewModel::class, null, deleteAccountViewModel, Kind.Factory), module)
    KoinDefinition(module, deleteAccountViewModelFactory)

    val channelsListViewModel = object : Function2<Scope, ParametersHolder,
        ChannelsListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelsListViewModel = ChannelsListViewModel()
    }

    val channelsListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChannelsListViewModel::class, null, channelsListViewModel, Kind.Factory), module)
    KoinDefinition(module, channelsListViewModelFactory)

    val communitySettingsViewModel = object : Function2<Scope, ParametersHolder,
        CommunitySettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySettingsViewModel = CommunitySettingsViewModel()
    }

    val communitySettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunitySettingsViewModel::class, null, communitySettingsViewModel, Kind.Factory),
        module)
    KoinDefinition(module, communitySettingsViewModelFactory)

    val createChannelViewModel = object : Function2<Scope, ParametersHolder,
        CreateChannelViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CreateChannelViewModel = CreateChannelViewModel()
    }

    val createChannelViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CreateChannelViewModel::class, null, createChannelViewModel, Kind.Factory), module)
    KoinDefinition(module, createChannelViewModelFactory)

    val channelPageViewModel = object : Function2<Scope, ParametersHolder,
        ChannelPageViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChannelPageViewModel = ChannelPageViewModel()
    }

    val channelPageViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChannelPageViewModel::class, null, channelPageViewModel, Kind.Factory), module)
    KoinDefinition(module, channelPageViewModelFactory)

    val submitContributionViewModel = object : Function2<Scope, ParametersHolder,
        SubmitContributionViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SubmitContributionViewModel = SubmitContributionViewModel()
    }

    val submitContributionViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        SubmitContributionViewModel::class, null, submitContributionViewModel, Kind.Factory),
        module)
    KoinDefinition(module, submitContributionViewModelFactory)

    val competitionChannelInfoPageViewModel = object : Function2<Scope, ParametersHolder,
        CompetitionChannelInfoPageViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionChannelInfoPageViewModel = CompetitionChannelInfoPageViewModel()
    }

    val competitionChannelInfoPageViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CompetitionChannelInfoPageViewModel::class, null, competitionChannelInfoPageViewModel,
        Kind.Factory), module)
    KoinDefinition(module, competitionChannelInfoPageViewModelFactory)

    val competitionsListViewModel = object : Function2<Scope, ParametersHolder,
        CompetitionsListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionsListViewModel = CompetitionsListViewModel()
    }

    val competitionsListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CompetitionsListViewModel::class, null, competitionsListViewModel, Kind.Factory), module)
    KoinDefinition(module, competitionsListViewModelFactory)

    val competitionLeaderboardListViewModel = object : Function2<Scope, ParametersHolder,
        CompetitionLeaderboardListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CompetitionLeaderboardListViewModel = CompetitionLeaderboardListViewModel()
    }

    val competitionLeaderboardListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CompetitionLeaderboardListViewModel::class, null, competitionLeaderboardListViewModel,
        Kind.Factory), module)
    KoinDefinition(module, competitionLeaderboardListViewModelFactory)

    val pickVideoViewModel = object : Function2<Scope, ParametersHolder, PickVideoViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PickVideoViewModel = PickVideoViewModel()
    }

    val pickVideoViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        PickVideoViewModel::class, null, pickVideoViewModel, Kind.Factory), module)
    KoinDefinition(module, pickVideoViewModelFactory)

    val aiPersonasListViewModel = object : Function2<Scope, ParametersHolder,
        AiPersonasListViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          AiPersonasListViewModel = AiPersonasListViewModel()
    }

    val aiPersonasListViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        AiPersonasListViewModel::class, null, aiPersonasListViewModel, Kind.Factory), module)
    KoinDefinition(module, aiPersonasListViewModelFactory)

    val certificatesViewModel = object : Function2<Scope, ParametersHolder,
        CertificatesViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CertificatesViewModel = CertificatesViewModel()
    }

    val certificatesViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CertificatesViewModel::class, null, certificatesViewModel, Kind.Factory), module)
    KoinDefinition(module, certificatesViewModelFactory)

    val firebaseLinkViewModel = object : Function2<Scope, ParametersHolder,
        FirebaseLinkViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          FirebaseLinkViewModel = FirebaseLinkViewModel()
    }

    val firebaseLinkViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        FirebaseLinkViewModel::class, null, firebaseLinkViewModel, Kind.Factory), module)
    KoinDefinition(module, firebaseLinkViewModelFactory)

    val communitySearchViewModel = object : Function2<Scope, ParametersHolder,
        CommunitySearchViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CommunitySearchViewModel = CommunitySearchViewModel()
    }

    val communitySearchViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CommunitySearchViewModel::class, null, communitySearchViewModel, Kind.Factory), module)
    KoinDefinition(module, communitySearchViewModelFactory)

    val createStoryViewModel = object : Function2<Scope, ParametersHolder,
        CreateStoryViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          CreateStoryViewModel = CreateStoryViewModel()
    }

    val createStoryViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        CreateStoryViewModel::class, null, createStoryViewModel, Kind.Factory), module)
    KoinDefinition(module, createStoryViewModelFactory)

    val supertextEasyJoinLinkViewModel = object : Function2<Scope, ParametersHolder,
        SupertextEasyJoinLinkViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          SupertextEasyJoinLinkViewModel = SupertextEasyJoinLinkViewModel()
    }

    val supertextEasyJoinLinkViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        SupertextEasyJoinLinkViewModel::class, null, supertextEasyJoinLinkViewModel,
        Kind.Factory), module)
    KoinDefinition(module, supertextEasyJoinLinkViewModelFactory)

    val storyViewerViewModel = object : Function2<Scope, ParametersHolder,
        StoryViewerViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoryViewerViewModel = StoryViewerViewModel()
    }

    val storyViewerViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StoryViewerViewModel::class, null, storyViewerViewModel, Kind.Factory), module)
    KoinDefinition(module, storyViewerViewModelFactory)

    val storyVisibilityDialogViewModel = object : Function2<Scope, ParametersHolder,
        StoryVisibilityDialogViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StoryVisibilityDialogViewModel = StoryVisibilityDialogViewModel()
    }

    val storyVisibilityDialogViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StoryVisibilityDialogViewModel::class, null, storyVisibilityDialogViewModel,
        Kind.Factory), module)
    KoinDefinition(module, storyVisibilityDialogViewModelFactory)

    val notificationAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        NotificationAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NotificationAppSettingsViewModel = NotificationAppSettingsViewModel()
    }

    val notificationAppSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        NotificationAppSettingsViewModel::class, null, notificationAppSettingsViewModel,
        Kind.Factory), module)
    KoinDefinition(module, notificationAppSettingsViewModelFactory)

    val storageAppSettingsViewModel = object : Function2<Scope, ParametersHolder,
        StorageAppSettingsViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          StorageAppSettingsViewModel = StorageAppSettingsViewModel()
    }

    val storageAppSettingsViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        StorageAppSettingsViewModel::class, null, storageAppSettingsViewModel, Kind.Factory),
        module)
    KoinDefinition(module, storageAppSettingsViewModelFactory)

    // ReadModeViewModel requires one caller parameter. If it is missing, the non-null cast throws
    // during creation.
    val readModeViewModel = object : Function2<Scope, ParametersHolder, ReadModeViewModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ReadModeViewModel = ReadModeViewModel(
          (parameters.getOrNull(Any::class) as Any))
    }

    val readModeViewModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ReadModeViewModel::class, null, readModeViewModel, Kind.Factory), module)
    KoinDefinition(module, readModeViewModelFactory)

    // HybridMessagingSettingsModel is registered as a factory like the view models, even though
    // its name does not end in ViewModel.
    val hybridMessagingSettingsModel = object : Function2<Scope, ParametersHolder,
        HybridMessagingSettingsModel> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          HybridMessagingSettingsModel = HybridMessagingSettingsModel()
    }

    val hybridMessagingSettingsModelFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        HybridMessagingSettingsModel::class, null, hybridMessagingSettingsModel, Kind.Factory),
        module)
    KoinDefinition(module, hybridMessagingSettingsModelFactory)

    // WssClient goes back to the singleton pattern: a_2.y, the module.a() check and module.c. It
    // is declared after the factories but is shared app-wide like the singletons at the top.
    val wssClient = object : Function2<Scope, ParametersHolder, WssClient> {
      // One WssClient instance is shared by every class that obtains it from Koin. State held in
      // it is seen by all of them.
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): WssClient =
          WssClient()
    }

    // Like every other definition here, WssClient has a null qualifier, so this is the only
    // definition that can answer a request for WssClient in this scope.
    val wssClientFactory = a_2.y(BeanDefinition(ScopeRegistry.a(), WssClient::class, null,
        wssClient, Kind.Singleton), module)
    if (module.a()) {
      module.c(wssClientFactory)
    }
    KoinDefinition(module, wssClientFactory)

    // TimerProvider is a Kind.Factory, unlike most of the providers above. Each request gets its
    // own instance, so timers held by one holder are not visible to another.
    val timerProvider = object : Function2<Scope, ParametersHolder, TimerProvider> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder): TimerProvider =
          TimerProvider()
    }

    // Being a factory, TimerProvider has no module.a()/module.c step.
    val timerProviderFactory = a_2.l(BeanDefinition(ScopeRegistry.a(), TimerProvider::class,
        null, timerProvider, Kind.Factory), module)
    KoinDefinition(module, timerProviderFactory)

    // The chat view controllers from here on are factories. Each request gets a new controller, so
    // two chat screens do not share separator, header or grouping state through Koin.
    val newMessagesSeparatorController = object : Function2<Scope, ParametersHolder,
        NewMessagesSeparatorController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewMessagesSeparatorController = NewMessagesSeparatorController()
    }

    val newMessagesSeparatorControllerFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        NewMessagesSeparatorController::class, null, newMessagesSeparatorController,
        Kind.Factory), module)
    KoinDefinition(module, newMessagesSeparatorControllerFactory)

    val pendingUsersHeaderController = object : Function2<Scope, ParametersHolder,
        PendingUsersHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          PendingUsersHeaderController = PendingUsersHeaderController()
    }

    val pendingUsersHeaderControllerFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        PendingUsersHeaderController::class, null, pendingUsersHeaderController, Kind.Factory),
        module)
    KoinDefinition(module, pendingUsersHeaderControllerFactory)

    val newGroupHeaderController = object : Function2<Scope, ParametersHolder,
        NewGroupHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewGroupHeaderController = NewGroupHeaderController()
    }

    val newGroupHeaderControllerFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        NewGroupHeaderController::class, null, newGroupHeaderController, Kind.Factory), module)
    KoinDefinition(module, newGroupHeaderControllerFactory)

    val newCompetitorHeaderController = object : Function2<Scope, ParametersHolder,
        NewCompetitorHeaderController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          NewCompetitorHeaderController = NewCompetitorHeaderController()
    }

    val newCompetitorHeaderControllerFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        NewCompetitorHeaderController::class, null, newCompetitorHeaderController, Kind.Factory),
        module)
    KoinDefinition(module, newCompetitorHeaderControllerFactory)

    val mediaGrouperController = object : Function2<Scope, ParametersHolder,
        MediaGrouperController> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MediaGrouperController = MediaGrouperController()
    }

    val mediaGrouperControllerFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MediaGrouperController::class, null, mediaGrouperController, Kind.Factory), module)
    KoinDefinition(module, mediaGrouperControllerFactory)

    // MorseMessageModule is registered unconditionally as a factory, with nothing here limiting it
    // to any particular build.
    val morseMessageModule = object : Function2<Scope, ParametersHolder, MorseMessageModule> {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          MorseMessageModule = MorseMessageModule()
    }

    val morseMessageModuleFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        MorseMessageModule::class, null, morseMessageModule, Kind.Factory), module)
    KoinDefinition(module, morseMessageModuleFactory)

    val chatViewSoundHelper = object : Function2<Scope, ParametersHolder, ChatViewSoundHelper>
        {
      override operator fun invoke(scope: Scope, parameters: ParametersHolder):
          ChatViewSoundHelper = ChatViewSoundHelper()
    }

    val chatViewSoundHelperFactory = a_2.l(BeanDefinition(ScopeRegistry.a(),
        ChatViewSoundHelper::class, null, chatViewSoundHelper, Kind.Factory), module)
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
