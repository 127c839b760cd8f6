/*
 * Sends screen views and user actions to Firebase Analytics, device and user context to the crash
 * reporter, and push tags to OneSignal. init must run first, because it creates the
 * FirebaseAnalytics instance that most logging methods use, reads the SIM country and starts
 * OneSignal. The install referrer is fetched from the Play install referrer service and stored in
 * shared preferences under "rf_data". sendOneSignalTags and reportReferrer read it from there, and
 * reportReferrer uploads it when a remote flag allows. logEvent, init and updateUserProperties
 * share the instance lock.
 */
package se.elvivel.android.repository

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import androidx.core.os.bundleOf
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.OneSignal
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import java.net.URLDecoder
import java.util.ConcurrentModificationException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.mitarix.utils.CurrentLocale
import se.mitarix.utils.md5
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.app.RemoteConfigFirebase
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.gallerypick.presentation.gallery.GalleryActivity
import se.elvivel.android.gallerypick.presentation.preview.PreviewActivity
import se.elvivel.android.imagesviewer.ImagesViewerActivity
import se.elvivel.android.imagesviewer.MediaVisualizerFragment
import se.elvivel.android.marketing.MarketingNotificationOpenedHandler
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.report.recordException
import se.elvivel.android.store.StickerItemDetailActivity
import se.elvivel.android.store.StickerSettingsActivity
import se.elvivel.android.store.StickerStoreActivity
import se.elvivel.android.story.StoryArchiveActivity
import se.elvivel.android.story.StoryViewerActivity
import se.elvivel.android.ui.adminslogs.AdminsLogsListActivity
import se.elvivel.android.ui.appsettings.MainAppSettingsFragment
import se.elvivel.android.ui.appsettings.appinfo.AppInfoActivity
import se.elvivel.android.ui.appsettings.appinfo.AppInfoFragment
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsActivity
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsFragment
import se.elvivel.android.ui.appsettings.editaccount.EditAccountActivity
import se.elvivel.android.ui.appsettings.editaccount.EditAccountFragment
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsActivity
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsFragment
import se.elvivel.android.ui.appsettings.notification.NotificationAppSettingsActivity
import se.elvivel.android.ui.appsettings.notification.NotificationsAppSettingsFragment
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryActivity
import se.elvivel.android.ui.blockedusers.BlockedUsersListActivity
import se.elvivel.android.ui.camera.CameraActivity
import se.elvivel.android.ui.camera.CameraXActivity
import se.elvivel.android.ui.camera.videopreview.VideoPreviewActivity
import se.elvivel.android.ui.certificate.CertificatesActivity
import se.elvivel.android.ui.chatcreation.ChatCreationDataFragment
import se.elvivel.android.ui.chatsettings.easyjoin.GroupEasyJoinLinkActivity
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity
import se.elvivel.android.ui.chatsettings.hybrid.HybridSettingsActivity
import se.elvivel.android.ui.chatview.dlrview.DlrActivity
import se.elvivel.android.ui.chatview.location.ChooseLocationActivity
import se.elvivel.android.ui.chatview.location.ViewLocationActivity
import se.elvivel.android.ui.chatview.readmode.ReadModeActivity
import se.elvivel.android.ui.common.pickavatar.PickImageFragment
import se.elvivel.android.ui.common.userprofile.UserProfileActivity
import se.elvivel.android.ui.community.adminchannellist.ChannelAdminListActivity
import se.elvivel.android.ui.community.adminlist.CommunityAdminListActivity
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionActivity
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListActivity
import se.elvivel.android.ui.community.channelpage.ChannelPageActivity
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity
import se.elvivel.android.ui.community.communitymemberssearch.CommunityMembersListActivity
import se.elvivel.android.ui.community.create.CreateCommunityActivity
import se.elvivel.android.ui.community.createchannel.CreateChannelActivity
import se.elvivel.android.ui.community.list.CommunitySpaceFragment
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.community.search.CommunitySearchActivity
import se.elvivel.android.ui.community.settings.CommunitySettingsActivity
import se.elvivel.android.ui.competition.ChooseFileFragment
import se.elvivel.android.ui.competition.CompetitionChannelInfoPageActivity
import se.elvivel.android.ui.competition.CompetitionLeaderboardListActivity
import se.elvivel.android.ui.competition.EnterContributionDataFragment
import se.elvivel.android.ui.competition.LoadingContributionFragment
import se.elvivel.android.ui.competition.SubmitContributionActivity
import se.elvivel.android.ui.contacts.ContactsActivity
import se.elvivel.android.ui.favorite.FavoriteMessagesFragment
import se.elvivel.android.ui.favorite.FavoritesListActivity
import se.elvivel.android.ui.forward.ForwardActivity
import se.elvivel.android.ui.inbox.InboxChatsFragment
import se.elvivel.android.ui.inbox.InboxCommunitiesFragment
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.inbox.InboxPersonasFragment
import se.elvivel.android.ui.inbox.aipersonas.AiPersonasListActivity
import se.elvivel.android.ui.intro.AskToCreateGroupActivity
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.ui.onboarding.EnterInvitationCodeFragment
import se.elvivel.android.ui.onboarding.EnterPhoneNumberFragment
import se.elvivel.android.ui.onboarding.EnterPinFragment
import se.elvivel.android.ui.pinmessages.PinnedMessagesActivity
import se.elvivel.android.ui.png.PngListActivity
import se.elvivel.android.ui.qr.channel.ChannelQRActivity
import se.elvivel.android.ui.qr.community.CommunityQRActivity
import se.elvivel.android.ui.qr.group.GroupQRActivity
import se.elvivel.android.ui.qr.group.GroupQRCodeOnlyActivity
import se.elvivel.android.ui.qr.login.LoginQRActivity
import se.elvivel.android.ui.qr.personal.PersonalQRActivity
import se.elvivel.android.ui.qr.personal.PersonalQROnlyActivity
import se.elvivel.android.ui.reminder.RemindersActivity
import se.elvivel.android.ui.reminder.RemindersFragment
import se.elvivel.android.ui.stories.create.CreateStoryActivity
import se.elvivel.android.ui.videoplayer.VideoPlayerActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.SimCardModule
import se.elvivel.android.util.extensions.getSignatureHash
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Responsible for reporting user actions and installation properties etc to
 * Firebase Analytics, Crashlytics and OneSignal.
 */
