/*
 * Runs the app's main screen, which shows the inbox and its bottom navigation and reacts to the
 * inbox, dynamic-link and fallback-feedback view models. onCreate registers observers on their
 * LiveData streams and turns each event into navigation, dialogs, toasts or menu refreshes, then
 * starts the inbox view model. Menu taps, QR scan callbacks, fragment listeners and activity
 * results go back into the view models or open a chat through the companion helpers. Those helpers
 * first pop any share or add-to-group fragment and pass the pending share intents along. One
 * progress dialog is shared by every loading source.
 */
package se.elvivel.android.ui.main

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.MenuItem
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.launch
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.livedata.EventDelayedHandleObserver
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.databinding.ActivityMainBinding
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.domain.message.Message
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.ui.bottomdialog.muteoptions.MuteOptionClickDialogListener
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatcreation.ShowEnterUserNameDialogInfo
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.chatview.FallbackFeedbackDialogViewModel
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.create.CreateCommunityActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.inbox.ChannelsListFragmentListener
import se.elvivel.android.ui.inbox.FirebaseLinkViewModel
import se.elvivel.android.ui.inbox.InboxViewModel
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.ui.png.PngListActivity
import se.elvivel.android.ui.qr.QRCodeScannerListener
import se.elvivel.android.ui.qr.personal.PersonalQRActivity
import se.elvivel.android.ui.stories.create.CreateStoryActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity
import se.elvivel.android.store.StickerStoreUtil
import se.elvivel.android.story.StoryViewerActivity
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Implements the listener interfaces that the QR scanner, mute picker, channels list and welcome
 * dialog call back into, so those components report to this activity.
 */
