/*
 * Copies Firebase Remote Config values into typed fields and into string, boolean and JSON-string
 * maps keyed by config key. Creating an instance sets defaults from an XML resource. When that
 * completes, the inner listener with operation 1 sets a one-hour minimum fetch interval and runs
 * storeValues. fetchConfig starts a fetch with its own interval and hands completion to a
 * package-level RemoteConfigListener taking (rf, 0), not to the inner class. Until storeValues
 * first runs, the fields hold their initial values and the lateinit JSON fields throw if read.
 */
package se.elvivel.android.app

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.R
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.util.Logcat

class RemoteConfigFirebase {
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Initial values apply only until storeValues overwrites them.
     */
    var chatDeleteTimeLimitSeconds = 0L
    var pendingInvitationsReminderInterval = 60L
    var pngReminderDelay = 20L
    var removeCommunityUsersLimit: Long = 200
    var showClearChatHistory = 0L
    var showSendMorseAudio = 0L
    var askChatCreationAfterLogin = 0L
    var welcomeHybridDialogEnabled = true
    /**
     * Reading any of these lateinit fields before the first storeValues throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rateDialogOptions: JSONObject
    lateinit var stickerStore: JSONObject
    lateinit var appUpdate: JSONObject
    lateinit var communitySettings: JSONObject

    /**
     * Long values are stored as decimal text, so 60 becomes "60". JSON values are stored as their
     * serialized text.
     */
    val stringValues = HashMap<String, String>()
    val booleanValues = HashMap<String, Boolean>()
    val jsonValues = HashMap<String, String>()

    init {
        remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults)
            .addOnCompleteListener(RemoteConfigListener(1))
    }

    /**
     * Each call reads every key from the active config again and overwrites both the field and its
     * map entry. doodle_options goes only into jsonValues and has no field of its own.
     */
    fun storeValues() {
        val chatDeleteTimeLimitSeconds = getLongValue("chat_delete_time_limit_seconds")
        this.chatDeleteTimeLimitSeconds = chatDeleteTimeLimitSeconds
        stringValues["chat_delete_time_limit_seconds"] = chatDeleteTimeLimitSeconds.toString()

        pendingInvitationsReminderInterval = getLongValue("pending_invitations_reminders_interval_in_minutes")
        stringValues["pending_invitations_reminders_interval_in_minutes"] = pendingInvitationsReminderInterval.toString()

        pngReminderDelay = getLongValue("png_reminder_delay_in_minutes")
        stringValues["png_reminder_delay_in_minutes"] = pngReminderDelay.toString()

        removeCommunityUsersLimit = getLongValue("remove_community_users_limit")
        stringValues["remove_community_users_limit"] = removeCommunityUsersLimit.toString()

        showClearChatHistory = getLongValue("show_clear_chat_history")
        stringValues["show_clear_chat_history"] = showClearChatHistory.toString()

        showSendMorseAudio = getLongValue("show_send_morse_audio")
        stringValues["show_send_morse_audio"] = showSendMorseAudio.toString()

        askChatCreationAfterLogin = getLongValue("ask_chat_creation_after_login")
        stringValues["ask_chat_creation_after_login"] = askChatCreationAfterLogin.toString()

        welcomeHybridDialogEnabled = getBooleanValue("welcome_hybrid_dialog_enabled")
        booleanValues["welcome_hybrid_dialog_enabled"] = welcomeHybridDialogEnabled

        jsonValues["doodle_options"] = getJsonValue("doodle_options").toString()
        rateDialogOptions = getJsonValue("rate_dialog_options")
        jsonValues["rate_dialog_options"] = rateDialogOptions.toString()
        stickerStore = getJsonValue("sticker_store")
        jsonValues["sticker_store"] = stickerStore.toString()
        communitySettings = getJsonValue("community_settings")
        jsonValues["community_settings"] = communitySettings.toString()
        appUpdate = getJsonValue("app_update")
        jsonValues["app_update"] = appUpdate.toString()
    }

    /**
     * Invalid or missing JSON yields an empty JSONObject instead of an exception. For example, a
     * key with no value gives "", which fails to parse and returns {}.
     */
    fun getJsonValue(key: String): JSONObject {
        // Declared outside the try so the error report can include the raw text that failed to
        // parse.
        var json = ""
        try {
            json = remoteConfig.getString(key)

            return JSONObject(json)
        } catch (e: JSONException) {
            e.printStackTrace()

           // The failure is reported only when lastFetchStatus is nonzero; with status 0 the bad
           // value is only printed.
           if (remoteConfig.info.lastFetchStatus != 0)
               ExceptionReporter.recordException("[Firebase Config] Firebase Remote Config invalid JSON for $key: $json, last fetch= ${remoteConfig.info.fetchTimeMillis} status= ${remoteConfig.info.lastFetchStatus}", e)

            return JSONObject()
        }
    }

    /**
     * Firebase returns 0 when the key has no value or the value cannot be read as a long.
     */
    fun getLongValue(key: String): Long {
        return remoteConfig.getLong(key)
    }

    fun getBooleanValue(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    /**
     * operation selects the handling: 0 stores values only if the task succeeded, and 1 runs after
     * the defaults are set.
     */
    private inner class RemoteConfigListener(private val operation: Int) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            when (operation) {
                0 -> {
                    val updated = task.isSuccessful
                    if (updated)
                        storeValues()

                    ExceptionReporter.recordMessage("[Firebase Config] Done fetch and activate, success=$updated")
                }
                1 -> {
                    // Applies to fetches that use the default settings. fetch calls that pass
                    // their own interval, as fetchConfig does, override it.
                    val configSettings = remoteConfigSettings { minimumFetchIntervalInSeconds = 3600L }
                    remoteConfig.setConfigSettingsAsync(configSettings)
                    // Runs whether or not the defaults task succeeded, and without waiting for
                    // setConfigSettingsAsync to finish.
                    storeValues()
                    ExceptionReporter.recordMessage("[Firebase Config] Default values set")
                }
            }
        }
    }

    companion object {
        /**
         * Fixed options shared by all instances. They are not read from remote config.
         */
        val rateTheAppOptions = RateTheAppDialog.RateTheAppDialogOptions(
            3, 20, 2, 24)

        @JvmStatic
        fun fetchConfig(rf: RemoteConfigFirebase, immediate: Boolean) {
            // Fetch new config at most every 6 hours unless an immediate fetch is requested
            val configFetchIntervalSeconds = if (immediate)
                // A one-second interval means any cached fetch older than a second counts as
                // stale, so a new fetch is made.
                1L
            else
                21600L // 6 h

            Logcat.info("[Firebase Config] Start")
            // Completion goes to the package-level RemoteConfigListener with this instance and
            // operation 0.
            rf.remoteConfig
                .fetch(configFetchIntervalSeconds)
                .addOnCompleteListener(se.elvivel.android.app.RemoteConfigListener(rf, 0))
        }
    }
}
