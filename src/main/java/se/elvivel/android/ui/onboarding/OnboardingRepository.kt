package se.elvivel.android.ui.onboarding

import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.elvivel.android.BuildValues
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.domain.api.AuthApi
import se.elvivel.android.domain.api.TransparentAuthApi
import se.elvivel.android.domain.api.UnregisteredUserIdApi
import se.elvivel.android.repository.StatsModule
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.Me
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

class OnboardingRepository(
        val appSp: AppSP,
        val currentUser: CurrentUser,
        private val serverEndpoint: ServerEndpoint,
        private val supertextServiceApi: SupertextServiceApi,
        private val fcmTokenProvider: FcmTokenProvider,
        private val statsModule: StatsModule,
) {

    suspend fun requestIdForUnregisteredUser(): ResultApi<UnregisteredUserIdApi> {
        val installationId = fcmTokenProvider.getInstallationId()
        val result = supertextServiceApi.requestUnregisteredUserId(installationId, "android")
        if (result is ResultApi.Success) {
            val userToken = result.data.userToken
            val buildName = BuildValues.buildName
            currentUser.saveToken(userToken)
            val userData = Me(Me.MeBuilder().apply {
                id = result.data.userBackwardId
                displayName = result.data.userId
            })
            currentUser.saveLoggedUserData(userData)
        }
        return result
    }

    suspend fun startTransparentAuth(): ResultApi<TransparentAuthApi> {
        // Automatic authentication is requested over plain http
        val url = serverEndpoint.urlApiHttpsEndpoint.replace("https", "http") + "/v1/auth/automatic"
        serverEndpoint.addException(url)
        return supertextServiceApi.postToUrl(url).map { TransparentAuthApi(JSONObject(it.toString())) }
    }

    fun saveInt(key: String, value: Int) {
        appSp.putInt(value, key)
    }

    fun saveLong(key: String, value: Long) {
        appSp.putLong(value, key)
    }

    fun saveString(key: String, value: String) {
        appSp.putString(key, value)
    }

    fun getInt(def: Int, key: String): Int = appSp.getInt(def, key)

    fun getLong(def: Long, key: String): Long = appSp.getLong(def, key)

    fun getString(def: String, key: String): String = appSp.getString(key, def)

    /**
     * Asks the server to send a login PIN by SMS to [phoneNr].
     */
    suspend fun requestPinAuthenticated(phoneNr: String): ResultApi<AuthApi> =
            supertextServiceApi.requestAuthPin(phoneNr, fcmTokenProvider.getInstallationId(), statsModule.getCachedReferrerSource())

    /**
     * A user who joined a group without a phone number asks for a PIN that adds [phoneNr] to the
     * account.
     */
    suspend fun requestPinSMSUnauthenticated(phoneNr: String): ResultApi<Void> =
            supertextServiceApi.addMsisdn(phoneNr, statsModule.getCachedReferrerSource())

    /**
     * Sends the login again with the beta access code the server asked for.
     */
    suspend fun verifyInvitationCode(phoneNr: String, betaAccessCode: String): ResultApi<AuthApi> =
            supertextServiceApi.requestAuthPinBeta(phoneNr, fcmTokenProvider.getInstallationId(), betaAccessCode)

    /**
     * Confirms the PIN sent to [phoneNr]. A confirmed login saves the token it returns; a wrong PIN
     * comes back as a Failure with code 400.
     */
    suspend fun verifyPinCode(phoneNr: String, pin: String): ResultApi<Any> {
        if (currentUser.isUnauthenticatedLogin()) {
            return supertextServiceApi.confirmMsisdn(phoneNr, pin)
        }
        val result = supertextServiceApi.confirmAuthPin(phoneNr, pin)
        if (result is ResultApi.Success && result.data.isValidToken) {
            currentUser.saveToken(result.data.token)
        }
        return result
    }

    companion object
}
