/*
 * Password-gated debug screen that lists test actions in a RecyclerView and writes their output to
 * an on-screen log. onCreate keeps the options hidden behind a cover until DebugUtil's password
 * prompt succeeds. On success it reveals the test button and applies any endpoint overrides passed
 * in the launching intent. Rows in listItems get listeners built from a reference to this activity
 * and a number. The public suspend helpers below report through logMessage, which feeds both the
 * text view and Logcat. Coroutines on this activity's own scope are tied to a Job cancelled in
 * onDestroy, while the network watcher runs on lifecycleScope.
 */
package se.elvivel.android.ui.misc.debug

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.firebase.messaging.RemoteMessage
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import se.mitarix.utils.AppSP
import se.mitarix.utils.showMessageDialog
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.connectivity.base.ConnectivityProvider
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.databinding.ActivityDebugV2Binding
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.marketing.MarketingMessageID
import se.elvivel.android.marketing.MarketingNotificationPayloadData
import se.elvivel.android.marketing.MarketingRepository
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.store.PurchaseManager
import se.elvivel.android.sync.NotificationsWorkerRepository
import se.elvivel.android.ui.camera.SupertextCamera
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.SimCardModule
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.extensions.restartApp
import se.elvivel.librarynetwork.api.ResultApi
import kotlin.coroutines.CoroutineContext

class DebugActivityV2 : AppCompatActivity(R.layout.activity_debug_v2), CoroutineScope, DebugActivityListAdapter.OnAnyItemClickListener {

    /**
     * Main dispatcher plus a dedicated Job, so coroutines launched through this scope run on the
     * UI thread and are cancelled together when onDestroy cancels that Job; this scope is separate
     * from lifecycleScope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    /**
     * Each dependency is resolved lazily from Koin on first access, so a missing binding fails
     * only when that field is first read, not when the activity is constructed.
     */
    val serverEndpoint: ServerEndpoint by inject(ServerEndpoint::class.java)
    val simCardModule: SimCardModule by inject(SimCardModule::class.java)
    val repository: Repository by inject(Repository::class.java)
    val notificationsWorkerRepository: NotificationsWorkerRepository by inject(NotificationsWorkerRepository::class.java)
    val statsModule: StatsModule by inject(StatsModule::class.java)
    val featureGate: FeatureGate by inject(FeatureGate::class.java)
    val appShortcutManager: AppShortcutManager by inject(AppShortcutManager::class.java)
    val appSP: AppSP by inject(AppSP::class.java)
    val notificationModule: NotificationModule by inject(NotificationModule::class.java)
    val localeUtils: LocaleUtils by inject(LocaleUtils::class.java)
    val appConfigSyncRepository: AppConfigSyncRepository by inject(AppConfigSyncRepository::class.java)
    val purchaseManager: PurchaseManager by inject(PurchaseManager::class.java)
    val playServicesUtility: PlayServicesUtility by inject(PlayServicesUtility::class.java)
    val fcmTokenProvider: FcmTokenProvider by inject(FcmTokenProvider::class.java)
    val connectivityWatcher: ConnectivityWatcher by inject(ConnectivityWatcher::class.java)
    val marketingRepository: MarketingRepository by inject(MarketingRepository::class.java)
    val phonebookChatsSyncHelper: PhonebookChatsSyncHelper by inject(PhonebookChatsSyncHelper::class.java)
    val notificationSynchronisationModule: NotificationSynchronisationModule by inject(NotificationSynchronisationModule::class.java)

    /**
     * Binds lazily to the view inflated from the layout passed to the AppCompatActivity
     * constructor, so it is read only from onCreate onward.
     */
    val viewBinding: ActivityDebugV2Binding by viewBinding(ActivityDebugV2Binding::bind)