class MainActivity : BaseActivity(R.layout.activity_main), QRCodeScannerListener,
    MuteOptionClickDialogListener, ChannelsListFragmentListener,
    OnWelcomeHybridBottomDialogListener {

    /**
     * Resolved through Koin on first access; it only gates the PNG join flow.
     */
    private val featureGate: FeatureGate by KoinJavaComponent.inject(FeatureGate::class.java)

    val viewBinding by viewBinding(ActivityMainBinding::bind)
    val inboxViewModel by viewModel<InboxViewModel>()
    val firebaseLinkViewModel by viewModel<FirebaseLinkViewModel>()
    val fallbackFeedbackViewModel by viewModel<FallbackFeedbackDialogViewModel>()

    /**
     * Lazy so the navigation helper is built from the activity's fragment manager on first use
     * rather than while the activity is being constructed.
     */
    val navigation by lazy { MainActivityNavigation(supportFragmentManager) }

    /**
     * Registered in a field initializer, so it exists before the activity is started, as the
     * Activity Result API requires; a null result means nothing was picked and is ignored.
     */
    val joinPngLauncher = registerForActivityResult(
        PngListActivity.Companion.JoinPNG()
    ) { result ->
        result?.let { openChat(this, it) }
    }

    /**
     * A non-null result is the new community, whose page is opened at once.
     */
    val createCommunityLauncher = registerForActivityResult(
        CreateCommunityActivity.Companion.OpenCommunityCreation()
    ) { result ->
        result?.let { CommunityPageActivity.start(this, it, null) }
    }

    /**
     * One dialog serves group creation, loading state, feedback loading and dynamic-link loading,
     * so any of these sources can show it and any of them can dismiss it for all. It cannot be
     * cancelled by the user, so a source that shows it is expected to end with a dismiss.
     */
    private val loadingDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.generic_please_wait))
            setCancelable(false)
        }
    }

    var alertDialog: AlertDialog? = null
    var viewStub: ViewStub? = null
    var stubContainer: LinearLayout? = null
    var stubContent: LinearLayout? = null
    var stubButton: Button? = null
    /**
     * Both groups are assigned in onCreate after super.onCreate; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contactsPermission: PermissionGroup
    lateinit var notificationPermission: PermissionGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null bundle means the activity is new rather than being recreated, which decides
        // whether launch links are handled and what inboxViewModel.onCreate is told.
        val isFresh = savedInstanceState == null

        // The splash screen must be installed before super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val splashScreen = installSplashScreen()
            splashScreen.setOnExitAnimationListener { provider -> provider.remove() }
            // The splash stays up for as long as this returns true; the condition is re-checked on
            // each frame until the inbox has loaded.
            splashScreen.setKeepOnScreenCondition { !inboxViewModel.isInboxLoaded }
        }

        super.onCreate(savedInstanceState)
        // Request code 10 is the one the contacts group checks when onRequestPermissionsResult
        // forwards results to it.
        contactsPermission = PermissionGroup(this, 10, listOf(Manifest.permission.READ_CONTACTS))
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on, so older devices get a
        // group that asks for nothing under the same request code 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission =
                PermissionGroup(this, 17, listOf(Manifest.permission.POST_NOTIFICATIONS))
        } else {
            notificationPermission = PermissionGroup(this, 17, emptyList())
        }
        inboxViewModel.toolbarTitleResId.observe(this, EventObserver { titleResId: Int ->
            setTitle(titleResId)
        })
        inboxViewModel.syncRequiredState.observe(this, EventObserver {
            // A fresh observer with mode 0 is built for each sync-required event and fed that
            // event's value by hand.
            MainViewObserver(this, 0).onChanged(it)
        })
        inboxViewModel.notificationPermissionRequest.observe(this, EventObserver {
            notificationPermission.requestAlways(R.string.rational_notification_permission_desc)
        })
        // Puts the inbox in place (a restored one is kept), restores or parses the share data
        // with the savedInstanceState captured by onCreate, then acts on the launch extras.
        inboxViewModel.mainPageRefreshEvent.observe(this, EventObserver(HandleLaunchIntentObserver(this, savedInstanceState)))
        inboxViewModel.showStoryEvent.observe(this, EventObserver { storyId: String ->
            StoryViewerActivity.start(this, storyId, false)
        })
        inboxViewModel.permissionsDoneState.observe(this, EventObserver {
            invalidateOptionsMenu()
        })
        inboxViewModel.chatCreationEvent.observe(this, EventObserver { options ->
            ChatCreationActivity.start(this, options)
        })
        // Asks for a group name, then creates the group with the scanned contact in it.
        inboxViewModel.groupNameRequestEvent.observe(this, EventObserver(AskGroupNameObserver(this)))
        inboxViewModel.loginRequiredEvent.observe(this, EventObserver {
            OnboardingActivity.start(this, true)
        })
        inboxViewModel.storyAddEvent.observe(this, EventObserver {
            startActivity(Intent(this, CreateStoryActivity::class.java))
        })
        inboxViewModel.contactsPermissionEvent.observe(this, EventObserver {
            contactsPermission.requestAlways(R.string.rational_contacts_permission_desc)
        })
        inboxViewModel.selectedCountText.observe(this, EventObserver { text: String ->
            title = text
        })
        inboxViewModel.groupDeeplinkChat.observe(this, EventObserver { chatId: ChatID ->
            openChat(this, chatId)
        })
        inboxViewModel.deeplinkEvent.observe(this, EventObserver { chatHeader: ChatHeader ->
            openChat(this, chatHeader.chatId)
        })
        inboxViewModel.toastEvent.observe(this, EventObserver { message: String ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        inboxViewModel.creatingGroup.observe(this, NotNullObserver { isCreating: Boolean ->
            if (isCreating) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        })
        // The FAQ is answered on the support screen.
        inboxViewModel.faqEvent.observe(this, EventObserver {
            ContactSupportActivity.start(this, "faq")
        })
        inboxViewModel.supportEvent.observe(this, EventObserver { source: String ->
            ContactSupportActivity.start(this, source)
        })
        inboxViewModel.stickerStoreEvent.observe(this, EventObserver {
            StickerStoreUtil.openStickerStore(this)
        })
        inboxViewModel.stickerStoreDetailId.observe(this, EventObserver { stickerPackId ->
            StickerStoreUtil.openStickerItemDetail(this, stickerPackId)
        })
        // The same observer class serves syncing, sync error and loading flag, told apart by modes
        // 1, 2 and 3.
        inboxViewModel.syncingState.observe(this, MainViewObserver(this, 1))
        inboxViewModel.syncErrorState.observe(this, MainViewObserver(this, 2))
        inboxViewModel.selectedTabState.observe(this, EventObserver {
            // Setting the selected item runs the selection listener registered below, so the inbox
            // page is chosen through the same selectTab path as a tap.
            viewBinding.bottomNavigation.selectedItemId = R.id.navigation_inbox
        })
        inboxViewModel.toolbarState.observe(this) {
            invalidateOptionsMenu()
        }
        inboxViewModel.pinLimitState.observe(this, EventObserver { messageResId: Int ->
            Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
        })
        // The bottom navigation's menu, with or without the communities page.
        inboxViewModel.menuState.observe(this, EventObserver { menuResId: Int ->
            viewBinding.bottomNavigation.menu.clear()
            // Clearing first keeps items from being added twice when a new menu resource arrives.
            viewBinding.bottomNavigation.inflateMenu(menuResId)
        })
        inboxViewModel.storyUserEvent.observe(this, EventObserver { storyGroup ->
            // The viewer takes the user-feed path when this extra is present.
            startActivity(Intent(this, StoryViewerActivity::class.java)
                .putExtra("open_user_id_story", storyGroup.storyUserId))
        })
        // The menu page is the app settings.
        inboxViewModel.showMenuEvent.observe(this, EventObserver {
            navigation.showAppSettings()
        })
        inboxViewModel.refreshEvent.observe(this, EventObserver {
            // Re-reads the share data from the intent the activity currently holds, which
            // onNewIntent does not replace.
            inboxViewModel.parseShareIntent(intent)
        })
        inboxViewModel.playServicesErrorState.observe(this, EventObserver { playServices ->
            playServices.showPlayServicesError(this)
        })
        inboxViewModel.loginPromptEvent.observe(this, EventObserver {
            OnboardingActivity.start(this, true)
        })
        inboxViewModel.syncedDataUpdated.observe(this) {
            invalidateOptionsMenu()
        }
        inboxViewModel.loadingState.observe(this) { isLoading: Boolean ->
            if (isLoading) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }
        inboxViewModel.loadingFlag.observe(this, MainViewObserver(this, 3))
        // The feedback type dialog, then the input dialog for the chosen type.
        fallbackFeedbackViewModel.showFeedbackTypeDialogEvent.observe(this, EventObserver(ShowFallbackFeedbackTypeDialogObserver(this)))
        fallbackFeedbackViewModel.feedbackTypeSelected.observe(this, EventObserver(ShowFallbackFeedbackInputDialogObserver(this)))
        fallbackFeedbackViewModel.eventLiveData.observe(this, EventObserver { message: Any ->
            if (!isFinishing) {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                AlertDialog.Builder(this).apply {
                    setMessage(message.toString())
                    setPositiveButton(R.string.generic_ok) { dialog, _ -> dialog.dismiss() }
                }.show()
            }
        })
        fallbackFeedbackViewModel.messageEvent.observe(this, EventObserver { message: String ->
            loadingDialog.setMessage(message)
        })
        fallbackFeedbackViewModel.loading.observe(this, EventObserver { loading: Boolean ->
            if (!isFinishing) {
                // The dialog is changed only when its state differs from the request, so repeated
                // true or false events do nothing.
                if (loading && !loadingDialog.isShowing) {
                    loadingDialog.show()
                } else if (!loading && loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        })
        inboxViewModel.showInboxPageEvent.observe(this, EventObserver {
            navigation.showInboxPage()
        })
        inboxViewModel.openPngEvent.observe(this, EventObserver {
            // With the feature off, the event is dropped and no screen opens.
            if (featureGate.isAllowPNGFeatureEnabled) {
                joinPngLauncher.launch()
            }
        })
        inboxViewModel.showCommunitiesPageEvent.observe(this, EventObserver {
            navigation.showCommunitiesPage()
        })
        inboxViewModel.showEnterUserNameDialogEvent.observe(this, EventDelayedHandleObserver(ShowEnterUserNameDialogObserver(this)))
        inboxViewModel.mutePickerEvent.observe(this, EventObserver { muteOptions ->
            navigation.showMutePicker(muteOptions)
        })
        inboxViewModel.communityCreationEvent.observe(this, EventObserver {
            createCommunityLauncher.launch()
        })
        inboxViewModel.deleteChatsEvent.observe(this, EventObserver { message: String ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        inboxViewModel.errorEvent.observe(this, EventObserver { message: String ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        firebaseLinkViewModel.communityId.observe(this, EventObserver { id ->
            CommunityPageActivity.openPage(this, id)
        })

        // Opens the linked chat scrolled to the given message, carrying any pending share intents
        // into it.
        firebaseLinkViewModel.chatMessageIds.observe(this, EventObserver { chatInfo ->
            ChatViewActivity.startWithOptions(
                this,
                ChatID(chatInfo.chatId),
                inboxViewModel.shareIntents,
                chatInfo.messageId,
            )
        })
        firebaseLinkViewModel.error.observe(this, EventObserver { message: String ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        firebaseLinkViewModel.done.observe(this, EventObserver {
            loadingDialog.dismiss()
        })
        firebaseLinkViewModel.loading.observe(this) {
            if (it) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }
        firebaseLinkViewModel.failed.observe(this, EventObserver {
            loadingDialog.dismiss()
        })
        firebaseLinkViewModel.chatId.observe(this, EventObserver { chatId ->
            openChat(this, chatId)
        })

        // A fresh start handles the launch intent's deeplink and dynamic link, as onNewIntent
        // does for later intents.
        if (isFresh) {
            // The same handler is invoked directly with Unit instead of through a LiveData event.
            HandleIntentLinksObserver(this)(Unit)
        }

        // Called after every observer is registered; it is told whether the activity was restored
        // and whether contacts access is already granted.
        inboxViewModel.onCreate(!isFresh, contactsPermission.isGranted())

        // The chats item carries a badge while any chat has unread messages.
        inboxViewModel.getUnreadStatus().observe(this) { status ->
            ChatUnreadBadgeObserver(this)(status.unreadMenuChats > 0)
        }

        // The items' orderInCategory is the page index.
        viewBinding.bottomNavigation.setOnItemSelectedListener { item ->
            inboxViewModel.selectTab(item.order)
            // Returning true tells the navigation view to mark the tapped item as selected.
            true
        }

        val feedbackViewModel = fallbackFeedbackViewModel
        val preferences = feedbackViewModel.appSP
        // The flag value 1 means a feedback dialog is owed; it is reset to 0 below after showing,
        // so a later start only shows again once the flag is set back to 1.
        if (preferences.getLong(0L, "show_sms_fallback") == 1L) {
            val lastShown = preferences.getLong(0L, "SP_FALLBACK_FEEDBACK_TIME")
            // Show the feedback dialog at most once every 30 days
            if (System.currentTimeMillis() / 1000L - lastShown > 2592000L) {
                feedbackViewModel.showFeedbackTypeDialogEvent.postEmptyEvent()
                feedbackViewModel.statsModule.logEvent("sms_fallback_dialog_show", null)
                val now = System.currentTimeMillis() / 1000L
                val editablePreferences = feedbackViewModel.appSP
                // The current time is stored so the 30-day window counts from this showing.
                editablePreferences.putLong(now, "SP_FALLBACK_FEEDBACK_TIME")
                editablePreferences.putLong(0L, "show_sms_fallback")
            }
        }
    }

    /**
     * Masks the launch flags so only the launched-from-history bit decides the result; other flags
     * set beside it do not matter.
     */
    fun isLaunchedFromHistory(): Boolean =
        intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY

    override fun onBackPressed() {
        // An open channels inbox takes the first back press and is removed, without going back any
        // further.
        if (supportFragmentManager.findFragmentByTag("ChannelsInbox") != null) {
            closeChannelsInbox()
            return
        }
        if (navigation.findInboxFragment() != null) {
            // The second lookup returns if the fragment went away since the check above.
            val fragment = navigation.findInboxFragment() ?: return
            val searchView = fragment.searchView
            // An open search is closed instead of leaving the screen
            if (searchView != null && !searchView.isIconified && fragment.isAdded) {
                // Closes the search UI; the cleared query puts back the full list.
                searchView.onActionViewCollapsed()
                fragment.viewModel.onSearchQueryChanged("")
                return
            }
        }
        // Reached only when no channels inbox or open search took the press.
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent's share data, deeplink and dynamic link are each handed on; the deeplink
        // step runs only when the intent has a data URI.
        inboxViewModel.parseShareIntent(intent)
        val data = intent.data
        if (data != null) {
            inboxViewModel.handleDeeplink(data)
        }
        firebaseLinkViewModel.handleIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the contacts group receives results here; the notification group with code 17 gets
        // none through this method.
        contactsPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // just in case a pop fragment was pressed
        if (popShareOrAddToGroupFragment()) {
            // Returning false leaves the tap unconsumed once a share or add-to-group fragment has
            // been popped, so the item's own action does not run.
            return false
        }
        return when (item.itemId) {
            // Group, event and channel creation open the same creation flow with modes 1, 0 and 2.
            R.id.createGroupMenuButton -> {
                inboxViewModel.openChatCreation(1)
                true
            }

            R.id.createEventMenuButton -> {
                inboxViewModel.openChatCreation(0)
                true
            }

            R.id.joinPNGButton -> {
                inboxViewModel.openPngEvent.postUnitEvent()
                true
            }

            R.id.joinCommunityMenuButton -> {
                inboxViewModel.showCommunitiesPageEvent.postEmptyEvent()
                true
            }

            R.id.createCommunityMenuButton -> {
                val viewModel = inboxViewModel
                // The creation screen opens only for a logged-in user, and other users are sent
                // to login.
                if (viewModel.currentUser.isLogin()) {
                    viewModel.communityCreationEvent.postEmptyEvent()
                } else {
                    viewModel.loginRequiredEvent.postEvent(Unit)
                }
                true
            }

            R.id.createChannelMenuButton -> {
                inboxViewModel.openChatCreation(2)
                true
            }

            R.id.menuScanQrCode -> {
                val qrCodeIntent = Intent(this, PersonalQRActivity::class.java).apply {
                    putExtra("select_qr_screen", true)
                }
                // Request code 37 marks the QR screen result, which onActivityResult first offers
                // to PersonalQRActivity.handleScanResult.
                startActivityForResult(qrCodeIntent, 37)

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Looks in the navigation helper's manager, which is supportFragmentManager, and pops the top
     * back stack entry at most once, only when a share or add-to-group fragment is present.
     * Returns whether it popped, which onOptionsItemSelected uses to skip the item's action.
     */
    fun popShareOrAddToGroupFragment(): Boolean {
        if (navigation.fragmentManager.findFragmentByTag("ShareInbox") != null) {
            supportFragmentManager.popBackStackImmediate()
            return true
        } else if (navigation.fragmentManager.findFragmentByTag("AddToGroupInbox") != null) {
            supportFragmentManager.popBackStackImmediate()
            return true
        }
        return false
    }

    private fun closeChannelsInbox() {
        // Does nothing when no channels inbox is present; the removal is committed asynchronously
        // with slide-out animations.
        supportFragmentManager.findFragmentByTag("ChannelsInbox")?.let { fragment ->
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.stxt_slide_out_left, R.anim.stxt_slide_out_right)
                .remove(fragment)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        inboxViewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Only a dialog that was stored in this field is cancelled; the field keeps its reference
        // afterwards.
        if (alertDialog != null) {
            alertDialog!!.cancel()
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Marks a broadcast as pending on the view model once the persistable state has been
        // saved.
        inboxViewModel.isBroadcastPending = true
    }

    override fun onUrlScanned(st3Id: String, phoneNumber: String) {
        // With a phone number the scan becomes a contact at once; without one the user is asked to
        // enter a name for the scanned id instead.
        if (!phoneNumber.isNullOrBlank()) {
            val builder = ContactBuilder(st3Id, phoneNumber)
            inboxViewModel.processScannedQRContact(Contact(builder))
        } else {
            inboxViewModel.showEnterUserNameDialogEvent.postEvent(
                ShowEnterUserNameDialogInfo(st3Id)
            )
        }
    }

    override fun onPhoneNumberScanned(st3Id: String, number: PhoneNumber) {
        // Mirrors onUrlScanned: a blank id sends the phone number to the enter-name dialog rather
        // than building a contact.
        if (!st3Id.isNullOrBlank()) {
            val builder = ContactBuilder(number, st3Id, false)
            inboxViewModel.processScannedQRContact(Contact(builder))
        } else {
            inboxViewModel.showEnterUserNameDialogEvent.postEvent(
                ShowEnterUserNameDialogInfo(phoneNumber = number)
            )
        }
    }

    override fun onChatIdScanned(chatId: ChatID, isQrCode: Boolean) {
        Toast.makeText(
            this,
            if (isQrCode) R.string.group_inbox_qr_code_user_scanned else R.string.group_inbox_qr_code_group_scanned,
            Toast.LENGTH_LONG
        ).show()
        if (ChatID.isValidId(chatId)) {
            openChat(this, chatId)
        }
    }

    override fun onNewChannelClicked() {
        closeChannelsInbox()
    }

    override fun onChatHeaderClicked(chatHeader: ChatHeader) {
        // A header without a topic throws IllegalStateException here, so this path expects channel
        // headers to always carry one.
        val channelData = Message.ChannelData(checkNotNull(chatHeader.topic), null)
        openChannelChat(this, chatHeader.chatId, channelData)
    }

    override fun onChatHeaderLongClicked(chatHeader: ChatHeader) {
        // A long press opens the channel the same way as a plain click.
        val channelData = Message.ChannelData(checkNotNull(chatHeader.topic), null)
        openChannelChat(this, chatHeader.chatId, channelData)
    }

    override fun onMuteTypeSelected(muteType: MuteTypeV2, chatHeaders: List<ChatHeader>) {
        inboxViewModel.onMuteV2OptionClick(muteType, chatHeaders)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the pending share data survives recreation under this key; the
        // value must be Serializable for putSerializable.
        outState.putSerializable("state_sharing_data", inboxViewModel.shareIntents)
        super.onSaveInstanceState(outState)
    }

    override fun onWelcomeChoice(isGoalCreateGroup: Boolean) {
        val viewModel = inboxViewModel
        // The welcome choice is ignored when there is no logged-in user.
        if (viewModel.currentUser.isLogin()) {
            if (isGoalCreateGroup) {
                viewModel.statsModule.logEvent("hybrid_welcome_dialog_create_group", null)
                viewModel.chatCreationEvent.postEvent(ChatCreationOptions.fromMode(1))
            } else {
                viewModel.askPermissionsIfNeeded()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A true result means the QR screen handled the result itself, so the creation result is
        // not read.
        val isLoginFlow = PersonalQRActivity.handleScanResult(this, requestCode, resultCode, data)
        if (isLoginFlow) {
            return
        }

        val result = ChatCreationActivity.parseResult(data)
        // A missing result or a result without a chat id opens nothing.
        val chatId = result?.chatID

        if (chatId != null) {
            ChatViewActivity.startWithOptions(this, chatId)
        }
    }

    companion object {

        /**
         * Pops any share or add-to-group fragment first so returning from the chat does not land
         * on it, then opens the channel with the pending share intents.
         */
        fun openChannelChat(activity: MainActivity, chatId: ChatID, channelData: Message.ChannelData) {
            activity.popShareOrAddToGroupFragment()

            val shareIntent = activity.inboxViewModel.shareIntents
            ChatViewActivity.start(activity, chatId, channelData, shareIntent, null)
        }

        /**
         * Same as openChannelChat but for a chat without channel data, opened with no target
         * message.
         */
        fun openChat(activity: MainActivity, chatId: ChatID) {
            activity.popShareOrAddToGroupFragment()

            val shareIntent = activity.inboxViewModel.shareIntents
            ChatViewActivity.startWithOptions(activity, chatId, shareIntent, null)
        }
    }
}
