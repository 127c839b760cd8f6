/*
 * Registers this device's Firebase Cloud Messaging token with the server and keeps the token and
 * the outcome in AppSP. registerDevice first resets the success flag once for a saved version
 * below the minimum. It then fetches a token only when the flag is not positive or no token is
 * stored, and hands the token to updateFcmToken. updateFcmToken saves the token, sends it with an
 * installation id through the service API, and sets the flag on success.
 */
package se.elvivel.android.communication.notifications.fcm

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.tasks.await
import se.mitarix.utils.AppSP
import se.elvivel.android.BuildValues
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Logcat
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi

class FcmTokenProvider(
    application: Application,
    private val appSettings: AppSP,
    private val playServices: PlayServicesUtility,
    private val serviceApi: SupertextServiceApi
) {
    private companion object {
        const val MINIMUM_APP_VERSION = 1548L
    }

    suspend fun registerDevice(): ResultApi<*> {

        val savedVersion = appSettings.getInt(0, "app_version_saved")
        val currentVersion = BuildValues.buildName
        // With nothing stored, the default 0 forces one reset; storing 1548 keeps this branch from
        // running again.
        if (savedVersion < MINIMUM_APP_VERSION) {
            setRegistrationSuccess(false)
            appSettings.putInt(MINIMUM_APP_VERSION.toInt(), "app_version_saved")
        }

        return try {
            //Already registered, no need to register again.
            if (appSettings.getInt(-1, "fcm_push_registration_success_ok") <= 0 || appSettings.getString("fcm_token", "").isBlank()) {

                // No token is fetched here, and the flag is left unchanged, so the next call tries
                // again.
                if (!playServices.isPlayServicesAvailable) {
                    ExceptionReporter.recordMessage("No PlayServices available")
                    ResultApi.Failure(ApiException(RuntimeException("No Play Services")))
                } else {
                    val token = FirebaseMessaging.getInstance().token.await()
                    updateFcmToken(token)
                }
            } else {
                ResultApi.SuccessEmpty.EMPTY
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; the general catch below would
            // otherwise swallow it.
            throw e
        } catch (e: Exception) {
            // Any other exception from the token fetch or the server call becomes a Failure instead of
            // propagating.
            e.printStackTrace()
            ExceptionReporter.recordMessage("Error during FCM registration")
            ResultApi.Failure(ApiException(e))
        }
    }

    fun setRegistrationSuccess(registered: Boolean) {
        if (registered) {
            appSettings.putLong(System.currentTimeMillis(), "fcm_push_registration_success_ok_lasttime")
        }
        // registerDevice treats any value of 0 or less as not registered, including the default of
        // -1.
        val succesValue = if (registered) 1 else -1
        appSettings.putInt(succesValue, "fcm_push_registration_success_ok")
    }

    suspend fun updateFcmToken(fcmToken: String): ResultApi<*> {
        Logcat.log("FCMToken: $fcmToken")

        appSettings.putString("fcm_token", fcmToken)

        val androididvalue = getInstallationId()
        val api = serviceApi.registerDevice(fcmToken, "android", "fcm", androididvalue)
        // Any other result is returned as it is, without changing the flag.
        if (api is ResultApi.Success || api is ResultApi.SuccessEmpty) {
            setRegistrationSuccess(true)
        } else if (api is ResultApi.Failure) {
            ExceptionReporter.recordMessage("Error communicating FCM registration token")
        }
        return api
    }

    fun getToken(): String = appSettings.getString("fcm_token", "")

    fun getInstallationId(): String {
        val random: String = UUID.randomUUID().toString()
        // Removing non-word characters strips the hyphens, so 36 characters become 32. The value
        // is never saved here, so with no stored id each call gives a different one.
        val randomhash = random.replace("""[^\w]""".toRegex(), "").lowercase()
        return appSettings.getString("installation_android_id", randomhash)
    }
}