    // Each click listener runs the debug action selected by its index.
    val listItems = DebugItemList().apply {
        // Separators get a null listener and only head the groups. An action row's number is not
        // its position in the list, and numbers 0 to 3 appear under both DebugItemClickListener
        // and DebugPrintItemClickListener, so a number means something only together with its
        // listener class.
        add(DebugListItemSeparator("Config", null))
        add(DebugListItem("Set feature toggles!", DebugItemClickListener(this@DebugActivityV2, 0)))
        add(DebugListItem("Try to refresh Firebase Remote Config", DebugItemClickListener(this@DebugActivityV2, 11)))
        add(DebugListItemSeparator("Print values", null))
        add(DebugListItem("Print ResID", DebugItemClickListener(this@DebugActivityV2, 22)))
        add(DebugListItem("Print debug values", DebugItemClickListener(this@DebugActivityV2, 27)))
        add(DebugListItem("Print user phone number", DebugItemClickListener(this@DebugActivityV2, 28)))
        add(DebugListItem("Print Firebase instance ID", DebugItemClickListener(this@DebugActivityV2, 29)))
        add(DebugListItem("Print notification debug", DebugPrintItemClickListener(this@DebugActivityV2, 0)))
        add(DebugListItem("Print user auth-token", DebugPrintItemClickListener(this@DebugActivityV2, 1)))
        add(DebugListItem("Print all shared preferences", DebugPrintItemClickListener(this@DebugActivityV2, 2)))
        add(DebugListItem("Print app signature", DebugPrintItemClickListener(this@DebugActivityV2, 3)))
        add(DebugListItem("Print FCM token", DebugItemClickListener(this@DebugActivityV2, 1)))
        add(DebugListItem("Print network usage", DebugItemClickListener(this@DebugActivityV2, 2)))
        add(DebugListItemSeparator("Marketing tests", null))
        add(DebugListItem("Print OneSignal user values", DebugItemClickListener(this@DebugActivityV2, 3)))
        add(DebugListItem("Print OneSignal ExternalUserId", DebugItemClickListener(this@DebugActivityV2, 4)))
        add(DebugListItem("Create OneSignal fake chats with messages", DebugItemClickListener(this@DebugActivityV2, 5)))
        add(DebugListItem("Simulate FCM", DebugItemClickListener(this@DebugActivityV2, 6)))
        add(DebugListItemSeparator("Debug settings", null))
        add(DebugListItem("Sync contacts test", DebugItemClickListener(this@DebugActivityV2, 7)))
        add(DebugListItem("Trigger fallback WebSocket event received", DebugItemClickListener(this@DebugActivityV2, 8)))
        add(DebugListItem("Force EndPoints", DebugItemClickListener(this@DebugActivityV2, 9)))
        add(DebugListItem("Force SIM card country", DebugItemClickListener(this@DebugActivityV2, 10)))
        add(DebugListItem("Toggle debug ON/OFF", DebugItemClickListener(this@DebugActivityV2, 12)))
        add(DebugListItem("Toggle full network log", DebugItemClickListener(this@DebugActivityV2, 13)))
        add(DebugListItem("Toggle WebSocket connection ON/OFF", DebugItemClickListener(this@DebugActivityV2, 14)))
        add(DebugListItem("Toggle ignore FCM push notifications ON/OFF", DebugItemClickListener(this@DebugActivityV2, 15)))
        add(DebugListItemSeparator("Debug", null))
        add(DebugListItem("Open onboarding user data form", DebugItemClickListener(this@DebugActivityV2, 16)))
        add(DebugListItem("Reset database", DebugItemClickListener(this@DebugActivityV2, 17)))
        add(DebugListItem("Crash the app", DebugItemClickListener(this@DebugActivityV2, 18)))
        add(DebugListItem("Reset onboarding popups", DebugItemClickListener(this@DebugActivityV2, 19)))
        add(DebugListItem("Check unread messages notification", DebugItemClickListener(this@DebugActivityV2, 20)))
        add(DebugListItem("Check unread not dismissed messages notification", DebugItemClickListener(this@DebugActivityV2, 21)))
        add(DebugListItem("Pull FCM token", DebugItemClickListener(this@DebugActivityV2, 23)))
        add(DebugListItem("Open QR code scanner", DebugItemClickListener(this@DebugActivityV2, 24)))
        add(DebugListItem("Show unotified messages", DebugItemClickListener(this@DebugActivityV2, 25)))
        add(DebugListItem("Refresh app shortcuts", DebugItemClickListener(this@DebugActivityV2, 26)))
    }

    /**
     * Collapses the options list after any row click, reusing the same toggle as the test button
     * so the button label stays in step with the list.
     */
    override fun onAnyItemClick(item: DebugListItem) {
        toggleOptionsVisibility()
    }

    /**
     * Stores the given payload as a chat with its message through the marketing repository,
     * passing null as the second argument, with no RemoteMessage involved.
     */
    suspend fun createFakeOneSignalTestChat(payload: MarketingNotificationPayloadData) {
        marketingRepository.saveChatAndMessage(payload, null)
    }

