/*
 * Dispatches a tap on a debug-screen row to one of a set of diagnostic actions, chosen by the
 * integer code given at construction. Each listener is bound to one DebugActivityV2 and one code,
 * and onClick switches on that code. A branch may log through activity.logMessage, write flags
 * through appSP, open a dialog or another screen, or start a coroutine on the activity. Coroutine
 * and Task-callback branches return before their work finishes, so their output can arrive after
 * lines logged later. Codes with no branch of their own fall through to a stats-and-log dump.
 */
package se.elvivel.android.ui.misc.debug

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.TrafficStats
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.integration.android.IntentIntegrator
import com.onesignal.OneSignal

import java.util.Locale
import java.util.concurrent.ThreadLocalRandom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import se.mitarix.utils.DialogActionListener
import se.elvivel.android.BuildValues
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.RemoteConfigFirebase
import se.elvivel.android.communication.modelws.WsActionPing
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.marketing.MarketingChatType
import se.elvivel.android.marketing.MarketingMessageID
import se.elvivel.android.marketing.MarketingNotificationPayloadData
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.util.extensions.getSignatureHash

/**
 * Implements DebugListItem.ItemClickListener and holds the activity and the action code as
 * read-only properties, so a given instance runs the same branch on every tap.
 */
class DebugItemClickListener(
    val activity: DebugActivityV2,
    val action: Int
) : DebugListItem.ItemClickListener {

    /**
     * Work runs on the calling thread except in branches that go through activity.launch or a Task
     * listener; any code not listed, such as 29 or -1, reaches the else branch.
     */
    override fun onClick() {
        when(action) {
            0 -> {
                activity.startActivity(Intent(activity, DebugAppFeaturesActivity::class.java))
            }
            1 -> {
                // The token is fetched asynchronously, and the listener runs once the Task
                // completes, so onClick returns at once and both the failure and success messages
                // come from the callback.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        activity.logMessage("Fetching FCM registration token failed: " + task.exception)
                    } else {
                        // A null token is still shown and logged.
                        activity.logMessage("FCM TOKEN: " + task.result)
                        Toast.makeText(activity.baseContext, task.result, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            2 -> {
                val uid = android.os.Process.myUid()
                // The app UID's byte counters since boot are divided by 1024*1024, so 3,145,728
                // received bytes print as 3.0 MB; if the platform reports TrafficStats.UNSUPPORTED
                // (-1), the result is a tiny negative number.
                val receivedBytes = TrafficStats.getUidRxBytes(uid) / 1048576.0
                val sentBytes = TrafficStats.getUidTxBytes(uid) / 1048576.0
                activity.logMessage("Received: $receivedBytes MB")
                activity.logMessage("Sent: $sentBytes MB")
            }
            3 -> {
                // getDeviceState may return null, and the safe calls then print "null" for both
                // fields instead of throwing.
                val deviceState = OneSignal.getDeviceState()
                activity.logMessage("userId:" + deviceState?.userId + " - pushToken:" + deviceState?.pushToken)
                try {
                    BuildValues.buildName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            4 -> {
                activity.logMessage(activity.repository.currentUser.getLoginKey().toString())
            }
            5 -> {
                // The upper bound of nextInt is exclusive, so each side ranges from 300 to 500;
                // the values are shared by all three chats below, so 420 and 350 give a 420x350
                // picture for the first two and a square 420x420 icon for the third.
                val wRandom = ThreadLocalRandom.current().nextInt(300, 501)
                val hRandom = ThreadLocalRandom.current().nextInt(300, 501)

                // Each block builds one payload and hands it to createFakeOneSignalTestChat in its
                // own coroutine, so the three chats are created independently and this code fixes
                // no order in which they finish.
                MarketingNotificationPayloadData.Builder(activity).let { payloadData ->
                    payloadData.chatType = MarketingChatType.fromTag("health")
                    payloadData.messageId = MarketingMessageID.generate()
                    payloadData.chatName = "Health"
                    payloadData.body = "Fake message with image " + SupertextTime.now().toLogString()
                    payloadData.bigPicture = "https://source.unsplash.com/random/" + wRandom + "x" + hRandom
                    val data = payloadData.build()
                    activity.launch { activity.createFakeOneSignalTestChat(data) }
                }

                MarketingNotificationPayloadData.Builder(activity).let { payloadData ->
                    payloadData.chatType = MarketingChatType.fromTag("tips")
                    payloadData.messageId = MarketingMessageID.generate()
                    payloadData.chatName = "Tips"
                    payloadData.body = ""
                    payloadData.bigPicture = "https://source.unsplash.com/random/" + wRandom + "x" + hRandom
                    // Only the second and third payloads set pinned; the first block leaves it
                    // unset.
                    payloadData.pinned = true
                    val data = payloadData.build()
                    activity.launch { activity.createFakeOneSignalTestChat(data) }
                }

                MarketingNotificationPayloadData.Builder(activity).let { payloadData ->
                    payloadData.chatType = MarketingChatType.fromTag("test")
                    payloadData.messageId = MarketingMessageID.generate()
                    payloadData.chatName = "Test pinned chat"
                    payloadData.body = "Test pinned chat"
                    payloadData.largeIcon = "https://source.unsplash.com/random/" + wRandom + "x" + wRandom
                    payloadData.pinned = true
                    val data = payloadData.build()
                    activity.launch { activity.createFakeOneSignalTestChat(data) }
                }
            }
            6 -> {
                // Runs on Dispatchers.IO rather than the activity's own context, which keeps the
                // send off the main thread.
                activity.launch(Dispatchers.IO) {
                    activity.sendMarketingFcm()
                }
            }
            7 -> {
                activity.phonebookChatsSyncHelper.syncAllChatsWithLocalContacts()
            }
            8 -> {
                // Writes the flag as 1 and the feedback time as 0, then only logs; nothing here
                // restarts the app or signals running code that the values changed.
                activity.appSP.putLong(1L, "show_sms_fallback")
                activity.appSP.putLong(0L, "SP_FALLBACK_FEEDBACK_TIME")
                activity.logMessage("Done. Now restart the app.")
            }
            9 -> {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setTitle("Enter the endpoints")

                // The stored overrides are read before the dialog is built, but they are copied
                // into the fields only while the override flag is on, so leftover strings from a
                // disabled override are not shown.
                val isOverwriteEnabled = activity.appSP.debugSharedPreferences.getBoolean("forced_endpoint_enabled", false)
                val forcedApi = activity.appSP.getDebugString("forced_api_endpoint")
                val forcedWs = activity.appSP.getDebugString("forced_ws_endpoint")

                // API Input field
                val apiInput = EditText(activity)
                apiInput.hint = "API endpoint"
                val urlInput = EditText(activity)
                urlInput.hint = "WebSocket endpoint"
                if (isOverwriteEnabled) {
                    apiInput.setText(forcedApi)
                    urlInput.setText(forcedWs)
                }
                val reset = Button(activity)
                reset.text = "Set back defaults"

                // Layout
                val layout = LinearLayout(activity)
                layout.orientation = LinearLayout.VERTICAL
                layout.addView(apiInput)
                layout.addView(urlInput)
                layout.addView(reset)

                // Reset removes both override strings with commit, which writes synchronously,
                // then clears the flag and empties the fields; the dialog stays open, so pressing
                // OK afterwards hands the empty fields to the save listener.
                reset.setOnClickListener {
                    // Clean SP
                    activity.appSP.debugSharedPreferences.edit().remove("forced_api_endpoint").commit()
                    activity.appSP.debugSharedPreferences.edit().remove("forced_ws_endpoint").commit()
                    activity.appSP.putBoolean("forced_endpoint_enabled", false)

                    urlInput.setText("")
                    apiInput.setText("")
                }

                alertDialog.setView(layout)
                // EndpointSaveDialogListener receives the EditText views themselves, so it reads
                // whatever text they hold when OK is pressed, not their contents now.
                alertDialog.setPositiveButton("OK", EndpointSaveDialogListener(apiInput, urlInput, activity))
                alertDialog.setNegativeButton("Abort!", DialogActionListener(17))
                alertDialog.create().show()
            }
            10 -> {
                val alertDialog = AlertDialog.Builder(activity)
                // The title reads the SIM country code once, when the dialog is built, so a reset
                // made through the button below does not change the title.
                alertDialog.setTitle("Enter the country ISO code (current is ${activity.simCardModule.simCountryCode})")

                // ISO code Input field
                val isoCodeInput = EditText(activity)
                isoCodeInput.hint = "Country ISO code"
                // Reset to default SIM iso code button
                val resetInput = Button(activity)
                resetInput.text = "Reset to default"
                // The reset button is handled by DebugActionClickListener with code 1, while OK
                // passes the typed field to DebugInputDialogListener with mode 0.
                resetInput.setOnClickListener(DebugActionClickListener(activity, 1))

                // Dialog Layout
                val layout = LinearLayout(activity)
                layout.orientation = LinearLayout.VERTICAL
                layout.addView(isoCodeInput)
                layout.addView(resetInput)

                alertDialog.setView(layout)
                alertDialog.setPositiveButton("OK", DebugInputDialogListener(isoCodeInput, activity, 0))
                alertDialog.setNegativeButton("Abort!", DialogActionListener(18))
                alertDialog.create().show()
            }
            11 -> {
                RemoteConfigFirebase.fetchConfig(activity.featureGate.remoteConfig, true)
            }
            12 -> {
                // Toggles a stored flag. A missing key reads as 0, so the first tap writes 1 and
                // logs "Debug: Enabled", and the next tap writes 0 and logs "Debug: Disabled". If
                // putLong returns false, only "Fail" is logged.
                val enabled = (activity.appSP.getLong(0L, "debug_enabled") == 1L)
                if (activity.appSP.putLong((if (enabled) 0L else 1L), "debug_enabled")) {
                    activity.logMessage(String.format("Debug: %s", if (enabled) "Disabled" else "Enabled"))
                } else {
                    activity.logMessage("Fail")
                }
            }
            13 -> {
                // Same toggle pattern as the debug flag above, on its own key and with its own
                // message.
                val enabled = (activity.appSP.getLong(0L, "debug_network_logs") == 1L)
                if (activity.appSP.putLong((if (enabled) 0L else 1L), "debug_network_logs")) {
                    activity.logMessage(String.format("Network logs: %s", if (enabled) "Disabled" else "Enabled"))
                } else {
                    activity.logMessage("Fail")
                }
            }
            14 -> {
                // Codes 14 and 15 only log a refusal and change nothing.
                activity.logMessage("Not allowed in this build type")
            }
            15 -> {
                activity.logMessage("Not allowed in this build type")
            }
            16 -> {
                UserDataFormActivity.start(activity)
            }
            17 -> {
                // Clears the in-memory, database and OneSignal stores in that order, then marks
                // the repository as needing a refetch; nothing here reloads data, and the toast
                // asks for a restart.
                activity.repository.emptyHot()
                activity.repository.emptyDb()
                activity.repository.emptyOneSignalDb()

                Repository.setNeedDataRefetch(activity, true)
                Toast.makeText(activity, "Require to restart the app", Toast.LENGTH_LONG).show()
            }
            18 -> {
                // Throws on purpose; nothing in onClick catches it, so it propagates out through
                // the click dispatch.
                throw RuntimeException("This is a crash test... no panic")
            }
            19 -> {
                // Writes false or zero back to the welcome, permission-prompt and tutorial keys.
                activity.appSP.putBoolean("do_not_show_again_welcome_hybrid", false)
                activity.appSP.putLong(0L, "last_show_welcome_hybrid")
                // Reset the notification clock
                activity.appSP.putLong(0L, "PREF_NOTIFICATION_PERMISSION_ASKED")
                // Reset the contact clock
                activity.appSP.putLong(0L, "PREF_CONTACTS_PERMISSION_ASKED")
                // Reset tutorial_chat_creation_trigger_times
                activity.appSP.putInt(0, "tutorial_chat_creation_trigger_times")
            }
            20 -> {
                // Codes 20 and 21 differ only in the boolean passed to checkUnreadNotifications;
                // each runs in a coroutine on the activity.
                activity.launch { activity.checkUnreadNotifications(true) }
            }
            21 -> {
                activity.launch { activity.checkUnreadNotifications(false) }
            }
            22 -> {
                val resIdInput = EditText(activity).apply {
                    // The field starts with an editable hexadecimal value, and the field itself is
                    // handed to DebugInputDialogListener in mode 1, which reads it when OK is
                    // pressed.
                    setText("0x7f0a0168")
                }
                AlertDialog.Builder(activity)
                    .setTitle("ResID Input Dialog")
                    .setMessage("Enter the ResID:")
                    .setView(resIdInput)
                    .setPositiveButton("OK", DebugInputDialogListener(resIdInput, activity, 1))
                    .setNegativeButton("Cancel", DialogActionListener(19))
                    .show()
            }
            23 -> {
                activity.launch {
                    activity.pullFCMToken()
                }
            }
            24 -> {
                // Limits scanning to QR codes, with the beep and image capture turned off;
                // initiateScan starts the scanner activity, and its result comes back through the
                // activity's result callback rather than to this listener.
                val integrator = IntentIntegrator(activity)
                integrator.setDesiredBarcodeFormats("QR_CODE");
                integrator.setPrompt("Scan the QR code")
                integrator.setBeepEnabled(false)
                integrator.setBarcodeImageEnabled(false)
                integrator.initiateScan();
            }
            25 -> {
                activity.launch {
                    activity.syncNotificationsAndShow()
                }
            }
            26 -> {
                activity.launch {
                    activity.showAppShortcuts()
                }
            }
            27 -> {
                val repository = activity.repository

                activity.logMessage("")
                activity.logMessage("--- Misc ---")
                activity.logMessage("App package: " + activity.packageName)
                activity.logMessage("App signature: " + activity.getSignatureHash())
                activity.launch {
                    // Launched as a coroutine, so this line can appear after lines that are logged
                    // below it.
                    activity.logMessage("Is power save mode: " + repository.isDevicePowerSaveMode())
                }
                // These two lines are fixed text and are not read from the build.
                activity.logMessage("BuildName: release (playstore-production)")
                activity.logMessage("IsProductionBuild: false")
                activity.logMessage("")
                activity.logMessage("--- FCM ---")
                // A missing key reads as -1, so registration is reported as required unless a
                // value above zero has been stored.
                activity.logMessage("FCM require registration: " + (activity.appSP.getInt(-1, "fcm_push_registration_success_ok") <= 0))
                activity.logMessage("FCM Android ID: " + activity.fcmTokenProvider.getInstallationId())
                activity.logMessage("FCM reg.ID: " + activity.fcmTokenProvider.getToken())
                activity.logMessage("")
                activity.logMessage("--- Endpoints ---")
                val endpoint = activity.serverEndpoint
                // The default URLs are fixed text, while the next line prints what serverEndpoint
                // currently returns.
                activity.logMessage("Default build URLs: [API:https://api.chatservice.example] - [WSwss://socket.chatservice.example/]")
                activity.logMessage("User URLs: ${endpoint.apiEndpoint} - ${endpoint.getWsEndpoint()}")

                // Print time info
                activity.logMessage("")
                activity.logMessage("--- Time ---")
                val wsActionPing = WsActionPing.load(activity.appSP)
                activity.logMessage("Server delta: " + wsActionPing.serverDeltaTime)
                try {
                    val minMillis = 0L
                    val serverMillis = wsActionPing.time
                    // Only a time above zero becomes a SupertextTime; otherwise the raw number is
                    // printed, so a stored 0 prints as "0". Any exception from the conversion or
                    // formatting is caught and logged with its message.
                    val srvTime: SupertextTime? = if (serverMillis > minMillis) SupertextTime(serverMillis) else null
                    activity.logMessage("Server time: " + (if (srvTime != null) srvTime.toDetailedString() + " [" + srvTime.millis + "]" else serverMillis))
                } catch (e: Exception) {
                    activity.logMessage("Undefined server time (" + e.message + ")")
                }

                // Logged user infos
                activity.logMessage("")
                activity.logMessage("--- Logged user ---")
                val currentUser = repository.currentUser
                if (currentUser.isLogin()) {
                    // Each tag gets a trailing ", ", so tags a and b print as "a, b, ", and an
                    // empty tag set prints nothing after the label.
                    var userTags = ""
                    for (userTag in currentUser.tags) {
                        userTags = "$userTags$userTag, "
                    }
                    var firebaseTags = ""
                    // Map entries print as bracketed "key --> value" pairs joined with no
                    // separator.
                    for ((key, value) in currentUser.getFacebookTagMap().entries) {
                        firebaseTags = firebaseTags + "[" + key + " --> " + value + "]"
                    }
                    // The safe call prints "null" when the user has no phone number stored.
                    activity.logMessage("Me.PhoneNumber: " + currentUser.phoneNumber?.cleanPhoneNumber)
                    activity.logMessage("Me.Nickname: " + currentUser.nickname)
                    activity.logMessage("Me.ImageId: " + currentUser.imageId)
                    activity.logMessage("Me.Hash: " + currentUser.getLoginKey())
                    val authStartTime = currentUser.authStartTime
                    activity.logMessage("Me.AuthSessionStart: $authStartTime (" + SupertextTime(authStartTime).toLogString() + ")")
                    activity.logMessage("Me.AuthStartAtBuildNum: " + currentUser.authStartAtBuild)
                    activity.logMessage("Me.UserTags: $userTags")
                    activity.logMessage("Me.FirebaseTags: $firebaseTags")
                    activity.logMessage("Me.UserST2ID: " + currentUser.userId)
                    activity.logMessage("Me.UserST3ID: " + currentUser.userIdSt3)
                } else {
                    activity.logMessage("Not logged in")
                }

                activity.logMessage("")
                activity.logMessage("--- Locale ---")
                activity.logMessage("Locale.getDefault: " + Locale.getDefault())
                // Falls back to the platform default locale when LocaleUtils holds none.
                activity.logMessage("Locale.getCurrent: " + (LocaleUtils.currentLocale ?: Locale.getDefault()))
                // SIM country ISO
                activity.logMessage("SIMcountry: " + activity.simCardModule.simCountryCode)

                // Endpoints forced
                if (activity.appSP.debugSharedPreferences.getBoolean("forced_endpoint_enabled", false)) {
                    activity.logMessage("")
                    activity.logMessage("--- Forced endpoints ---")
                    val forcedApi = activity.appSP.getDebugString("forced_api_endpoint")
                    val forcedWs = activity.appSP.getDebugString("forced_ws_endpoint")
                    activity.logMessage("Forced API endpoint: $forcedApi")
                    activity.logMessage("Forced WS endpoint: $forcedWs")
                }
            }
            28 -> {
                // Calling toString on a null result prints the text "null" rather than throwing.
                activity.logMessage(activity.repository.currentUser.phoneNumber?.cleanPhoneNumber.toString())
            }
            else -> {
                // Every unmatched code, including negative ones, runs printStatsAndLog in a
                // coroutine on the activity.
                activity.launch { activity.printStatsAndLog() }
            }
        }
    }
}
