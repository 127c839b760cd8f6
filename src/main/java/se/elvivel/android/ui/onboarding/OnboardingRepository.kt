package se.elvivel.android.ui.onboarding

import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.elvivel.android.BuildValues
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.domain.api.TransparentAuthApi
import se.elvivel.android.domain.api.UnregisteredUserIdApi
import se.elvivel.android.repository.StatsModule
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.Me
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

internal class OnboardingRepository(
        private val appSP: AppSP,
        private val currentUser: CurrentUser,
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
        val url = serverEndpoint.apiEndpoint.replace("https", "http") + "/v1/auth/automatic"
        serverEndpoint.addException(url)
        return supertextServiceApi.postToUrl(url).map { TransparentAuthApi(JSONObject(it.toString())) }
    }

    companion object
}