    @Suppress("LongMethod")
    suspend fun sendMarketingFcm() {
        // Fixed test data except the message id, which comes from MarketingMessageID.generate() on
        // each call.
        val marketingPayloadString = """
                        {
                            "channel":
                            {
                                "name": "Test channel name",
                                "type": "strawberry",
                                "is_pinned": "false",
                                "avatar_url": "https://img.onesignal.com/tmp/f38bf7e2-0b5a-494c-aa7b-e1009564841d/MqYS6J6nTomRCqSLtadF_vgvddxucv3011.jpg"
                            },
                            "message":
                            {
                                "id": "${MarketingMessageID.generate().value}",
                                "message": "This is the full text of the marketing message that will be used in the ChatView, test",
                                "image_url": "https://img.onesignal.com/tmp/e8cd1140-a734-4027-99bb-2137c0782f21/eE9yQDUDSA2G9b0tmXBA_bxz54by612u01.jpg", 
                                "notification": {
                                    "title": "Notification test title",
                                    "body": "Test text used only in the notification body",
                                    "is_muted": "false"
                                }
                            }
                        }
                    """.trimIndent()

        // Builds a local RemoteMessage addressed to this package, carrying the JSON under the data
        // key marketing; building it sends nothing over the network.
        val message = RemoteMessage.Builder(packageName)
            .addData("marketing", marketingPayloadString)
            .build()

        // The repository reports through the callback whether to notify. Only when it passes true
        // is the parsed payload shown, through the notification module held by
        // notificationSynchronisationModule rather than the notificationModule field.
        marketingRepository.onMarketingMessageReceived(message) { shouldShowNotification, payload ->
            Logcat.info("[Marketing][MarketingFCM] showNotification $shouldShowNotification")
            if (shouldShowNotification) {
                notificationSynchronisationModule.notificationModule.showMarketingMessage(payload)
            } else Logcat.info("[Marketing][MarketingFCM] Not show notification")
        }
    }

    suspend fun printEnvironment() {
        logMessage("DefaultAppConfigDebugValue: ${appConfigSyncRepository.getAppConfiguration()}")
    }

    /**
     * Fetches the unread status and records it as last reported in AppSP, logging the returned
     * flag. It then lists each unread message and hands both the status and that flag to the
     * reminder notification. A message without a sender prints null as the name, because the safe
     * call yields null inside the string template.
     */
    suspend fun checkUnreadNotifications(showNotification: Boolean) {
        val unreadStatus = repository.getUnreadStatus(showNotification)
        val contains = unreadStatus.updateLastReported(appSP)
        logMessage("Contain Unreported Messages: $contains")

        unreadStatus.messages.messages.forEach { unreadMessage ->
            logMessage(
                "[${unreadMessage.chat.chatId}] ${unreadMessage.message.text} from ${unreadMessage.sender?.getDisplayName()}"
            )
        }

        notificationModule.showFromReminder(unreadStatus, contains)
    }

    suspend fun printLocalCountry() {
        val defaultAppConfig = appConfigSyncRepository.getDefaultUserCountry()
        logMessage("LocalCountry: ${defaultAppConfig.countryIsoCode}")
    }

    /**
     * Registers the device for an FCM token and logs the outcome. Any ResultApi other than Success
     * or Failure produces no output. Only the failure line ends with a newline, which matters
     * because logMessage adds no separator.
     */
    suspend fun pullFCMToken() {
        when (val apiResult = fcmTokenProvider.registerDevice()) {
            is ResultApi.Success<*> -> {
                logMessage("RegistrationSuccessful:")
            }
            is ResultApi.Failure -> {
                logMessage("RegistrationFail: ${apiResult.apiRequestException.message}\n")
            }
            else -> {}
        }
    }

    /**
     * Fetches the messages not yet notified from the worker repository and passes them straight to
     * the notification module for display.
     */
    suspend fun syncNotificationsAndShow() {
        val unreadStatus = notificationsWorkerRepository.getUnNotifiedMessages()
        notificationModule.showUnnotifiedMessages(unreadStatus)
    }

    suspend fun showAppShortcuts() {
        appShortcutManager.updateAllShortcuts()
    }

    suspend fun printStatsAndLog() {
        val stats = statsModule.getDebugString()
        logMessage(stats)
    }

    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Connects purchases before the password prompt, so this runs even if the prompt later
        // fails and finishes the activity.
        purchaseManager.connect(true)

        // Starts with the cover shown and the test button hidden; only onSuccess below reverses
        // both.
        viewBinding.debugCover.setVisibleOrGone(true)
        viewBinding.debugBtnTest.setVisibleOrGone(false)

        val operation = object : DebugUtil.PasswordProtectedListener {
            override fun onSuccess() {
                // Because of setCancelable(false), the welcome dialog cannot be dismissed by back
                // or an outside touch. Cancel finishes the activity and OK only closes the dialog.
                AlertDialog.Builder(this@DebugActivityV2)
                    .setTitle("Welcome")
                    .setMessage("You are in the debug area, be careful")
                    .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface?, which: Int -> finish() }
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { dialog: DialogInterface?, which: Int -> }
                    .show()

                viewBinding.debugCover.setVisibleOrGone(false)
                viewBinding.debugBtnTest.setVisibleOrGone(true)

                // Endpoint overrides from the intent are applied only after the password passes,
                // so a launch that fails the prompt never changes endpoints.
                applyEndpointExtras()
            }

