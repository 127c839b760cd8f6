/*
 * Runs the sequence of network syncs that fills local state after login and on later starts:
 * remote config, account data, app configuration, stickers, chats, blocked users, favorites,
 * shortcuts, notification channels and community, persona and certificate data. The server
 * endpoints are set for the user's country before the other requests go out. Most steps are
 * chained through mapImmediate, passing each step's result into the next. A successful chain
 * clears the refetch flag through the stored context and starts the websocket. A
 * ProgressSyncStatus value is reassigned after each step of the first sync to report progress.
 */
package se.elvivel.android.communication

import android.app.Application
import android.content.Context
import android.text.TextUtils
import se.elvivel.android.BuildValues
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.RemoteConfigFirebase
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.notifications.fcm.FcmTokenProvider
import se.elvivel.android.domain.Country
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.phonebook.PhonebookChatsSyncHelper
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AfterLoginController
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.toMe
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.mapImmediate

/**
 * Syncs basic data - current user, app config, chats
 */
class SyncBasicData (
    application: Application,
    private val repository: Repository,
    private val appConfigSyncRepository: AppConfigSyncRepository,
    private val statsModule: StatsModule,
    private val serverEndpoint: ServerEndpoint,
    private val featureGate: FeatureGate,
    private val supertextServiceApi: SupertextServiceApi,
    private val stickerRepository: StickerRepository,
    private val wssClient: WssClient,
    private val exceptionReporter: ExceptionReporter,
    private val blockUserRepository: BlockUserRepository,
    private val afterLoginController: AfterLoginController,
    private val fcmTokenProvider: FcmTokenProvider,
    private val communityRepository: CommunityRepository,
    private val aiPersonasRepository: AiPersonasRepository,
    private val phonebookChatsSyncHelper: PhonebookChatsSyncHelper,
    private val certificatesRepository: CertificatesRepository
) {
    /**
     * The Application is kept as a plain Context so the success branches can write the refetch
     * flag through Repository.setNeedDataRefetch.
     */
    private val context: Context = application

    /**
     * step only changes through copy in moveToNextStep, but totalSteps is a var that is set in
     * place. Its value therefore carries into every later copy. For example, step 0 with
     * totalSteps 6 becomes step 1 of 6, and the new instance is passed to the callback.
     */
    data class ProgressSyncStatus(val step: Int, var totalSteps: Int, val reportLoadingSteps: (ProgressSyncStatus) -> Unit) {
        fun moveToNextStep(): ProgressSyncStatus {
            return copy(step = step.inc()).also {
                reportLoadingSteps(it)
            }
        }
    }

    /**
     * Records under the key "SyncBasicDataFail_<nameOfCall>". When the exception is null, a
     * RuntimeException carrying only the call name is recorded instead, so every call leaves a
     * record.
     */
    private fun reportError(nameOfCall: String, userData: Exception?) {
        userData?.let {
            ExceptionReporter.recordException("SyncBasicDataFail_$nameOfCall", it)
        } ?: ExceptionReporter.recordException("SyncBasicDataFail_$nameOfCall", RuntimeException(nameOfCall))
    }

    /**
     * The detail text is added to the key after a hyphen and a space, giving for example
     * "SyncBasicDataFail-FailCombineRequests Network error". The recorded exception carries only
     * the call name.
     */
    private fun reportErrorMessage(nameOfCall: String, userData: String) {
        ExceptionReporter.recordException("SyncBasicDataFail-$nameOfCall $userData", RuntimeException(nameOfCall))
    }

    /**
     * Syncs the app configuration and sets the server endpoints for the user's country
     * (falls back to the default country when the user's one can't be resolved)
     */
    suspend fun syncAppConfigurationForLoggedUser(currentUser: CurrentUser): ResultApi<*> {
        // refresh remote config at the beginning
        RemoteConfigFirebase.fetchConfig(featureGate.remoteConfig, true)

        // Any non-success result is returned unchanged, so the endpoints are left as they were
        // when the app config request fails.
        val appConfigResult = appConfigSyncRepository.syncAppConfigurationForLoggedUser(forceUpdate = true)
        if (appConfigResult !is ResultApi.Success) {
            return appConfigResult
        }
        // Set endpoint after data loaded
        var userCountry: Country? = null
        val countries = appConfigResult.data.supportedCountries
        // Each of these cases leaves userCountry null and records a message: the user is not
        // logged in, no country list was returned, or the country code is empty or "0".
        if (!currentUser.isLogin()) {
            ExceptionReporter.recordMessage("[CurrentUser] User is not logged in")
        } else if (countries == null) {
            ExceptionReporter.recordMessage("[CurrentUser]SupportedContry is null")
        } else {
            val userPhoneCountryCode = currentUser.countryCode
            if (!TextUtils.isEmpty(userPhoneCountryCode) && "0" != userPhoneCountryCode) {
                userCountry = countries.findByPhoneCountryCode(userPhoneCountryCode)
            } else {
                ExceptionReporter.recordMessage("[CurrentUser] Invalid UserPhoneCountryCode ($userPhoneCountryCode)")
            }
        }
        // After this fallback, userCountry is always non-null.
        if (userCountry == null) {
            userCountry = appConfigSyncRepository.getDefaultUserCountry()
        }
        // Endpoints are switched only when the country has both a locale name and a display name.
        // Otherwise the previously set endpoints stay in use.
        if (userCountry.defaultLocaleName.isNotBlank() &&
            userCountry.displayName.isNotBlank()
        ) {
            serverEndpoint.setEndpointsForCountry(userCountry)
        }
        return appConfigResult
    }

    /**
     * Syncs user data and app config and, when the user has a nickname, chats and related data.
     * Progress is reported through reportLoadingSteps.
     */
    suspend fun syncBasicDataFirstTimeAfterLogin(
        country: Country, currentUser: CurrentUser, reportLoadingSteps: (ProgressSyncStatus) -> Unit
    ): ResultApi<*> {
        // refresh remote config at the beginning
        RemoteConfigFirebase.fetchConfig(featureGate.remoteConfig, true)

        // This is done before any request, so the account, config and chat calls all go to the
        // servers of the given country.
        serverEndpoint.setEndpointsForCountry(country)

        // totalSteps stays 0 until the account request yields data. It is then set inside the
        // first mapImmediate block.
        var progress = ProgressSyncStatus(0, totalSteps = 0, reportLoadingSteps)
        // 1. load user data, can fail if user does not have internet
        val syncResult = syncLoggedUserData(currentUser)

        // 2. Load app config
        val combinedApiRequestException =
            syncResult.mapImmediate {
                // Without a nickname there are 3 steps: two around the app config call and one
                // after device registration. With a nickname there are 6, adding chats, blocked
                // users and shortcuts.
                progress.totalSteps = if (currentUser.nickname.isBlank()) 3 else 6
                // progress must be reassigned because moveToNextStep returns a new copy.
                // totalSteps was set on the old instance just above, so the copy inherits it.
                progress = progress.moveToNextStep()
                val appConfigResponseResult =
                    appConfigSyncRepository.syncAppConfigurationForLoggedUser(forceUpdate = true)
                progress = progress.moveToNextStep()
                appConfigResponseResult
            }.also {
                // 3. Load chats
                if (currentUser.nickname.isNotBlank()) {
                    // user has nick we can sync other data
                    val chatResponse =
                        it.mapImmediate { loadChatsResponse ->
                            // load only the first 40 chats
                            val chats = repository.syncChatsFullList(40, forceUpdate = true)
                            progress = progress.moveToNextStep()
                            chats
                        }
                    // 4 Load blocked users (if supported)
                    val blockedUsers =
                        chatResponse.mapImmediate { loadChatsResponse ->
                            val loadBlockedUsersResponse: ResultApi<*> =
                                when {
                                    // When V2 is off, the chat data is wrapped in Success so the
                                    // chain still yields a result.
                                    featureGate.isBlockUserV2Enabled() -> {
                                        blockUserRepository.getBlockedUsers()
                                    }
                                    else -> ResultApi.Success(loadChatsResponse)
                                }
                            progress = progress.moveToNextStep()
                            loadBlockedUsersResponse
                        }

                    // 5 Favorite feature
                    if (featureGate.isSaveMessageEnabled()) {
                        // sync favorites at the beginning
                        repository.updateFavoriteMessages()
                    }

                    // 6. Save shortcuts and notification channels
                    progress = progress.moveToNextStep()
                    // Shortcuts, channels and the contacts import run outside the mapImmediate
                    // chain, so they run whatever the chat and blocked-user results were.
                    repository.updateShortcuts()
                    repository.updateAllNotificationChannels()

                    // Import contacts to chats at beginning
                    phonebookChatsSyncHelper.syncAllChatsWithLocalContacts()
                }

                // This runs for users with hasUserIdSt3 even without a nickname, and whatever the
                // results of the earlier steps were.
                if (currentUser.hasUserIdSt3()) {
                    communityRepository.updateJoinedCommunities()
                    communityRepository.updatePromotedCommunities()
                    aiPersonasRepository.updateListAiPersonas(forceUpdate = false)
                    certificatesRepository.updateCertificatesList()
                    repository.syncSuggestedChatsIfNeeded()
                    repository.updateUserPreferences()
                }
            }

        // Device registration and the final progress step happen whatever the sync outcome was.
        fcmTokenProvider.registerDevice()
        progress = progress.moveToNextStep()

        // also returns its receiver, so this value is the app config result. Chat and blocked-user
        // outcomes do not affect which branch runs.
        when (combinedApiRequestException) {
            is ResultApi.Failure -> {
                reportError("FailCombineRequests", combinedApiRequestException.apiRequestException)
            }
            is ResultApi.NetworkError -> {
                reportErrorMessage("FailCombineRequests", "Network error")
            }
            is ResultApi.Success<*>, is ResultApi.SuccessEmpty -> {
                // SuccessEmpty counts as success as well
                // Make future sync without force update
                Repository.setNeedDataRefetch(context, false)

                // The flag is looked up by the enum constant's name, with featureGate.debug passed
                // along.
                val allowPng: Boolean = featureGate.remoteConfigSupertextBackend
                    .isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ALLOW_PNG.name)

                if (allowPng) {
                    afterLoginController.registerOneTimeSyncWorkRequest(
                        BuildValues.buildName
                    )
                }
                // The websocket is started only on the success branches, never after a failure or
                // a network error.
                wssClient.startWsIfForeground()

            }
        }
        return combinedApiRequestException
    }

    /**
     * Call to sync all needed data for normal user process
     * Do not check for nick, use only when nick is not null
     */
    suspend fun syncBasicDataLoggedUser(): ResultApi<*> {
        // Unlike the other failures, which are returned as results, this case is reported and then
        // thrown, so callers must handle the exception.
        if (!repository.currentUser.isAuthenticated()) {
            val nameOfCall = "UserNotLoggedIn"
            val reportedException = Exception("User is not logged in")
            reportError(nameOfCall, reportedException)
            throw RuntimeException("User is not logged in")
        }
        // sync favorites at the beginning
        if (featureGate.isSaveMessageEnabled()) {
            // Favorites are updated before app config and regardless of its outcome.
            repository.updateFavoriteMessages()
        }
        // This also refreshes remote config, and it may switch the server endpoints to the user's
        // country before the calls below.
        val appConfigResponseResult: ResultApi<*> =
            syncAppConfigurationForLoggedUser(
                repository.currentUser
            )

        // The chain runs app config, then stickers, then the first 40 chats, then blocked users.
        // The final value decides the outcome reported below.
        val userFolderStructure =
            appConfigResponseResult.mapImmediate { stickerRepository.syncStickers() }
        val chatResponse =
            userFolderStructure.mapImmediate { _ -> repository.syncChatsFullList(40, forceUpdate = true) }
        val blockedUsers =
            chatResponse.mapImmediate {
                when {
                    // When V2 is off, the chat data is passed on wrapped in Success so the last
                    // link still has a result.
                    featureGate.isBlockUserV2Enabled() -> { blockUserRepository.getBlockedUsers() }
                    else -> ResultApi.Success(it)
                }
            }

        // These calls run whatever the chain's result was.
        fcmTokenProvider.registerDevice()
        repository.updateShortcuts()
        repository.updateAllNotificationChannels()

        if (repository.currentUser.hasUserIdSt3()) {
            communityRepository.updateJoinedCommunities()
        }
        // Success and SuccessEmpty are handled the same way: the refetch flag is cleared and the
        // websocket started. Failure and NetworkError are reported and returned unchanged, so
        // every branch returns blockedUsers.
        return when (blockedUsers) {
            is ResultApi.Success -> {
                Repository.setNeedDataRefetch(context, false)
                wssClient.startWsIfForeground()
                blockedUsers
            }
            is ResultApi.Failure -> {
                val nameOfCall = "SyncBasicDataLoggedUserFail"
                val reportedException = blockedUsers.apiRequestException
                reportError(nameOfCall, reportedException)
                blockedUsers
            }
            is ResultApi.NetworkError -> {
                val nameOfCall = "SyncBasicDataLoggedUserFail"
                val reportedException = blockedUsers.noInternetException
                reportErrorMessage(
                    nameOfCall,
                    "Network error" + reportedException.message
                )
                blockedUsers
            }
            is ResultApi.SuccessEmpty -> {
                Repository.setNeedDataRefetch(context, false)
                wssClient.startWsIfForeground()
                blockedUsers
            }
        }
    }

    /**
     * Fetches the account from the service. On success it stores it in currentUser and reports
     * device properties. The result is returned as received, whatever its type.
     */
    suspend fun syncLoggedUserData(currentUser: CurrentUser): ResultApi<*> {
        val result = supertextServiceApi.getAccount()
        if (result is ResultApi.Success) {
            // The lambda given to toMe records each exception it is handed under that exception's
            // own message.
            currentUser.saveLoggedUserData(result.data.account.toMe {
                ExceptionReporter.recordException(it.message, it)
            })
            statsModule.reportDeviceProperties()
        }
        return result
    }
}
