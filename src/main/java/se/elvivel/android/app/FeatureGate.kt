/*
 * Answers feature questions by checking ForcedFeatureDebug overrides first, and otherwise by
 * reading RemoteConfigFirebase values or the app configuration from AppConfigSyncRepository. JSON
 * and numeric settings are read on every access. They fall back to fixed defaults when the
 * override or remote value is missing or cannot be parsed. Boolean flags all pass the debug object
 * and a feature name to remoteConfigSupertextBackend.isFeatureEnabled. Two settings are decided by
 * the default user country's phone code, which is fetched with runBlocking.
 */
package se.elvivel.android.app

import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.ui.common.RateTheAppDialog

class FeatureGate(
    val debug: ForcedFeatureDebug,
    utility: PlayServicesUtility,
    val remoteConfig: RemoteConfigFirebase,
    private val appConfigSyncRepository: AppConfigSyncRepository
) {

    val isCommentsDirtyFilterEnabled: Boolean
        get() {
            // The override wins only when its IS-FORCED flag is set; a stored value without that
            // flag is ignored.
            if (debug.isFeatureForced(CommunitySettings)) {
                // An unset forced value reads as "-1", which JSONObject rejects with a
                // JSONException. So a forced flag without a stored JSON object, or without the
                // key, yields false, as does a null remote config.
                try {
                    return JSONObject(debug.getForcedString(CommunitySettings))
                        .getBoolean("comments_dirty_filter_enabled")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val config = remoteConfig.communitySettings
                    if (config != null) {
                        return config.getBoolean("comments_dirty_filter_enabled")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                    // Parse errors are reported only when lastFetchStatus is nonzero; otherwise
                    // they are only printed.
                    if (remoteConfig.remoteConfig.info.lastFetchStatus != 0) {
                        ExceptionReporter.recordException("Firebase Remote Config invalid JSON", e)
                    }
                }
            }
            return false
        }

    fun isMessageReactionsEnabled(): Boolean =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.MESSAGE_REACTIONS.name)

    val chatDeleteTimeLimitSeconds: Long
        get() {
            // getForcedLong returns -1 for an unset or non-numeric override, so a forced "abc",
            // for example, falls through to the country check: 86400 seconds for +62, 0 otherwise.
            val firebase: Long = if (debug.isFeatureForced(ChatDeleteTimeLimitSeconds)) {
                debug.getForcedLong(ChatDeleteTimeLimitSeconds)
            } else {
                remoteConfig.chatDeleteTimeLimitSeconds
            }

            // A negative value means no valid limit was found; fall back to
            // 24 hours for Indonesia (+62), otherwise 0.
            return firebase
                .takeIf { it >= 0L }
                ?: if ("62" == runBlocking { appConfigSyncRepository.getDefaultUserCountry().phoneCountryCode }) {
                    JUSTIFIED_CHAT_DELETE_TIME_LIMIT
                } else {
                    0L
                }
        }

    val rateTheAppDialogOptions: RateTheAppDialog.RateTheAppDialogOptions
        get() {
            // All four keys must be present in either source; one missing key raises
            // JSONException, and the getter returns RemoteConfigFirebase.rateTheAppOptions
            // instead.
            if (debug.isFeatureForced(RateDialogOptions)) {
                try {
                    JSONObject(debug.getForcedString(RateDialogOptions)).let {
                        return RateTheAppDialog.RateTheAppDialogOptions(
                            it.getInt("min_media_sent_msg"),
                            it.getInt("min_txt_sent_msg"),
                            it.getInt("min_chats_created"),
                            it.getInt("min_login_hours")
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    // A null rateDialogOptions skips the let and falls through to the default.
                    remoteConfig.rateDialogOptions?.let {
                        return RateTheAppDialog.RateTheAppDialogOptions(
                            it.getInt("min_media_sent_msg"),
                            remoteConfig.rateDialogOptions!!.getInt("min_txt_sent_msg"),
                            remoteConfig.rateDialogOptions!!.getInt("min_chats_created"),
                            remoteConfig.rateDialogOptions!!.getInt("min_login_hours")
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                    if (remoteConfig.remoteConfig.info.lastFetchStatus != 0) {
                        ExceptionReporter.recordException("Firebase Remote Config invalid JSON", e)
                    }
                }
            }

            return RemoteConfigFirebase.rateTheAppOptions
        }

    /**
     * Loaded again on every access with runBlocking, so each feature check blocks its
     * caller.
     */
    val remoteConfigSupertextBackend: RemoteConfigSupertextBackend
        get() {
            return runBlocking { appConfigSyncRepository.getAppConfiguration().features }
        }

    /**
     * Same path as the named flags below, for any SupportedFeature, keyed by its enum name.
     */
    fun isFeatureEnabled(feature: RemoteConfigSupertextBackend.SupportedFeature) =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, feature.name)

    val isPresenceUiEnabled get() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ALLOW_PRESENCE_UI.name)

    fun isBlockUserV2Enabled() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ALLOW_BLOCK_USER_V2.name)

    // No screen reads this one yet.
    fun isUserMentionsEnabled() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ENABLE_USER_MENTIONS.name)

    fun isSaveMessageEnabled() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.SAVE_MESSAGE.name)


    val isPinningMessagesEnabled get() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ALLOW_PINNING_MESSAGES.name)

    val isAllowPNGFeatureEnabled get() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ALLOW_PNG.name)

    fun isPresenceRequestsEnabled() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ALLOW_PRESENCE_REQUESTS.name)

    // Admins manage the group's permissions (pinning) where admin management is on.
    val isGroupPermissionsEnabled get() =
        remoteConfigSupertextBackend.isFeatureEnabled(debug, RemoteConfigSupertextBackend.ALLOW_ADMIN_MANAGEMENT.name)

    val isClearChatHistoryShown: Boolean
        get() {
            // An unset or non-numeric override reads as -1. Like any value other than 0 or 1 (say
            // a forced 2), it falls through to the country check.
            val firebase: Long = if (debug.isFeatureForced(ShowClearChatHistory)) {
                debug.getForcedLong(ShowClearChatHistory)
            } else {
                remoteConfig.showClearChatHistory
            }

            // 1 shows, 0 hides; any other value shows it only for Indonesia (+62).
            return when (firebase) {
                1L -> true
                0L -> false
                else -> ("62" == runBlocking { appConfigSyncRepository.getDefaultUserCountry().phoneCountryCode })
            }
        }

    /**
     * Each key is passed to ForcedFeatureDebug, so its overrides live under IS-FORCED-<key> and
     * FORCED-VALUE-<key>.
     */
    companion object {
        private const val CommunitySettings = "community_settings"

        /**
         * 24 * 60 * 60 = 86400 seconds.
         */
        private const val JUSTIFIED_CHAT_DELETE_TIME_LIMIT: Long = 24 * 60 * 60 // 24 hours
        private const val ChatDeleteTimeLimitSeconds = "chat_delete_time_limit_seconds"

        private const val RateDialogOptions = "rate_dialog_options"

        private const val ShowClearChatHistory = "show_clear_chat_history"
    }

}