            override fun onFailure() {
                // A wrong or aborted password closes the debug screen entirely.
                this@DebugActivityV2.finish()
            }
        }

        DebugUtil.promptPassword(this@DebugActivityV2, operation)

        viewBinding.textViewDebug.text =
            "Debug area ${getString(R.string.app_name)} v4.16.1-1548.ST.P.R"

        viewBinding.textViewLogcat.setOnLongClickListener(ClipboardCopyListener(this))

        // The adapter receives the full list including separators and reports every row click back
        // here through onAnyItemClick.
        val adapter = DebugActivityListAdapter().apply {
            setItemList(listItems)
            setOnAnyItemClickListener(this@DebugActivityV2)
        }

        val linearLayoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        viewBinding.debugBtnTest.setOnClickListener() {
            toggleOptionsVisibility()
        }

        // Flips the scroll view's initial visibility from the layout once so the button label
        // matches it. For example, if the layout starts visible, the list is hidden and the label
        // reads SHOW OPTIONS.
        toggleOptionsVisibility()

        // Collected on lifecycleScope rather than this activity's own scope, so the lifecycle
        // cancels it, not the Job cancelled in onDestroy.
        lifecycleScope.launch(Dispatchers.Main) {
            connectivityWatcher.networkStateFlow.collectLatest { state ->
                // Every network state change re-checks the connection.
                if (state is ConnectivityProvider.NetworkState.ConnectedState) {
                    hasNetworkConnection()
                } else {
                    hasNetworkConnection()
                }
            }
        }
    }

    /**
     * Acts only when the launching intent has an http extra. When both http and wss are non-blank,
     * both endpoints are saved, with the websocket value as setEndpoints' first argument, and the
     * app restarts once the dialog is confirmed. When either is null or blank, for example http
     * given but wss missing, the endpoints are reset to default and no restart follows.
     */
    private fun applyEndpointExtras() {
        if (intent.extras?.containsKey("http") == true) {
            val http = intent.extras?.getString("http")
            val wsEndpoint = intent.extras?.getString("wss")
            if (http.isNotNullOrBlank() && wsEndpoint.isNotNullOrBlank()) {
                serverEndpoint.setEndpoints(wsEndpoint!!, http!!)
                showMessageDialog("Endpoints changed. App will restart. \n API: $http \n WS: $wsEndpoint") {
                    restartApp()
                }
            } else {
                serverEndpoint.resetToDefault()
                showMessageDialog("Invalit inputs API: $http WS: $wsEndpoint. The endpoints are now set to default.") {}
            }

        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state. Returns false when none is, or when the system service is unavailable.
     */
    fun hasNetworkConnection(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        for (networkInfo in connectivityManager.allNetworkInfo) {
            if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
        return false
    }

    /**
     * Appends to the on-screen log on the UI thread, so callers on any dispatcher may use it, and
     * writes to Logcat.d right away on the calling thread. No newline is added between messages.
     */
    fun logMessage(message: String) {
        runOnUiThread {
            viewBinding.textViewLogcat.append(message)
        }
        Logcat.d(message)
    }

    fun toggleOptionsVisibility() {
        // The scroll view's current visibility is the only state. VISIBLE counts as open, so the
        // call hides the view and sets the label to offer showing it again; any other visibility,
        // including INVISIBLE, opens it.
        val open = (viewBinding.scrollView.visibility == View.VISIBLE)
        viewBinding.debugBtnTest.text = if (open) "SHOW OPTIONS" else "HIDE OPTIONS"
        viewBinding.scrollView.visibility = if (open) View.GONE else View.VISIBLE
    }

    /**
     * Offers the result to both the camera helper and the QR scanner parser. super receives it
     * once when the camera does not claim it, or once through the last branch when only the camera
     * claims it; when both claim it, super is not called. A scanner result with null contents is
     * logged as a cancelled scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val cameraResult = SupertextCamera.getCaptureResult(requestCode, resultCode, data)
        if (cameraResult == null) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val contents = result.contents
            if (contents == null) {
                logMessage("Cancelled scan")
            } else {
                logMessage("QRcode: $contents")
            }
        } else if (cameraResult != null) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Cancels the Job held in coroutineContext, stopping coroutines launched on this scope
        // before the activity is torn down.
        coroutineContext[Job]?.cancel()
        super.onDestroy()
    }

    companion object {

    }
}
