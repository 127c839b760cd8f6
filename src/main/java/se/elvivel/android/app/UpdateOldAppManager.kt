/*
 * Decides whether this build must be locked as too old by comparing its fixed version code with a
 * minimum version. The minimum is the larger of two values: a JSON android_lock_before_app_version
 * and the min_android_client_version app setting.
 */
package se.elvivel.android.app

import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository

class UpdateOldAppManager(private val featureGate: FeatureGate, private val appConfigRepository: AppConfigSyncRepository) {


    // 1548 is the version code of this build
    suspend fun lockOldAppVersion(): Boolean = 1548L < getMinSupportedVersion()

    private suspend fun getMinSupportedVersion(): Int {
        val lockBeforeAppVersion: Int
        val remoteConfigFirebase = featureGate.remoteConfig
        val debugFeatures = featureGate.debug

        // A forced debug app_update value replaces remote config entirely, and malformed JSON
        // there gives 0 without being reported.
        lockBeforeAppVersion = if (debugFeatures.isFeatureForced("app_update")) {
            try {
                val obj = JSONObject(debugFeatures.getForcedString("app_update"))
                obj.getInt("android_lock_before_app_version")
            } catch (e: JSONException) {
                e.printStackTrace()
                0
            }
        } else {
            try {
                remoteConfigFirebase.appUpdate?.getInt("android_lock_before_app_version") ?: 0
            } catch (e: JSONException) {
                e.printStackTrace()
                // Reported only when the last fetch status is nonzero; the remote minimum falls
                // back to 0 here, as it also does when appUpdate is null.
                if (remoteConfigFirebase.remoteConfig.info.lastFetchStatus != 0) {
                    ExceptionReporter.recordException("Firebase Remote Config invalid JSON", e);
                }
                0
            }
        }

        val appConfig = appConfigRepository.getAppConfiguration()
        val androidLockBeforeAppVersion = appConfig.appSettings.getIntSetting(0, "min_android_client_version")

        // Example: 1500 from JSON and 1600 from app settings give 1600, so lockOldAppVersion
        // returns true because 1548 < 1600.
        return max(lockBeforeAppVersion,androidLockBeforeAppVersion)

    }
}
