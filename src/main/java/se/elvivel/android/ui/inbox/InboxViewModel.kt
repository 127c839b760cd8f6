/*
 * Holds the inbox screen's state and turns user actions, deep links and share intents into
 * one-shot events and LiveData values for the views to observe. Most actions reset the selection
 * state first, then either post an event or launch a coroutine in viewModelScope that calls a
 * repository or module. Chat lists, unread counts, stories, personas and connection status come
 * from repository flows turned into LiveData in the same scope. Some plain fields are shared state
 * between calls: currentTab decides which tabs, titles and suggestions show; pinnedChatIds caches
 * the pinned chats for the pin limit; pendingContact carries a scanned QR contact into the next
 * group creation. onCreate runs once per screen creation and may start the database resync check
 * before the inbox lists can load.
 */
package se.elvivel.android.ui.inbox

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.mitarix.utils.AppSP
import se.mitarix.utils.cleanPath
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.app.UpdateOldAppManager
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.WssStatus
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.message.Message
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.LocalPersistentRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.StoryUserData
import se.elvivel.android.repository.UploadStoryProgressModule
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.common.AppShareIntents
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.ui.home.ActionModeInboxController
import se.elvivel.android.ui.reminder.RemindersModule
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.ShareIntentParser
import se.elvivel.android.util.ShareIntentParser.IntentParseResult
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class InboxViewModel(
        val repository: Repository,
        val stickerRepository: StickerRepository,
        val dlrModule: DLRModule,
        val statsModule: StatsModule,
        val resourceProvider: ResourceProvider,
        val updateOldAppManager: UpdateOldAppManager,
        val appShortcutManager: AppShortcutManager,
        val shareIntentParser: ShareIntentParser,
        val syncBasicData: SyncBasicData,
        val appConfigSyncRepository: AppConfigSyncRepository,
        val featureGate: FeatureGate,
        val remindersModule: RemindersModule,
        val appSp: AppSP,
        val currentUser: CurrentUser,
        val playServicesUtility: PlayServicesUtility,
        val rateTheAppDialog: RateTheAppDialog,
        val localPersistentRepository: LocalPersistentRepository,
        val communityRepository: CommunityRepository,
        val aiPersonasRepository: AiPersonasRepository,
        val storiesRepository: StoriesRepository,
        val syncWorkerUtil: SyncWorkerUtil,
        val uploadStoryProgressModule: UploadStoryProgressModule,
        val supertextContactsManager: SupertextContactsManager,
        val savedStateHandle: SavedStateHandle
) : ViewModel(), ActionModeInboxController.ActionMenuClickListener, StoryInteractionListener {

    /**
     * Index of the screen this model serves; 0 counts as the inbox tab for the title, toolbar and
     * fab, while 1 and 2 drop some tabs in initInTabs and enable the suggestion dialog.
     */
    var currentTab = 0
    /**
     * While true, initInTabs keeps the title and toolbar hidden even on the inbox tab.
     */
    var hasPendingSync = false
    internal var contactsPermissionSkipped = false
    /**
     * Stored by onCreate; while true, askPermissionsIfNeeded does not move on to the contacts
     * permission request.
     */
    private var isFirstCreate = false
    var isActionModeShown = false
    /**
     * Set to true by getInbox on the first list, by onCreate when no user is logged in, and by
     * checkDbRefetch when a resync is needed.
     */
    var isInboxLoaded = false
    /**
     * Set by processScannedQRContact and taken, then cleared, by createEmptyGroup, so a scanned
     * contact goes into at most one new group.
     */
    internal var pendingContact: Contact? = null
    var isOnboardingShown = false

    val chatCreationEvent = MutableEventLiveData<ChatCreationOptions>()
    val communityCreationEvent = MutableEventUnitLiveData()
    val loginRequiredEvent = MutableEventUnitLiveData()
    val openPngEvent = MutableEventUnitLiveData()
    val showInboxPageEvent = MutableEventUnitLiveData()
    val showCommunitiesPageEvent = MutableEventUnitLiveData()
    val syncedDataUpdated = MutableLiveData<Unit>()
    val groupDeeplinkChat = MutableEventLiveData<ChatID>()
    val chatListState = MutableLiveData<Boolean>()
    val toastEvent = MutableEventLiveData<String>()
    val creatingGroup = MutableLiveData<Boolean>()
    val mainPageDeeplink = MutableEventUnitLiveData()
    val faqEvent = MutableEventUnitLiveData()
    val supportEvent = MutableEventLiveData<String>()
    val stickerStoreEvent = MutableEventUnitLiveData()
    val stickerStoreDetailId = MutableEventLiveData<Long>()
    val showMenuEvent = MutableEventUnitLiveData()
    val searchState = MutableEventLiveData<Contact>()
    val hideKeyboardEvent = MutableEventUnitLiveData()
    val restoreSearchQueryEvent = MutableEventLiveData<String>()
    val bannerState = MutableEventUnitLiveData()
    val nicknameState = MutableLiveData<Any>()
    val avatarState = MutableLiveData<Any>()
    val shareState = MutableLiveData<Any>()
    val userDataState = MutableLiveData<Any>()
    val networkErrorState = MutableLiveData<Any>()
    val authenticateWarningVisible = MutableLiveData<Boolean>()
    val muteDialogState = MutableLiveData<Any>()
    val archiveState = MutableLiveData<Any>()
    val tabsDataEvent = MutableEventLiveData<InboxTabsData>()
    val tabsVisible = MutableEventLiveData<Boolean>()
    val errorEvent = MutableEventLiveData<String>()
    val showStoryEvent = MutableEventLiveData<String>()
    val refreshEvent = MutableEventUnitLiveData()
    val archiveEvent = MutableEventLiveData<Any>()
    val storyUserEvent = MutableEventLiveData<StoryUserData>()
    val initialTabEvent = MutableEventLiveData<InboxTab>()
    val restoreEvent = MutableEventUnitLiveData()
    val contactsPermissionEvent = MutableEventUnitLiveData()
    val retryEvent = MutableEventUnitLiveData()
    val chatStatusEvent = MutableEventLiveData<Any>()
    val groupCreatedEvent = MutableEventLiveData<Any>()

    /**
     * Live data for the supertext user, collected from the user flow within the view model scope
     * so that the latest value is available while observing.
     */
    val userLiveData: LiveData<UserData?> =
            currentUser.userStateFlow
                    .asLiveData(viewModelScope.coroutineContext)
                    .map {
                        // Unauthenticated users map to null, so observers get null instead of
                        // partial user data after a logout.
                        if (it.isAuthenticated()) {
                            UserData(it.userId, it.imageUrl, it.nickname, it.phoneNumber?.toString())
                        } else null
                    }

    val syncRequiredState = MutableEventUnitLiveData()
    val mainPageRefreshEvent = MutableEventUnitLiveData()
    val shareIntentParsed = MutableEventUnitLiveData()
    val groupNameRequestEvent = MutableEventLiveData<ChatCreationOptions>()
    val toolbarTitleResId = MutableEventLiveData<Int>()
    val notificationPermissionRequest = MutableEventUnitLiveData()
    val selectedCountText = MutableEventLiveData<String>()
    val selectedTabState = MutableEventUnitLiveData()
    val showEnterUserNameDialogEvent = MutableEventLiveData<ShowEnterUserNameDialogInfo>()
    val deleteChatsEvent = MutableEventLiveData<String>()
    val loginPromptEvent = MutableEventUnitLiveData()
    val syncingState = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<Boolean>()
    val syncErrorState = MutableLiveData<Boolean>()
    val networkState = MutableLiveData<Boolean>()
    val updateAppBannerState = MutableLiveData<Any>()
    val pinLimitState = MutableEventLiveData<Int>()
    val headerState = MutableLiveData<Boolean>()
    val syncDoneState = MutableEventLiveData<Boolean>()
    val updateActionsMenuEvent = MutableEventUnitLiveData()
    val menuState = MutableEventLiveData<Int>()
    val fabState = MutableLiveData<Boolean>()
    val openChatEvent = MutableEventLiveData<Any>()
    val permissionsDoneState = MutableEventUnitLiveData()
    val actionModeState = MutableLiveData<Unit>()
    val actionModeActive = MutableLiveData<Boolean>()
    val actionsMenuState = MutableEventLiveData<ActionModeInboxController.ActionsMenuData>()
    val selectionCountState = MutableLiveData<String>()
    val debugInfoEvent = MutableEventLiveData<String>()
    val selectionClearState = MutableLiveData<Boolean>()
    val titleState = MutableEventLiveData<Boolean>()
    val searchQuery = MutableLiveData<String>()
    val storyAddEvent = MutableEventUnitLiveData()
    val toolbarState = MutableLiveData<Boolean>()
    val suggestionDialogState = MutableLiveData<SuggestionDialogData>()
    val showAiPersonaDialogEvent = MutableEventLiveData<AiPersonaEntity>()
    val loadingFlag = MutableLiveData<Boolean>()
    val shareCtaData = MutableLiveData<ShareCTAData>()
    val refreshState = MutableLiveData<Any>()
    val creatingGroupState = MutableEventLiveData<Boolean>()
    val groupCreatedState = MutableEventUnitLiveData()
    val syncProgress = MutableLiveData<Any>()
    val storiesState = MutableLiveData<Any>()
    val storyUploadProgress = MutableLiveData<Any>()
    val remindersState = MutableLiveData<Any>()
    val playServicesErrorState = MutableEventLiveData<PlayServicesUtility>()
    val shareCtaEvent = MutableEventUnitLiveData()
    val mutePickerEvent = MutableEventLiveData<MuteDialogOptionsData>()
    val communitiesState = MutableLiveData<Any>()
    val aiPersonasState = MutableLiveData<Any>()
    val stickersState = MutableLiveData<Any>()
    val updateDialogState = MutableLiveData<Any>()
    val rateAppState = MutableLiveData<Any>()
    val contactsState = MutableLiveData<Any>()
    val qrContactState = MutableLiveData<Any>()
    val shareIntentsState = MutableLiveData<Any>()
    val emptyChatsState = MutableLiveData<Any>()
    val welcomeDialogState = MutableLiveData<Any>()
    val syncStatusState = MutableLiveData<Any>()
    val unreadStatusState = MutableLiveData<Any>()
    val notificationPermissionEvent = MutableEventUnitLiveData()
    val chatsTabState = MutableLiveData(ChatsTabState.Normal)
    val showAiPersonaSuggestions = MutableLiveData<Boolean>()
    val emptyStateFlag = MutableEventLiveData<Boolean>()
    var isBroadcastPending = false
    val deeplinkEvent = MutableEventLiveData<ChatHeader>()
    val suggestionShownState = MutableLiveData<Unit>()
    val fabVisibleState = MutableEventLiveData<String>()
    val suggestedChatsList = MutableLiveData<List<SuggestedItem>>()
    val suggestedOneToOneList = MutableLiveData<List<SuggestedItem>>()
    val suggestedChatsVisible = MutableLiveData<Boolean>()
    val suggestedOneToOneVisible = MutableLiveData<Boolean>()

    /**
     * Up to three promoted communities for the communities tab's suggestion box.
     */
    val promotedCommunities: LiveData<List<SuggestedItem>> by lazy {
        // Being lazy, the promoted communities flow is only built and collected once something
        // reads this property.
        communityRepository.getPromotedCommunities()
                .map { communities ->
                    communities.take(3).map {
                        SuggestedItemCommunity(Uri.parse(it.avatarThumbnailUrl), it.communityName, suggestedCommunity = it)
                    }
                }
                .asLiveData(viewModelScope.coroutineContext)
    }

    var shareIntents = AppShareIntents.empty()
    /**
     * Cached pinned chat ids, reloaded from the repository by initInTabs, onPin and onUnpin; onPin
     * checks the pin limit against this cache, so a stale cache can let the check pass or fail on
     * old data.
     */
    private var pinnedChatIds = emptyList<Long>()
    /**
     * Assigned in init and then only by onSearchQueryChanged; postSyncEvent reads it to restore
     * the query.
     */
    private var searchText: String
    var isFirstResume = true
    private var isFirstLoad = true
    private var isFirstStart = true

    init {
        searchText = ""
    }

    /**
     * Computed on every read from currentTab: tab 1 gives (true, the nicknames hint), tab 2 gives
     * (true, the groups hint), and any other tab gives (false, "").
     */
    private val suggestionDialog: SuggestionDialogData
        get() = SuggestionDialogData(
                currentTab == 1 || currentTab == 2,
                when (currentTab) {
                    1 -> resourceProvider.getString(R.string.inbox_suggestion_nicknames)
                    2 -> resourceProvider.getString(R.string.inbox_suggestion_groups)
                    else -> ""
                }
        )

    /**
     * Maps the three parser outcomes onto AppShareIntents; only Success carries real intents, so
     * callers can always use the returned value without a null check.
     */
    suspend fun parseIntent(intent: Intent): AppShareIntents {
        return when (val result = shareIntentParser.parseIntent(intent)) {
            is IntentParseResult.Success -> {
                result.appShareIntents
            }
            is IntentParseResult.Failure -> {
                // A parse failure is reported on toastEvent and yields empty share intents,
                // the same as when there is no data.
                toastEvent.postEvent(result.error)
                return AppShareIntents.empty()
            }
            is IntentParseResult.NoDataToShare -> AppShareIntents.empty()
        }
    }

    /**
     * Each call builds a new flow from the repository with the given tab and the current
     * currentTab, so a later change to currentTab does not affect lists already returned.
     */
    fun getInbox(tab: InboxTab): LiveData<ChatsHeadersList> {
        return repository
                .getInbox(tab, currentTab)
                // The splash screen stays up until the first inbox list arrives.
                .map { inbox -> isInboxLoaded = true; inbox }
                .asLiveData(viewModelScope.coroutineContext)
    }

    /**
     * Must run whenever the hosting screen's tab is known, because currentTab feeds the title,
     * fab, suggestion dialog and the tab list built below.
     */
    fun initInTabs(tab: Int) {
        currentTab = tab
        // The header needs both a phone login and a user id, as computed by isUserReady.
        headerState.value = isUserReady

        // Change visibility of title and fab according to tab
        titleState.postEvent(isInboxTab && !hasPendingSync)
        toolbarState.value = isInboxTab && !hasPendingSync
        fabState.value = isInboxTab
        suggestionDialogState.value = suggestionDialog

        //Fill data in tabs
        val tabsToShow = mutableListOf<InboxTab>()

        // The chats tab is always present, so the list never comes out empty.
        tabsToShow.add(InboxTab.INBOX_CHATS)

        // Example: with communities and AI personas enabled, currentTab 0 yields chats,
        // communities and AI personas (three tabs); currentTab 1 yields chats and communities;
        // currentTab 2 yields chats alone.
        if (isCommunitiesEnabled && currentTab != 2) {
            tabsToShow.add(InboxTab.INBOX_COMMUNITIES)
        }
        val remoteConfig = featureGate.remoteConfigSupertextBackend
        if (remoteConfig.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.AI_PERSONAS.name)) {
            if (currentTab != 2 && currentTab != 1) {
                tabsToShow.add(InboxTab.INBOX_AI_PERSONAS)
            }
        }

        // The tab strip is shown only when there is more than the chats tab to switch between.
        tabsVisible.postEvent(tabsToShow.size > 1)
        tabsDataEvent.postEvent(InboxTabsData(tabs = tabsToShow))
        updateActionsMenuEvent.postEvent(Unit)
        // Refreshes the pin cache in the background; onPin calls made before this finishes still
        // see the previous list.
        viewModelScope.launch {
            pinnedChatIds = repository.getPinnedChatIds()
        }
    }

    /**
     * A forced debug value decides the result when one is set (only the string "1" enables the
     * dialog); otherwise the remote config flag does. Either way the dialog is shown only to users
     * without a user id.
     */
    fun shouldShowWelcomeHybridDialog(): Boolean {
        val debug = featureGate.debug
        val isHybridNewDialogEnabled = if (debug.isFeatureForced("welcome_hybrid_dialog_enabled")) {
            try {
                debug.getForcedString("welcome_hybrid_dialog_enabled") == "1"
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return false
            }
        } else {
            featureGate.remoteConfig.welcomeHybridDialogEnabled
        }
        return isHybridNewDialogEnabled && !currentUser.hasUserIdSt3()
    }

    /**
     * Only index 0 counts as the inbox tab.
     */
    val isInboxTab: Boolean
        get() = currentTab == 0

    /**
     * Read on each access, so a change in remote config or a debug override takes effect the next
     * time the menu or tabs are built.
     */
    val isCommunitiesEnabled: Boolean
        get() {
            val remoteConfig = featureGate.remoteConfigSupertextBackend
            return remoteConfig.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ALLOW_COMMUNITIES.name)
        }

    private val isUserReady: Boolean
        get() = currentUser.isPhoneLogin() && currentUser.hasUserIdSt3()

    /**
     * The mode number goes to ChatCreationOptions.fromMode; users without a phone login get the
     * login prompt instead of chat creation.
     */
    fun openChatCreation(mode: Int) {
        resetActionState()
        if (currentUser.isPhoneLogin()) {
            chatCreationEvent.postEvent(ChatCreationOptions.fromMode(mode))
        } else {
            loginRequiredEvent.postEvent(Unit)
        }
    }

    /**
     * Users who are not logged in get only the login prompt: no menu, page restore, config sync or
     * resync check runs for them.
     */
    fun onCreate(shouldShowLogin: Boolean, isFirstCreate: Boolean) {
        if (!currentUser.isLogin()) {
            // No inbox loads without a login, so the splash screen gives way to the login prompt.
            isInboxLoaded = true
            loginPromptEvent.postEvent(Unit)
            return
        }
        this.isFirstCreate = isFirstCreate
        // The bottom navigation gets the communities menu only when communities are enabled;
        // onResume posts the same choice again so a changed flag shows on return.
        menuState.postEvent(if (isCommunitiesEnabled) {
            R.menu.main_bottom_navigation_communities
        } else {
            R.menu.main_bottom_navigation
        })
        // When shouldShowLogin is true, only the saved page is restored; the theme logging, config
        // sync, Play Services check and resync check in the other branch do not run.
        if (shouldShowLogin) {
            // Restore the page that was shown before
            val currentPage: Page = savedStateHandle.get<Page>("currentPageKey") ?: Page.Inbox
            when (currentPage) {
                Page.Inbox -> showInboxPageEvent.postUnitEvent()
                Page.Communities -> showCommunitiesPageEvent.postEmptyEvent()
                Page.Menu -> showMenuEvent.postUnitEvent()
            }
        } else {
            //set day/night StatsModule properties
            val systemInDarkTheme =
                    (statsModule.context.resources.configuration.uiMode
                            and Configuration.UI_MODE_NIGHT_MASK
                            == Configuration.UI_MODE_NIGHT_YES)
            if (systemInDarkTheme) {
                statsModule.logEvent("system_in_dark_theme", null)
            } else {
                statsModule.logEvent("system_in_light_theme", null)
            }

            // The config sync is awaited before the version lock is read, so lockOldAppVersion
            // sees the configuration this sync fetched.
            viewModelScope.launch {
                appConfigSyncRepository.syncAppConfigurationForLoggedUser(false)
                chatListState.value = updateOldAppManager.lockOldAppVersion()
            }

            if (!playServicesUtility.isPlayServicesAvailable) {
                // The message carries the status code from GoogleApiAvailability so that the
                // recorded exception tells which availability failure occurred.
                val error = RuntimeException(
                    "GooglePlayServicesNotAvailable (" +
                            GoogleApiAvailability.getInstance()
                                    .isGooglePlayServicesAvailable(repository.context) + ")"
                )
                ExceptionReporter.recordException(
                    error.message,
                    error
                )
                playServicesErrorState.postEvent(playServicesUtility)
            }

            // Runs after the other startup steps and decides whether the sync views or the normal
            // inbox refresh come next.
            checkDbRefetch()
            updateActionsMenuEvent.postEvent(Unit)
        }
    }

    /**
     * The tab index is the page's ordinal. The page is kept in the saved state, so onCreate can
     * restore it.
     */
    fun selectTab(tab: Int) {
        // The index must lie within Page's constants; any other value makes this lookup throw.
        val page = Page.values()[tab]
        savedStateHandle["currentPageKey"] = page
        when (page) {
            Page.Inbox -> showInboxPageEvent.postUnitEvent()
            Page.Communities -> showCommunitiesPageEvent.postEmptyEvent()
            Page.Menu -> showMenuEvent.postUnitEvent()
        }
    }

    /**
     * The retry button of the sync views runs the sync check again.
     */
    fun retry() {
        checkDbRefetch()
    }

    /**
     * Runs on every resume, so past reminders, the old-version lock and the bottom menu are
     * checked again each time the screen returns.
     */
    fun onResume() {
        viewModelScope.launch {
            remindersModule.showPastReminders()
        }
        // The update warning shows while this version is below the supported minimum.
        viewModelScope.launch {
            chatListState.value = updateOldAppManager.lockOldAppVersion()
        }
        menuState.postEvent(if (isCommunitiesEnabled) {
            R.menu.main_bottom_navigation_communities
        } else {
            R.menu.main_bottom_navigation
        })
    }

    /**
     * A missing preference counts as true, so a fresh install starts with the sync views until
     * something stores false for db_need_refetch.
     */
    fun checkDbRefetch() {
        val context = repository.context
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("db_need_refetch", true)) {
            syncRequiredState.postEmptyEvent()
            // The sync views take the splash screen's place until the inbox can load.
            isInboxLoaded = true
            // The fab is hidden and the sync views start in their loading state with no error
            // shown; checkSynchronization takes over from there.
            fabState.value = false
            syncingState.value = true
            loadingState.value = true
            syncErrorState.value = false
            viewModelScope.launch {
                checkSynchronization()
            }
        } else {
            // When no refetch is needed, the views are told sync is not in progress and the main
            // page refreshes its data.
            syncDoneState.postEvent(false)
            mainPageRefreshEvent.postEmptyEvent()
        }
    }

    /**
     * Asks for the notification permission first and for the contacts permission on a later call.
     * Returns true when a permission request was posted.
     */
    fun askPermissionsIfNeeded(): Boolean {
        // Flags are stored as longs with 1 meaning asked. Example: first call, notification flag
        // 0: the notification request is posted, the flag becomes 1, true returns. Next call after
        // a non-first create: the contacts request is posted and true returns. Any call after that
        // returns false.
        if (appSp.getLong(0L, "PREF_NOTIFICATION_PERMISSION_ASKED") == 1L) {
            if (appSp.getLong(0L, "PREF_CONTACTS_PERMISSION_ASKED") == 1L || isFirstCreate) {
                return false
            }
            contactsPermissionEvent.postEmptyEvent()
            appSp.putLong(1L, "PREF_CONTACTS_PERMISSION_ASKED")
            return true
        }
        notificationPermissionEvent.postEmptyEvent()
        appSp.putLong(1L, "PREF_NOTIFICATION_PERMISSION_ASKED")
        return true
    }

    /**
     * Handles two link forms in one pass: an action link and a group link; a URI can match both,
     * so both checks always run.
     */
    fun handleDeeplink(uri: Uri) {
        // The action comes from the action query parameter, else from the path after "/a/", else
        // the whole path. Example: path "/a/faq/" gives "faq/", which trim('/') below turns into
        // "faq".
        val action = uri.getQueryParameter("action") ?: uri.path?.let { it.substringAfter("/a/", it) }
        if (action != null) {
            when (action.trim('/')) {
                "open-group-creation", "create" ->
                    chatCreationEvent.postEvent(ChatCreationOptions.fromMode(1))
                "support", "open-support" -> supportEvent.postEvent("deeplink")
                "community-creation" -> communityCreationEvent.postEmptyEvent()
                "super-ai", "ai" -> {
                    val remoteConfig = featureGate.remoteConfigSupertextBackend
                    if (remoteConfig.isFeatureEnabled(featureGate.debug,
                                    RemoteConfigSupertextBackend.AI_PERSONAS.name)) {
                        // As in initInTabs, the AI personas tab only exists when currentTab is
                        // neither 1 nor 2, so the tab is only selected there.
                        if (currentTab != 2 && currentTab != 1) {
                            initialTabEvent.postEvent(InboxTab.INBOX_AI_PERSONAS)
                            statsModule.logEvent("deeplink_open_tab_ai", null)
                        }
                    }
                }
                "communities", "open-communities" -> showCommunitiesPageEvent.postEmptyEvent()
                "open-sticker-store", "stickers" -> stickerStoreEvent.postEvent(Unit)
                "open-faq", "faq" -> faqEvent.postEvent(Unit)
                "open-png", "png" -> openPngEvent.postUnitEvent()
                "open-sticker-store-detail" -> {
                    val id = uri.getQueryParameter("id")
                    // A missing or non-numeric id posts 0L.
                    stickerStoreDetailId.postEvent(id?.toLongOrNull() ?: 0L)
                }
                "open-user-profile" -> showMenuEvent.postEvent(Unit)
                "open-broadcast-creation" -> chatCreationEvent.postEvent(ChatCreationOptions.fromMode(2))
                "open-onetoone-creation" -> chatCreationEvent.postEvent(ChatCreationOptions.fromMode(0))
            }
            // Posted for any non-null action, including values no branch matches; without an
            // action query parameter any URI with a path gets here.
            mainPageDeeplink.postUnitEvent()
        }

        // A path without "/g/" is passed on whole, and a URI with no path gives "", which the
        // check below rejects.
        val groupId = uri.path?.let { cleanPath(it.substringAfter("/g/", it)) } ?: ""
        // Only non-blank, digits-only values that fit a Long become a ChatID.
        if (groupId.toLongOrNull() != null && TextUtils.isDigitsOnly(groupId)) {
            statsModule.logEvent("open_from_group_deeplink", null)
            groupDeeplinkChat.postEvent(ChatID(groupId.toLong()))
        }
    }

    /**
     * A tapped inbox row opens its chat.
     */
    fun onInboxClick(chat: ChatHeader) {
        // The tapped chat header is passed on unchanged as the event's payload.
        deeplinkEvent.postEvent(chat)
    }

    /**
     * The tabs filter their lists by the search text as it is typed.
     */
    fun onSearchQueryChanged(query: String) {
        // Kept both in the plain field, for postSyncEvent, and in LiveData, for the lists
        // observing searchQuery.
        searchText = query
        searchQuery.value = query
    }

    /**
     * A rebuilt search view gets the query back that was being typed.
     */
    fun postSyncEvent() {
        // An empty query is not posted, so a rebuilt search view starts blank.
        if (searchText.isNotEmpty()) {
            restoreSearchQueryEvent.postEvent(searchText)
        }
    }

    /**
     * Chats with unread messages on the chats tab, and community chats with unread messages on the
     * communities tab.
     */
    fun getUnreadStatus(): LiveData<InboxUnreadStatus> =
            repository.getInbox(InboxTab.INBOX_CHATS, currentTab)
                    .combine(repository.getInbox(InboxTab.INBOX_COMMUNITIES, currentTab)) { chats, communities ->
                        val unreadChats = chats.count { it.unreadCount > 0 }
                        // The third value, for the menu badge, is the same count as the chats tab;
                        // communities are only counted where the header is a community chat.
                        InboxUnreadStatus(unreadChats, communities.count { it.isCommunity && it.unreadCount > 0 }, unreadChats)
                    }
                    .asLiveData(viewModelScope.coroutineContext)

    /**
     * Wraps the repository's websocket status so the views can follow the connection state for as
     * long as the model lives.
     */
    fun getWebSocketStatus(): LiveData<WssStatus> =
            WebSocketStatusFlow(repository.wssStatus).asLiveData(viewModelScope.coroutineContext)

    /**
     * The users with live stories for the story strip, with the current user for the add row.
     */
    fun getStories(): LiveData<Pair<List<StoryUserDataListItem>, CurrentUser>> =
            storiesRepository.getActiveStoriesFlow()
                    .map { it.createListItems(currentUser, false, null) to currentUser }
                    .asLiveData(viewModelScope.coroutineContext)

    /**
     * One-off work of a new inbox: promoted communities, personas, reports, stickers, feature
     * toggles and background jobs.
     */
    fun onInboxCreated() {
        viewModelScope.launch { scheduleStickerSyncOnCreate() }
        viewModelScope.launch { onInboxCreatedWork() }
    }

    /**
     * Wraps the personas flow with this model, which StateFlowAiPersonas takes as its second
     * argument.
     */
    fun getAiPersonas(): LiveData<List<SuggestedItemAiPersona>> =
            StateFlowAiPersonas(aiPersonasRepository.getAiPersonas(), this)
                    .asLiveData(viewModelScope.coroutineContext)

    fun startChatWithAiPersona(entity: AiPersonaEntity) {
        viewModelScope.launch {
            // The coroutine object is built with this model and the chosen persona and then
            // invoked; it runs in viewModelScope, so it ends if the model is cleared.
            StartChatWithAiPersonaCoroutine(this@InboxViewModel, entity)()
        }
    }

    /**
     * Shows the creating state at once, before the group is created in the background.
     */
    fun createEmptyGroup(options: ChatCreationOptions, chatName: String) {
        creatingGroup.value = true
        // The contact is read and cleared before the coroutine starts, so a QR scan that arrives
        // while creation runs is kept for the next group.
        val contact = pendingContact
        pendingContact = null
        viewModelScope.launch {
            createEmptyGroup(chatName, options, contact)
        }
    }

    //=========================  Action menu controller ===========================================

    fun resetActionState() {
        actionModeState.value = Unit
        selectionClearState.value = true
        actionModeActive.value = false
    }

    /**
     * The new mute types apply only when every selected chat supports them; one unsupported chat
     * sends all of them through the legacy mute/unmute call.
     */
    fun onMuteChat(chatHeaders: List<ChatHeader>, mute: Boolean) {
        resetActionState()
        val canUseNewMute = chatHeaders.all { it.muteTypeV2.isSupported() }
        if (!canUseNewMute) {
            viewModelScope.launch {
                repository.setChatsMuted(chatHeaders, mute)
            }
        } else if (mute) {
            // MODE_NONE is left out of the picker because it means not muted; unmuting takes the
            // else branch below instead.
            val muteOptions = MuteTypeV2.getSelectableTypes().filter { it != MuteTypeV2.MODE_NONE }
            mutePickerEvent.postEvent(MuteDialogOptionsData(
                    listOptions = muteOptions.map {
                        // Each dialog item id is the hash of its mute type's key, which the
                        // picker's result has to map back to a MuteTypeV2.
                        BottomDialogItem(itemId = it.key.hashCode(), titleRes = it.titleResId)
                    },
                    chatHeaders = chatHeaders
            ))
        } else {
            onMuteV2OptionClick(MuteTypeV2.MODE_NONE, chatHeaders)
        }
    }

    fun onMuteV2OptionClick(muteV2: MuteTypeV2, chatHeaders: List<ChatHeader>) {
        viewModelScope.launch {
            repository.setChatsMuteType(chatHeaders, muteV2)
        }
    }

    override fun onMute(chatHeaders: List<ChatHeader>) {
        onMuteChat(chatHeaders, mute = true)
    }

    /**
     * Builds a multi-line dump of the header fields and appends the stored chat's debug string, or
     * "null" when the repository has no chat for that id.
     */
    override fun onDebug(chatHeader: ChatHeader) {
        val chat = repository.getChat(chatHeader.chatId)
        var messageInfo =
                "ID: " +
                        chatHeader.chatId.value +
                        "\nExternalId: " +
                        chatHeader.externalId +
                        "\nTopic: " +
                        chatHeader.topic +
                        "\nIsCommunity: " +
                        chatHeader.isCommunity

        // chatType values are compared as they stand: 10 is printed as IsDemo and 2 as
        // IsBroadcastGroup.
        messageInfo += "\nIsDemo: " + (chatHeader.chatType == 10)
        messageInfo += "\nIsGroup: " + chatHeader.isGroupOrPair()
        messageInfo += "\nIsPinned: " + chatHeader.isPinned
        messageInfo += "\nIsBroadcastGroup: " + (chatHeader.chatType == 2)
        messageInfo += "\nSendingStatus: " + chatHeader.sendingStatus
        messageInfo += "\nLastMessage: " + chatHeader.lastMessage?.messageIds?.remoteServerId
        messageInfo += "\nIsOneToOne: " + chatHeader.isOneToOne
        messageInfo += "\nIsVerifiedCommunity: " + chatHeader.shouldShowVerifiedIcon
        messageInfo += "\nHavePhoneNumber: " + (chatHeader.phoneNumber != null)
        if (chatHeader.phoneNumber != null) {
            messageInfo += "\nPhoneNumber: " + chatHeader.phoneNumber
        }
        messageInfo += "\nMute: " + chatHeader.muteTypeV2.key
        messageInfo += "\nLastUpdateTime: " + chatHeader.displayTime
        messageInfo += "\nUnreadCounter: " + chatHeader.unreadCount
        var chatInfo = chat?.toDebugString()
        if (chatInfo == null) {
            chatInfo = "null"
        }
        messageInfo = "[HEADER] \n $messageInfo \n $chatInfo"
        debugInfoEvent.postEvent(messageInfo)
    }

    override fun onDelete(chatHeaders: List<ChatHeader>) {
        resetActionState()
        viewModelScope.launch {
            deleteChats(chatHeaders)
        }
    }

    override fun onAddToHomeScreen(chatHeader: ChatHeader) {
        resetActionState()
        viewModelScope.launch {
            appShortcutManager.createChatPinnedShortcut(chatHeader)
        }
    }

    /**
     * Only chats that are not already pinned count toward the limit. Example: 4 pinned and 2
     * selected, one of them pinned already: 4 + 1 = 5, so pinning goes ahead; with 5 pinned and 1
     * new chat, 6 > 5 shows the toast.
     */
    override fun onPin(chatHeaders: List<ChatHeader>) {
        val chatIds = chatHeaders.map { it.chatId.value }
        val newChatIds = chatIds.filter { !pinnedChatIds.contains(it) }
        // At most 5 chats can be pinned at the same time
        if (pinnedChatIds.size + newChatIds.size <= 5) {
            statsModule.logEvent("chat_pinned", null)
            resetActionState()
            viewModelScope.launch {
                repository.pinChats(newChatIds)
                // The cache is reloaded after pinning so the next limit check sees the new state.
                pinnedChatIds = repository.getPinnedChatIds()
            }
        } else {
            statsModule.logEvent("chat_pin_limit_reached", null)
            // Sets value directly instead of posting, so this must run on the main thread; the
            // selection is left as is so the user can change it.
            toastEvent.value = Event(resourceProvider.getFormattedString(R.string.inbox_pin_limit_reached, 5))
        }
    }

    override fun onUnmute(chatHeaders: List<ChatHeader>) {
        onMuteChat(chatHeaders, mute = false)
    }

    /**
     * Unpinning has no limit, so it always resets the selection and updates the repository.
     */
    override fun onUnpin(chatHeaders: List<ChatHeader>) {
        statsModule.logEvent("chat_unpinned", null)
        resetActionState()
        viewModelScope.launch {
            repository.unpinChats(chatHeaders)
            pinnedChatIds = repository.getPinnedChatIds()
        }
    }

    override fun onMarkAsRead(chatHeaders: List<ChatHeader>) {
        resetActionState()
        viewModelScope.launch {
            markChatsAsRead(chatHeaders)
        }
    }

    override fun onMarkAsUnread(chatHeaders: List<ChatHeader>) {
        resetActionState()
        viewModelScope.launch {
            repository.markChatsAsUnread(chatHeaders)
        }
    }

    /**
     * The tapped story user is passed on as the event's payload.
     */
    override fun onStoryClicked(item: StoryUserData) {
        storyUserEvent.postEvent(item)
    }

    /**
     * As in openChatCreation, adding a story needs a phone login; other users get the login
     * prompt.
     */
    override fun onAddStoryClicked() {
        if (currentUser.isPhoneLogin()) {
            storyAddEvent.postUnitEvent()
        } else {
            loginRequiredEvent.postEvent(Unit)
        }
    }

    /**
     * Rebuilt on every selection change: each flag below is worked out from the whole selection,
     * then the menu and the selection count are posted together.
     */
    fun updateActionsMenu(selectedItems: ArrayList<ChatHeader>) {
        if (selectedItems.isNotEmpty()) {
            // Only switches action mode on when it is not shown yet, so repeated selection changes
            // do not post the same state again.
            if (!isActionModeShown) actionModeActive.value = true

            val actionMenuData = ActionModeInboxController.ActionsMenuData(selectedItems).apply {
                // Add to home screen is offered only for a single selected chat.
                // ChatHeader.isPinned holds the chat's is_deleted flag.
                showAddHomeScreen = selectedItems.size == 1
                        && ShortcutManagerCompat.isRequestPinShortcutSupported(appShortcutManager.context)
                        && !selectedItems.first().isPinned
                showDebug = selectedItems.size == 1
                        && appSp.getLong(0L, "debug_enabled") == 1L
            }

            run {
                // Finds the first muted chat, judged by muteTypeV2 when supported and by a
                // non-zero legacy muteType otherwise. Example: one muted and one unmuted chat
                // selected gives Unmute, not Mute.
                selectedItems.firstOrNull {
                    if (it.muteTypeV2.isSupported()) {
                        it.muteTypeV2 != MuteTypeV2.MODE_NONE
                    } else it.muteType != 0
                }.let {
                    if (it != null) actionMenuData.showUnMute = true
                    else actionMenuData.showMute = true
                }
            }

            // Delete shows only when every selected chat is deleted (is_deleted) or a marketing
            // chat (type 20).
            if (selectedItems.firstOrNull { !it.isPinned && !it.isChatType20() } == null)
                actionMenuData.showDelete = true

            // Read/unread actions are left out if any selected chat is a marketing or deleted
            // chat. If any chat has unread messages, Mark as read is offered; otherwise Mark as
            // unread is offered.
            if (selectedItems.firstOrNull { it.isChatType20() || it.isPinned } == null) {
                if (selectedItems.firstOrNull { it.unreadCount != 0L } != null)
                    actionMenuData.showMarkAsRead = true
                else
                    actionMenuData.showMarkAsUnread = true
            }

            val reMoteConfig =
                featureGate.remoteConfigSupertextBackend
            if (reMoteConfig.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ALLOW_PINNING_CONVERSATIONS.name)) {
                // Pin actions are left out for marketing, deleted or community chats. If any
                // selected chat is unpinned (no pinned time), Pin is offered; Unpin only when all
                // are pinned.
                if (selectedItems.firstOrNull { it.isChatType20() || it.isPinned || it.isCommunity } == null) {
                    // Example: one chat without a sort order among three selected gives Pin; Unpin
                    // is offered only when all three have one.
                    if (selectedItems.firstOrNull { !it.hasSortOrder() } != null)
                        actionMenuData.showPin = true
                    else
                        actionMenuData.showUnPin = true
                }
            }

            actionsMenuState.postEvent(actionMenuData)
            // The count is passed as text for the action mode title.
            selectionCountState.value = selectedItems.size.toString()
        } else {
            //Empty list of chat items, remove action mode
            if (isActionModeShown) actionModeActive.value = false
        }
    }

    /**
     * shareIntents keeps its previous value until the parse finishes, so a reader right after this
     * call may still see the old intents.
     */
    fun parseShareIntent(intent: Intent) {
        viewModelScope.launch {
            shareIntents = parseIntent(intent)
        }
    }

    fun processScannedQRContact(contact: Contact) {
        // The contact is kept for createEmptyGroup while the add to contacts runs in the
        // background.
        pendingContact = contact
        viewModelScope.launch {
            supertextContactsManager.addContact(contact)
        }
    }

    data class ChatMessageIds(val chatId: Long, val messageId: Long)
    data class ChatChannelData(val chatId: ChatID, val channelData: Message.ChannelData)
    /**
     * Built by getUnreadStatus; unreadMenuChats holds the same number as unreadTabChats.
     */
    data class InboxUnreadStatus(val unreadTabChats: Int, val unreadTabCommunities: Int,
                                 val unreadMenuChats: Int)
    /**
     * Built by userLiveData from an authenticated user, with the phone number as text or null when
     * the user has none.
     */
    data class UserData(val st2ID: Long, val avatarUrl: String, val nickname: String, val phoneNumber: String?)
    data class SuggestionDialogData(val show: Boolean, val message: String)
    data class ShareCTAData(val title: Int?, val subtitle: Int?)
    data class MuteDialogOptionsData(val listOptions: List<BottomDialogItem>, val chatHeaders: List<ChatHeader>)
}