class StatsModule(
    application: Application,
    val currentUser: CurrentUser,
    private val featureGate: FeatureGate,
    val appSp: AppSP,
    private val simCardModule: SimCardModule,
    private val exceptionReporter: ExceptionReporter,
    private val supertextServiceApi: SupertextServiceApi,
    val psUtility: PlayServicesUtility,
) {
    /**
     * Assigned only in init. logEvent, logScreenView, logCampaignDetails, updateUserProperties and
     * getFirebaseInstanceId all read it, so calling any of them before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * SIM country code captured in init. Before that it stays null, which updateUserProperties
     * reports as "none" and reportDeviceProperties as the text "null".
     */
    private var simCountry: String? = null
    val context: Context = application

    /**
     * Fetches the install referrer and caches it, unless it is already cached.
     */
    fun fetchAndCacheReferrerSourceData(callback: ((referrerUrl: String) -> Unit)? = null) {
        // The cached value defaults to an empty string, so a fetch starts only when "rf_data"
        // holds nothing non-blank; otherwise the else branch answers from the cache.
        if (!getCachedReferrerSource().isNotNullOrBlank()) {
            val referrerClient = InstallReferrerClient
                .newBuilder(context)
                .build()

            // startConnection is asynchronous: this method returns at once. The callback, if any,
            // runs later from the listener, and only when a non-blank referrer was stored.
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            //Connection established
                            try {
                                // If the client is not ready, nothing is stored and the callback
                                // never runs, but the connection is still closed below.
                                if (referrerClient.isReady) {
                                    val response: ReferrerDetails = referrerClient.installReferrer


                                    val referrerUrl = response.installReferrer

                                    // A blank referrer is not cached, so the next call asks the
                                    // service again.
                                    if (referrerUrl.isNotNullOrBlank()) {
                                        appSp.putString("rf_data", referrerUrl)
                                        Logcat.d(
                                            "Referrer URL fetched and cached: $referrerUrl"
                                        )

                                        // Reads the value back from preferences; at this point it
                                        // equals referrerUrl.
                                        callback?.invoke(getCachedReferrerSource())
                                    } else {
                                        Logcat.d(
                                            "Referrer URL invalid"
                                        )
                                    }
                                }

                                // The connection is closed on every path through the OK branch,
                                // whether the client was ready or not.
                                referrerClient.endConnection()

                            } catch (e: Exception) {
                                // Any failure while reading is recorded and the connection is
                                // closed, without invoking the callback.
                                e.recordException()
                                referrerClient.endConnection()
                            }

                        }
                        // An unsupported or unreachable service is only recorded, with no retry.
                        // Response codes other than the three handled here match no branch and do
                        // nothing.
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            //API not available on the current Play Store app.
                            "Referrer API not available on the current Play Store app (FEATURE_NOT_SUPPORTED)".recordException()
                            referrerClient.endConnection()
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            //Connection could not be established.
                            "Referrer Connection could not be established (SERVICE_UNAVAILABLE)".recordException()
                            referrerClient.endConnection()
                        }
                    }
                }

                // A dropped service connection is ignored; no reconnect is attempted.
                override fun onInstallReferrerServiceDisconnected() {

                }
            })

        } else {
            Logcat.d("Referrer source already cached, no need to fetch")
            // With a cached referrer, the callback runs synchronously on the caller's thread.
            callback?.invoke(getCachedReferrerSource())
        }


    }

    /**
     * Logs a Firebase event. Event names must be shorter than 40 characters.
     */
    @Synchronized
    fun logEvent(eventName: String, params: Map<String, Any>?) {

        // Shares the instance lock with init and updateUserProperties, so an event logged while
        // init runs waits for it. An empty name is dropped with an error log rather than thrown.
        if (TextUtils.isEmpty(eventName)) {
            Logcat.e("[Firebase] [Event] Empty eventName")
            return
        }

        // The length check throws rather than truncating: "document_send_file_too_big" (26
        // characters) passes, while any name of 40 or more characters crashes the caller.
        if (eventName.length >= 40) {
            throw RuntimeException("[Firebase] [Event] Too long Firebase event: $eventName")
        }
        // A null map yields a null Bundle. Otherwise each entry becomes a Bundle pair via
        // bundleOf, which throws IllegalArgumentException for value types a Bundle cannot hold.
        firebaseAnalytics.logEvent(eventName, params?.toList()?.toTypedArray()?.let { bundleOf(*it) })
    }

    /**
     * This wrapper and the ones below it all call logEvent, so they share its empty-name and
     * length rules.
     */
    fun logEvent(eventName: String) = logEvent(eventName, null)

    fun track(eventName: String, params: Map<String, Any>?) = logEvent(eventName, params)

    fun trackEvent(eventName: String, params: Map<String, Any>? = null) = logEvent(eventName, params)

    fun logPinMessage() = logEvent("message_pinned")

    fun logUnpinMessage() = logEvent("message_unpinned")

    fun logAddMessageToFavorite() = logEvent("favorite_add_message")

    fun logRemoveMessageToFavorite() = logEvent("favorite_remove_message")

    /** Reports the install referrer (or the UTM data cached in its place) once it is known. */
    fun reportInstallationReferrer() = fetchAndCacheReferrerSourceData { reportReferrer(it) }

    /**
     * Builds a three-line diagnostic text; rf_reported is the flag reportReferrer sets after a
     * successful upload.
     */
    fun getDebugString(): String =
        "simCountry: $simCountry\nreferrer: ${getCachedReferrerSource()}\n" +
            "referrerReported: ${appSp.getBoolean("rf_reported", false)}"

    /**
     * Get the cached referrer source.
     */
    fun getCachedReferrerSource(): String {
        // Returns an empty string when nothing is cached, so callers test the result with
        // isNotNullOrBlank rather than for null.
        return appSp.getString("rf_data", "")
    }


    /**
     * Order matters here: simCountry is read and firebaseAnalytics created before
     * updateUserProperties, which needs both. Runs under the same instance lock as logEvent.
     */
    @Synchronized
    fun init() {
        // Read once here, so a later SIM change is not picked up until init runs again.
        simCountry = simCardModule.simCountryCode
        val user = currentUser
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        updateUserProperties(user)

        // Starts OneSignal with the app id from resources and routes notification taps to
        // MarketingNotificationOpenedHandler.
        OneSignal.initWithContext(context)
        OneSignal.setAppId(context.getString(R.string.onesignal_app_id))
        OneSignal.setNotificationOpenedHandler(
            MarketingNotificationOpenedHandler(context)
        )

        //For crash reporting etc
        reportDeviceProperties()

        // Called without a callback, so at startup the referrer is only cached, not reported;
        // reporting goes through reportInstallationReferrer.
        fetchAndCacheReferrerSourceData()

        // The integrity checks below run on a detached Default-dispatcher coroutine with its own
        // Job, so nothing cancels them and init does not wait for them.
        CoroutineScope(Dispatchers.Default + Job()).launch {
            //Check App Package
            val pn = context.packageName
            // The MD5 digest of the package name is compared with a fixed list of accepted
            // digests. A blank digest, or one not in the list, is only recorded as an exception,
            // and the app keeps running.
            val md5 = pn.md5()
            if (md5.isBlank()) {
                "FailToGetPackageHash: $pn".recordException()
            } else if (!listOf(
                    "eb8778567771ce8a69ca0e8054a8265b",
                    "059e905f2b15f5b068e19ad959664cac",
                    "9d8ead7ab0d956fd5c8f364b3e8e27d7",
                    "bd8a5bde0f760ab8f3f9cbe1ec9ffe77",
                    "781e37984e0e722085b0b88298659830",
                    "766bb5ae4afb08a67b3afeb3ed03ff11",
                    "144ddca92614cad5867a1e9e76fd138b",
                    "388a5e74d7f8763bd8c949e66e3ade59",
                    "a2ac48fdea680536304d4152eb1d1f76",
                    "73f1d8adc079b1ebd651cd3b2565cdea",
                    "0f4d7ae9c23d3ed5b25f5abc0ba152a3",
                    "6dce9a248aa42c5a88851b36fd77e91f",
                    "15358fc35c9a39902bd3d9aa9e81edc4",
                    "7f6d01a2ad6ad416d6454286d9c67e8b",
                    "9c5d896c45209bb33eaafea66e38bc2c"
                ).contains(md5)
            ) {
                "InvalidAppPackage $md5 for $pn".recordException()
            }

            //Check Signer
            val sh = context.getSignatureHash()
            // Applies the same check to the MD5 of the app's signature hash, against a separate
            // list.
            val shmd5 = sh.md5()
            if (shmd5.isBlank()) {
                "FailToGetSignatureHash: ${context.packageName} ($sh)".recordException()
            } else if (!listOf(
                    "ca0a2aaba87c812e176acf2e4aae2925",
                    "da1c04bc6078c3c73a96da3ca8316964",
                    "95b93527b047aceb1694468eae77128f",
                    "9feb683a121c6ba1b88c8cd2e073e991",
                    "31c9b8450835e887231dc174c6640a0e"
                ).contains(shmd5)
            ) {
                "InvalidAppSignature: ${context.packageName} ($sh)$shmd5".recordException()
            }
        }
    }

    /**
     * The user accepted the terms on the intro: OneSignal may collect data from now on.
     */
    fun consentGranted() {
        // Only grants OneSignal consent; reportDeviceProperties also grants it for every
        // authenticated user.
        OneSignal.provideUserConsent(true)
    }

    /**
     * Reports device and user properties for crash reporting and OneSignal.
     */
    fun reportDeviceProperties() {
        // Writes crash-report keys for the current user and device. User-specific keys are set
        // only when authenticated, while the sim, density and locale keys are written every time.
        val user = currentUser
        val isLoggedIn = user.isAuthenticated()
        if (isLoggedIn) {
            // Also refreshes Firebase user properties, so firebaseAnalytics must already be
            // initialized on this path.
            updateUserProperties(user)

            // Authenticated users are treated as having consented: the consent requirement is
            // switched off and consent is granted.
            OneSignal.setRequiresUserPrivacyConsent(false)
            OneSignal.provideUserConsent(true)
            try {
                if (user.isPhoneLogin()) {
                    val msisdn = getMsisdn()
                    if (msisdn.isNotNullOrBlank()) {
                        // The non-blank check above is what the !! relies on. The external id is
                        // the login key returned by getMsisdn.
                        OneSignal.setExternalUserId(msisdn!!)
                    }
                }
            } catch (e: Exception) {
                // A failure while setting the external id is printed and recorded but does not
                // stop the remaining keys.
                e.printStackTrace()
                e.message.recordException(e)
            }

            val phoneUserApi: String = user.userId.toString()
            // The Crashlytics user id is userId converted to text, set for every authenticated
            // user, phone login or not.
            FirebaseCrashlytics.getInstance().setUserId(phoneUserApi)

            // An authenticated user without a phone login still gets "unauthenticated" here and in
            // st2id; only phone logins get real ids.
            exceptionReporter.setCustomKey(
                "auth_status",
                if (user.isPhoneLogin()) "authenticated" else "unauthenticated"
            )

            exceptionReporter.setCustomKey(
                "st2id",
                if (user.isPhoneLogin()) "${user.userId}" else "unauthenticated"
            )

            // st3id is written only when a phone login also has an St3 id; otherwise the
            // placeholder no_st3id is written.
            exceptionReporter.setCustomKey(
                "st3id",
                if (user.isPhoneLogin() && user.hasUserIdSt3()) "${user.userIdSt3}" else "no_st3id"
            )

            // Login start time and build go straight to Crashlytics as text rather than through
            // exceptionReporter.
            val firsLoginTimeSeconds = user.authStartTime
            FirebaseCrashlytics.getInstance().setCustomKey(
                "login_start_time",
                "$firsLoginTimeSeconds"
            )

            val firstLoginBuild = user.authStartAtBuild
            FirebaseCrashlytics.getInstance().setCustomKey(
                "login_start_build",
                "$firstLoginBuild"
            )

            if (user.isPhoneLogin()) {
                // An empty or missing country code is reported as "unknown"; the TextUtils check
                // is what the !! relies on.
                val phoneCountry = user.countryCode
                exceptionReporter.setCustomKey(
                    "ph_country",
                    if (TextUtils.isEmpty(phoneCountry)) "unknown" else phoneCountry!!
                )

            } else {
                //Not a phone number login:
                exceptionReporter.setCustomKey("ph_country", "unauthenticated")
            }

        } else {
            //Not logged in at all:
            exceptionReporter.setCustomKey("auth_status", "no_auth")
        }

        // Written whether or not a user is logged in; a missing SIM country appears as the literal
        // text "null".
        exceptionReporter.setCustomKey("sim_country", simCountry ?: "null")

        // Combines the named density bucket with the scale factor: densityDpi 480 with density 3.0
        // gives "xxhdpi 3.0", while an unlisted 420 gives "unknown (420) 2.625".
        exceptionReporter.setCustomKey(
            "density",
            "${when (context.resources.displayMetrics.densityDpi) {
                DisplayMetrics.DENSITY_LOW -> "ldpi"
                DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
                DisplayMetrics.DENSITY_TV -> "tvdpi"
                DisplayMetrics.DENSITY_HIGH -> "hdpi"
                DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
                DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
                DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
                else -> "unknown (${context.resources.displayMetrics.densityDpi})"
            }} ${context.resources.displayMetrics.density}"
        )

        // displayLanguage is the language's full name, such as "English", unlike
        // updateUserProperties, which sends the short code, such as "en".
        exceptionReporter.setCustomKey(
            "system_language",
            "${Locale.getDefault().displayLanguage}"
        )

        exceptionReporter.setCustomKey(
            "locale_is_forced",
            if (CurrentLocale.hasUserSelectedLocale(context)) "Yes" else "No"
        )
        // The forced-locale language and country keys are written only when the user picked a
        // locale in the app; otherwise they are left untouched.
        if (CurrentLocale.hasUserSelectedLocale(context)) {
            val locale = CurrentLocale.getUserSelectedLocale(context)
            exceptionReporter.setCustomKey(
                "locale_forced_language",
                locale?.displayLanguage ?: "null"
            )
            exceptionReporter.setCustomKey(
                "locale_forced_country",
                locale?.country ?: "null"
            )
        }
        // Tags are sent for every user, logged in or not; for non-phone logins this clears the
        // userId tag.
        sendOneSignalTags(user)
    }

    /**
     * Sends the OneSignal tags and, when enabled, reports the referrer to the backend.
     */
    fun reportReferrer(referrerUrl: String) {
        // Uses isLogin rather than the isAuthenticated check the other methods use. A blank
        // referrer skips both the tag refresh and the upload.
        val user = currentUser
        if (user.isLogin() && !referrerUrl.isBlank()) {
            sendOneSignalTags(currentUser)
        }

        // The upload happens only while the ENABLE_REFERRER_REPORTING remote flag is on for this
        // build mode.
        if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
                featureGate.debug,
                RemoteConfigSupertextBackend.ENABLE_REFERRER_REPORTING.name
            )
        ) {

            if (user.isLogin() && !referrerUrl.isBlank()) {
                //Upload the referrer URL to the backend
                Logcat.d("Referrer to report: $referrerUrl")
                // The upload runs on a detached coroutine. rf_reported is set only when the call
                // succeeds and the response body also reports success; a failure is neither logged
                // nor retried here. The flag is not checked before uploading.
                CoroutineScope(Dispatchers.Default + Job()).launch {
                    val result = supertextServiceApi.sendAnalytics(referrerUrl)
                    if (result is ResultApi.Success) {
                        if (result.data.success) {
                            Logcat.d("Referrer reported")
                            appSp.putBoolean("rf_reported", true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the instance id on the Default dispatcher instead of the caller's thread; init must
     * have run first.
     */
    suspend fun getFirebaseInstanceId(): String = withContext(Dispatchers.Default) {
        firebaseAnalytics.firebaseInstanceId
    }

    /**
     * Returns the login key. A missing login key for an authenticated
     * phone login is reported as an error.
     */
    fun getMsisdn(): String? {
        val user = currentUser
        // Returns the login key. When an authenticated phone login has no login key, the raw
        // msisdn, the cleaned phone number and both user ids are recorded as an exception, and
        // null is still returned.
        if (user.getLoginKey() == null && user.isAuthenticated() && user.isPhoneLogin()) {

            val msisdn = user.msisdn
            val form = user.phoneNumber?.cleanPhoneNumber
            val st2id = user.userId
            val st3id = user.userIdSt3
            (
                    "MSISDN is NULL" +
                            " raw=${msisdn}" +
                            " form=${form}" +
                            " userSt2Id=${st2id}" +
                            " userSt3Id=${st3id}")
                .recordException()
        }

        return user.getLoginKey()
    }

    /**
     * Update Firebase user properties
     */
    @Synchronized
    fun updateUserProperties(user: CurrentUser) {
        // A failure while setting the language property is only printed; the remaining properties
        // are still set.
        try {
            firebaseAnalytics.setUserProperty(
                "system_language",
                Locale.getDefault().language
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A local copy shadows the field so that a null or blank value can be replaced by "none",
        // which the !! then relies on.
        var simCountry = simCountry
        if (simCountry.isNullOrBlank()) {
            simCountry = "none"
        }
        firebaseAnalytics.setUserProperty("sim_country_id", simCountry!!)

        if (user.isAuthenticated()) {
            val msisdn = getMsisdn()
            // The Firebase user id is the login key, set only when it is non-blank; this method
            // never clears an id set earlier.
            if (msisdn.isNotNullOrBlank()) {
                firebaseAnalytics.setUserId(msisdn)
            }

            // Each entry from getFacebookTagMap becomes a Firebase user property with the same key
            // and value.
            val facebookTagMap = user.getFacebookTagMap()
            if (facebookTagMap.size > 0) {
                for ((key, value) in facebookTagMap) {
                    firebaseAnalytics.setUserProperty(key, value)
                }
            }
        }
        // Every call ends by triggering a remote config fetch, so init and each authenticated
        // reportDeviceProperties call both start one.
        RemoteConfigFirebase.fetchConfig(featureGate.remoteConfig, true)
    }

    /**
     * OneSignal.sendTags may in rare cases throw a
     * ConcurrentModificationException, which is caught and reported.
     */
    fun sendOneSignalTags(user: CurrentUser) {
        // Builds one tag object per call: non-phone logins get their userId tag deleted, and phone
        // logins get userId and referrer tags when those values are non-blank.
        try {
            val tags = JSONObject()

            val normalObjectsToRemove = ArrayList<String>()

            if (!user.isPhoneLogin()) {
                normalObjectsToRemove.add("userId")
            } else {

                val msisdn = getMsisdn()
                if (msisdn.isNotNullOrBlank()) {
                    tags.put("userId", msisdn)
                }

                // The referrer tag carries whatever fetchAndCacheReferrerSourceData stored under
                // rf_data.
                if (getCachedReferrerSource().isNotNullOrBlank()) {
                    tags.put("referrer", getCachedReferrerSource())
                }
            }

            // The delete list is non-empty only for non-phone logins.
            if (normalObjectsToRemove.isNotEmpty()) {
                OneSignal.deleteTags(normalObjectsToRemove)
            }

            // Kept apart from the outer handler, which catches only JSONException thrown while
            // building the tags.
            try {
                OneSignal.sendTags(tags)
            } catch (e: ConcurrentModificationException) {
                e.printStackTrace()
                e.message.recordException(e)
            }

        } catch (e: JSONException) {
            ExceptionReporter.recordJsonParseFailure(e, "TagOneSignalSessionProperty JSON fail")
            e.printStackTrace()
        }
    }

    /**
     * When starting a new screen, send a view event
     */
    fun logScreenByClass(clazz: Class<*>) {

        // Matches the exact class through equals, so a subclass of a listed screen is not logged,
        // and an unlisted class yields null and no event. Several classes share one name; for
        // example, AppInfoActivity and AppInfoFragment both log "app_info_screen".
        val screenName: String? = when (clazz) {
            LoginQRActivity::class.java -> "qr_login_screen"
            PersonalQRActivity::class.java -> "qr_personal_screen"
            PersonalQROnlyActivity::class.java -> "qr_personal_screen" //Analytics as to qr_personal_screen
            GroupQRActivity::class.java -> "qr_group_screen"
            GroupQRCodeOnlyActivity::class.java -> "qr_group_screen" //Analytics as to qr_group_screen
            PickImageFragment::class.java -> "pick_avatar_screen"
            ForwardActivity::class.java -> "forward_message_screen"
            GroupMembersActivity::class.java -> "group_members_screen"
            StickerStoreActivity::class.java -> "sticker_store_screen"
            StickerItemDetailActivity::class.java -> "sticker_store_item_detail_screen"
            GroupSettingsActivity::class.java -> "group_settings_screen"
            GroupEasyJoinLinkActivity::class.java -> "easy_join_link_screen"
            DlrActivity::class.java -> "dlr_screen"
            UserProfileActivity::class.java -> "user_profile_screen"
            UserDataFormActivity::class.java -> "enter_user_profile_after_login_screen"
            SlidesActivity::class.java -> "slides_screen"
            CameraActivity::class.java -> "camera_screen"
            CameraXActivity::class.java -> "camera_x_screen"
            VideoPreviewActivity::class.java -> "video_preview_before_sending_screen"
            ContactSupportActivity::class.java -> "contact_support_screen"
            StickerSettingsActivity::class.java -> "sticker_store_settings_screen"
            VideoPlayerActivity::class.java -> "video_player_screen"
            GalleryActivity::class.java -> "gallery_screen"
            PreviewActivity::class.java -> "image_preview_screen"
            EnterPinFragment::class.java -> "enter_pin_screen"
            EnterInvitationCodeFragment::class.java -> "enter_invitation_screen"
            EnterPhoneNumberFragment::class.java -> "enter_phone_number_screen"
            MainAppSettingsFragment::class.java -> "app_settings_screen"
            se.elvivel.android.ui.appsettings.notification.NotificationsAppSettingsFragment::class.java -> "app_settings_notifications_screen"
            AppInfoFragment::class.java -> "app_info_screen"
            ContactsAppSettingsFragment::class.java -> "app_settings_contacts_screen"
            EditAccountFragment::class.java -> "edit_profile_screen"
            HelpAppSettingsFragment::class.java -> "app_help_screen"
            InboxContainerFragment::class.java -> "inbox_screen"
            InboxChatsFragment::class.java -> "inbox_screen_chats"
            InboxCommunitiesFragment::class.java -> "inbox_screen_communities"
            InboxPersonasFragment::class.java -> "inbox_personas_list"
            MediaVisualizerFragment::class.java -> "open_media_attachment"
            FavoriteMessagesFragment::class.java -> "open_favorite_messages"
            AttachmentHistoryActivity::class.java -> "attachment_history_screen"
            PinnedMessagesActivity::class.java -> "pinned_messages_screen"
            RemindersFragment::class.java -> "reminders_screen"
            AskToCreateGroupActivity::class.java -> "onboarding_ask_create_chat"
            PngListActivity::class.java -> "png_list_screen"
            ChatCreationDataFragment::class.java -> "enter_group_creation_data_screen"
            ChooseLocationActivity::class.java -> "location_attachment_choose_screen"
            ViewLocationActivity::class.java -> "location_attachment_view_screen"
            RemindersActivity::class.java -> "messages_reminders_list_screen"
            FavoritesListActivity::class.java -> "messages_favorites_list_screen"
            AppInfoActivity::class.java -> "app_info_screen"
            ContactsAppSettingsActivity::class.java -> "appsettings_contacts_screen"
            HelpAppSettingsActivity::class.java -> "appsettings_help_screen"
            NotificationAppSettingsActivity::class.java -> "appsettings_notifications_screen"
            ContactZendeskActivity::class.java -> "contact_support_screen" //From Zendesk
            EditAccountActivity::class.java -> "edit_account_screen"
            BlockedUsersListActivity::class.java -> "blocked_users_list_screen"
            ContactsActivity::class.java -> "contacts_screen"
            ImagesViewerActivity::class.java -> "images_viewer_screen"
            CommunitySpaceFragment::class.java -> "list_of_communities_screen"
            CommunitySettingsActivity::class.java -> "community_settings_screen"
            CommunityQRActivity::class.java -> "community_qr_code_screen"
            CommunityAdminListActivity::class.java -> "community_admins_screen"
            CommunityMemberPermissionActivity::class.java -> "community_member_permission_screen"
            CommunityPageActivity::class.java -> "community_page_screen"
            CreateCommunityActivity::class.java -> "community_creation_screen"
            CommunityMembersListActivity::class.java -> "community_member_search_screen"
            AdminsLogsListActivity::class.java -> "admin_logs_screen"
            ChannelQRActivity::class.java -> "channel_qr_code_screen"
            ChannelPageActivity::class.java -> "channel_page_screen"
            CreateChannelActivity::class.java -> "channel_creation_screen"
            ChannelAdminListActivity::class.java -> "channel_admin_list_screen"
            ChannelMemberPermissionActivity::class.java -> "channel_member_permission_screen"
            ChannelMembersListActivity::class.java -> "channel_members_list_screen"
            CompetitionChannelInfoPageActivity::class.java -> "competition_channel_info_screen"
            EnterContributionDataFragment::class.java -> "competition_submit_screen_user_data"
            ChooseFileFragment::class.java -> "competition_submit_screen_choose_file"
            LoadingContributionFragment::class.java -> "competition_submit_screen_loading"
            SubmitContributionActivity::class.java -> "competition_submit_screen"
            CompetitionLeaderboardListActivity::class.java -> "competition_leaderboard_screen"
            CertificatesActivity::class.java -> "certificates_list_screen"
            AiPersonasListActivity::class.java -> "ai_personas_list_screen"
            StoryViewerActivity::class.java -> "stories_viewer_screen"
            CreateStoryActivity::class.java -> "story_composer_screen"
            StoryArchiveActivity::class.java -> "stories_archive"
            ReadModeActivity::class.java -> "message_read_mode_screen"
            CommunitySearchActivity::class.java -> "community_search_screen"
            HybridSettingsActivity::class.java -> "hybrid_settings_screen"
            else -> null
        }

        // Screen names go straight to logScreenView, bypassing logEvent's length check and lock.
        if (screenName != null) {
            logScreenView(screenName, null)
        }
    }

    /**
     * Log the view
     */
    fun logScreenView(screenName: String, params: Map<String, Any>?) {
        // screen_name is put first and params after it, so a "screen_name" key in params replaces
        // it: params {"screen_name": "x"} logs x.
        val temp: Map<String, Any> = mapOf("screen_name" to screenName)

        val extra = params ?: emptyMap()

        val all = buildMap {
            putAll(temp)
            putAll(extra)
        }

        // Logged under Firebase's predefined screen-view event name; bundleOf throws
        // IllegalArgumentException if a param value has a type a Bundle cannot hold.
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(*all.toList().toTypedArray())
        )
    }

    /**
     * Turns an install referrer string into a campaign_details event: decode, strip the
     * install_referrer= prefix, split on &, and take each piece's text before and after its first
     * =. URLDecoder also turns + into a space and throws IllegalArgumentException on a malformed %
     * sequence.
     */
    fun logCampaignDetails(referrer: String) {
        /**
         * The referrer string will contain a URL-encoded version of all the ReferrerDetails.
         * For example:
        {"install_referrer": "utm_source=com.instagram.app&utm_medium=0&utm_campaign=116894034&twclid={twitter_click_id}&clid={event_id}","referrer_click_timestamp_seconds":1394852638,"install_begin_timestamp_seconds":1394852638}
        >>
        install_referrer=utm_source%3Dcom.instagram.app%26utm_medium%3D0%26utm_campaign%3D116894034%26twclid%3D%7Btwitter_click_id%7D%26clid%3D%7Bevent_id%7D&referrer_click_timestamp_seconds=1394852638&install_begin_timestamp_seconds=1394852638
         *
         * To decode from java side, call:
        java.net.URLDecoder.decode("install_referrer=utm_source%3Dcom.instagram.app%26utm_medium%3D0%26utm_campaign%3D116894034%26twclid%3D%7Btwitter_click_id%7D%26clid%3D%7Bevent_id%7D&referrer_click_timestamp_seconds=1394852638&install_begin_timestamp_seconds=1394852638", "UTF-8")
         *
         * Example decoded result:
        install_referrer=utm_source=com.instagram.app&utm_medium=0&utm_campaign=116894034&twclid={twitter_click_id}&clid={event_id}&referrer_click_timestamp_seconds=1394852638&install_begin_timestamp_seconds=1394852638
         */
        val referrerDecoded = URLDecoder.decode(referrer, "UTF-8")

        /**
         * Example: install_referrer=utm_source=com.instagram.app&utm_medium=0&utm_campaign=116894034&twclid={twitter_click_id}&clid={event_id}&referrer_click_timestamp_seconds=1394852638&install_begin_timestamp_seconds=1394852638
         */
        val map = referrerDecoded.removePrefix("install_referrer=").split("&").associate {
            // A piece without = maps to the empty key with an empty value, a value keeps any later
            // = signs, and a repeated key keeps its last value: "a=1&b&a=x=y" gives {a: "x=y", "":
            // ""}.
            it.substringBefore("=", "") to
                    it.substringAfter("=", "")
        }

        val campaignParams = Bundle()
        // Source, medium and campaign are always present, empty when missing; term and content are
        // added only when their key exists.
        campaignParams.putString("source", map["utm_source"] ?: "")
        campaignParams.putString("medium", map["utm_medium"] ?: "")
        campaignParams.putString("campaign", map["utm_campaign"] ?: "")
        map["utm_term"]?.let { campaignParams.putString("term", it) }
        map["utm_content"]?.let { campaignParams.putString("content", it) }
        // Logged directly on firebaseAnalytics, outside logEvent's lock and length check.
        firebaseAnalytics.logEvent("campaign_details", campaignParams)
    }


    /**
     * When a message has been sent by user
     */
    fun logMessageSent(
        attachmentType: AttachmentType?,
        isDoodle: Boolean,
        isAnnouncementMessage: Boolean,
    ) {

        // Marks the user as activated on their first sent message; this method only ever sets the
        // flag to true.
        val is_user_activated = appSp.getBoolean("is_user_activated", false)
        if (!is_user_activated) {
            appSp.putBoolean("is_user_activated", true)
        }

        // Each call logs content_sent_any, then announcement_comment_sent for announcement
        // comments, then at most one type event. An image doodle in an announcement logs
        // content_sent_any, announcement_comment_sent and content_sent_doodle.
        logEvent("content_sent_any", null)

        if (isAnnouncementMessage) {
            logEvent("announcement_comment_sent", null)
        }

        // A null attachment means a text message; any attachment type not matched below logs no
        // type-specific event.
        if (attachmentType == null) {
            logEvent("content_sent_text", null)
        } else if (attachmentType == AttachmentType.IMAGE) {
            // isDoodle only matters for IMAGE; an IMAGE doodle and the DOODLE type both log
            // content_sent_doodle.
            if (isDoodle) {
                logEvent("content_sent_doodle", null)
            } else {
                logEvent("content_sent_image", null)
            }
        } else if (attachmentType == AttachmentType.GIF) {
            logEvent("content_sent_gif", null)
        } else if (attachmentType == AttachmentType.DOODLE) {
            logEvent("content_sent_doodle", null)
        } else if (attachmentType == AttachmentType.STICKER) {
            logEvent("content_sent_sticker", null)
        } else if (attachmentType == AttachmentType.AUDIO) {
            logEvent("content_sent_audio", null)
        } else if (attachmentType == AttachmentType.VIDEO) {
            logEvent("content_sent_video", null)
        } else if (attachmentType == AttachmentType.MORSE) {
            logEvent("content_sent_morse", null)
        } else if (attachmentType == AttachmentType.YO_PING) {
            logEvent("content_sent_yo", null)
        } else if (attachmentType == AttachmentType.FILE) {
            logEvent("content_sent_document", null)
        } else if (attachmentType == AttachmentType.LOCATION) {
            logEvent("content_sent_location", null)
        }
    }
}
