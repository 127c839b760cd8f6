/*
 * Turns incoming Firebase Dynamic Links into typed FirebaseLink values and builds or fetches share
 * links for messages, channels and communities. Incoming links come through checkFirebaseLink or
 * handleDynamicLink, both of which resolve the link with Firebase and pass the result to
 * getFirebaseLinkType. That method dispatches on the URL path and logs a stats event for each
 * recognised link. On the way it may cache UTM data for competition links or report an opened
 * invite URL. Outgoing links are either built as Firebase short links or taken from the entity's
 * saved share link, with a fallback to fetching one from the API.
 */
package se.elvivel.android.repository

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.google.firebase.Firebase
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.androidParameters
import com.google.firebase.dynamiclinks.content
import com.google.firebase.dynamiclinks.domainUriPrefix
import com.google.firebase.dynamiclinks.dynamicLinks
import com.google.firebase.dynamiclinks.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.imageUrl
import com.google.firebase.dynamiclinks.link
import com.google.firebase.dynamiclinks.minimumVersion
import com.google.firebase.dynamiclinks.shortLinkAsync
import com.google.firebase.dynamiclinks.socialMetaTagParameters
import com.google.firebase.dynamiclinks.term
import com.google.firebase.dynamiclinks.title
import com.google.firebase.dynamiclinks.utmParameters
import javax.inject.Inject
import kotlinx.coroutines.tasks.await
import se.mitarix.utils.AppSP
import se.elvivel.android.R
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.domain.api.CommunityAnalyticsURLEvent
import se.elvivel.android.domain.api.CommunityAnalyticsURLPayload
import se.elvivel.android.domain.attachments.AttachmentThumbnail
import se.elvivel.android.domain.message.Message
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarynetwork.api.ResultApi

class FirebaseDynamicLinkHandler @Inject constructor(
    private val context: Application,
    private val appSp: AppSP,
    private val playServicesUtility: PlayServicesUtility,
    private val statsModule: StatsModule,
    private val supertextServiceApi: SupertextServiceApi,
    private val resourceProvider: ResourceProvider,
    private val mainDao: MainDao
) {

    /**
     * Returns a [FirebaseLink] if the [intent] contains a supported dynamic link,
     * and reports the installation referrer.
     */
    suspend fun checkFirebaseLink(intent: Intent): FirebaseLink? {
        // Without Play Services no lookup is attempted, and the installation referrer is not
        // reported either.
        if (!playServicesUtility.isPlayServicesAvailable) {
            return null
        }

        // An intent with no data URI is handed to Firebase whole; otherwise only its URI is
        // resolved.
        val firebasePendingDynamicData = if (intent.data == null) {
            Firebase.dynamicLinks.getDynamicLink(intent).await()
        } else {
            Firebase.dynamicLinks.getDynamicLink(intent.data!!).await()
        }

        // A null result from Firebase, meaning no dynamic link, short-circuits to a null
        // FirebaseLink.
        val firebaseLink = firebasePendingDynamicData?.let { getFirebaseLinkType(it) }

        // Runs after parsing, so for a competition link the UTM string stored by checkReportUtm is
        // already saved when the referrer is reported. It runs whether or not a link was
        // recognised.
        statsModule.reportInstallationReferrer()

        return firebaseLink
    }

    /**
     * Flattens the link's UTM bundle into a query-style string in the bundle's key order, adds
     * missing term and content values for competition links, and stores the result under
     * "rf_firebase_data". For example, utm_source=a and utm_campaign=competition on
     * CommunityCompetitionLink("c1") give
     * "utm_source=a&utm_campaign=competition&utm_term=community&utm_content=c1".
     */
    fun checkReportUtm(link: FirebaseLink, data: PendingDynamicLinkData) {
        var str =
            data.utmParameters.keySet().joinToString(separator = "&") { key -> key + "=" + data.utmParameters
                .getString(key) }

        // The check is a substring search over the whole built string, so any occurrence of the
        // text suppresses the added term. Link types other than the two competition types add
        // nothing.
        if (!str.contains("utm_term")) {
            if (link is FirebaseLink.CommunityCompetitionLink) {
                str += "&utm_term=community"
            } else if (link is FirebaseLink.ChannelCompetitionLink) {
                str += "&utm_term=channel"
            }
        }
        if (!str.contains("utm_content")) {
            if (link is FirebaseLink.CommunityCompetitionLink) {
                str += "&utm_content=${link.communityId}"
            } else if (link is FirebaseLink.ChannelCompetitionLink) {
                str += "&utm_content=${link.channelId}"
            }
        }

        statsModule.appSp.putString("rf_firebase_data", str)
    }

    suspend fun getDynamicFirebaseLinkAnnouncement(message: Message): ShortDynamicLink {

        // The target URL carries the server-side message id and the chat id. These are the same
        // query parameters the "/chat" branch of getFirebaseLinkType parses back into a ChatLink.
        val link = Uri.Builder()
            .scheme("https")
            .authority("links.example")
            .appendPath("chat")
            .appendQueryParameter("messageId", message.messageIds.remoteServerId.toString())
            .appendQueryParameter("chatId", message.chatId.value.toString()).build()

        val shortDynamicLink = Firebase.dynamicLinks.shortLinkAsync(2) {

            this.link = link
            domainUriPrefix = "https://links.example"

            androidParameters(context.packageName) {
                minimumVersion = 1283
            }

            // The message id is reused as the analytics content value, so shares can be tied back
            // to one announcement.
            googleAnalyticsParameters {
                term = "announcement"
                content = message.messageIds.remoteServerId.toString()
            }

            socialMetaTagParameters {
                // The preview title is set only for non-blank text. The image is set only when the
                // attachment is a thumbnail that actually has one; otherwise Firebase gets no
                // preview fields.
                if (message.text.isNotNullOrBlank()) {
                    title = message.text
                }

                if (message.attachment is AttachmentThumbnail && message.asThumbnail().getThumbnail() != null) {
                    imageUrl = Uri.parse(message.asThumbnail().getThumbnail()!!.imageUrl)
                }
            }

        }.await()

        return shortDynamicLink
    }

    suspend fun getDynamicFirebaseLinkChannel(channel: ChannelEntity): ShareLink? {
        // A link already saved on the entity is used as-is. The API is called only when the saved
        // link is null, and a failed call leaves the result null.
        var chanLinkSaved = channel.channelShareLink

        if (chanLinkSaved == null) {
            val shareLink = supertextServiceApi.getChannelShareLink(channel.channelId)
            if (shareLink is ResultApi.Success) {
                mainDao.markMessagesRead(channel.channelId, shareLink.data.getShareLink)
                chanLinkSaved = shareLink.data.getShareLink
            }
        }

        // A blank saved link is treated like no link and yields null.
        if (chanLinkSaved != null && !chanLinkSaved.isBlank()) {

            // Only for a channel whose competitionId equals this fixed value is the shareable text
            // formatted from a string resource that embeds the link. For every other channel the
            // text is the bare link.
            val content = if (channel.competitionId == "VPRK8LI41010000K03CDL13H2M7CQP83") {
                resourceProvider.getFormattedString(R.string.comp_linkchannel, chanLinkSaved)
            } else {
                chanLinkSaved
            }

            return ShareLink(chanLinkSaved, content)

        }
        return null
    }

    /**
     * Same cache-then-fetch flow as the channel variant, but a blank saved link is returned rather
     * than treated as missing.
     */
    suspend fun getDynamicFirebaseLinkCommunity(community: CommunityEntity): String? {
        var chanLinkSaved = community.communityShareLink

        if (chanLinkSaved == null) {
            val shareLink = supertextServiceApi.getCommunityShareLink(community.id)

            if (shareLink is ResultApi.Success) {

                mainDao.deleteReactionsForUser(
                    community.id,
                    shareLink.data.getShareLink
                )
                chanLinkSaved = shareLink.data.getShareLink

            }
        }

        if (chanLinkSaved != null) {
            return chanLinkSaved
        }
        return null
    }

    /**
     * Get the firebase link type and metadata.
     */
    private suspend fun getFirebaseLinkType(data: PendingDynamicLinkData): FirebaseLink? {
        // A link without a path cannot be classified, so it yields null before any stats are
        // logged.
        val link: Uri? = data.link
        val path = link?.path ?: return null

        return when (path) {
            "/bot" -> {
                val id = link.getQueryParameter("id")
                if (id.isNotNullOrBlank()) {
                    statsModule.logEvent("open_persona_link", null)
                    FirebaseLink.AiPersonaLink(id)
                } else {
                    null
                }
            }
            "/chat" -> {
                // Both ids must parse as Long; "chatId=5&messageId=9" gives ChatLink(5, 9), while
                // a missing or non-numeric value gives null.
                val chatId = link.getQueryParameter("chatId")?.toLongOrNull()
                val messageId = link.getQueryParameter("messageId")?.toLongOrNull()

                if (chatId != null && messageId != null) {
                    statsModule.logEvent("open_chat_by_firebase_link", null)
                    FirebaseLink.ChatLink(chatId, messageId)
                } else {
                    null
                }
            }
            "/communities" -> {
                val id = link.getQueryParameter("id")
                if (id.isNotNullOrBlank()) {
                    val camp = data.utmParameters.getString("utm_campaign")
                    // Any campaign value containing "competition", such as "spring_competition",
                    // selects the competition branch. A missing campaign falls through to the
                    // plain community link.
                    if (camp != null && camp.contains("competition")) {
                        statsModule.logEvent("open_competition_link", null)
                        // Cache the utm parameters for referrer reporting.
                        val competitionLink = (FirebaseLink.CommunityCompetitionLink(id))
                        checkReportUtm(competitionLink, data)
                        return competitionLink
                    } else {
                        statsModule.logEvent("open_community_by_qr_code", null)
                        // Report opening of a valid community share link for stats.
                        reportInviteUrlOpened(id, data)
                        FirebaseLink.CommunityLink(id)
                    }
                } else {
                    null
                }
            }
            "/channel" -> {
                val id = link.getQueryParameter("id")
                if (id.isNotNullOrBlank()) {
                    val camp = data.utmParameters.getString("utm_campaign")
                    // Mirrors the community branch, except that plain channel opens send no invite
                    // analytics and store nothing in preferences.
                    if (camp != null && camp.contains("competition")) {
                        statsModule.logEvent("open_competitor_link", null)
                        val competitionLink = (FirebaseLink.ChannelCompetitionLink(id))
                        checkReportUtm(competitionLink, data)
                        return competitionLink
                    } else {
                        statsModule.logEvent("open_channel_by_qr_code", null)
                        FirebaseLink.ChannelLink(id)
                    }
                } else {
                    null
                }
            }
            else -> null
        }
    }

    /**
     * Resolves a raw URL string directly, skipping the Play Services check and the
     * installation-referrer report that checkFirebaseLink performs.
     */
    suspend fun handleDynamicLink(url: String): FirebaseLink? {
        val firebasePendingDynamicData = Firebase.dynamicLinks.getDynamicLink(Uri.parse(url)).await()
        return firebasePendingDynamicData?.let { getFirebaseLinkType(it) }
    }

    /**
     * Reports that a user has opened an invite url.
     */
    suspend fun reportInviteUrlOpened(communityId: String, data: PendingDynamicLinkData) {
        // A missing link is reported and stored as the literal "link_null". The timestamp is the
        // click time Firebase recorded, not the time of this call.
        val uri = data.link
        val inviteUrl = uri?.toString() ?: "link_null"
        val linkTime = data.clickTimestamp

        val event = CommunityAnalyticsURLEvent(
            type = "invite_url_opened",
            payload = CommunityAnalyticsURLPayload(
                communityID = communityId,
                url = inviteUrl,
                timestamp = linkTime
            )
        )
        // The preference writes run after the analytics call returns, and they run whatever
        // ResultApi value it produced, since that value is not checked.
        supertextServiceApi.sendCommunityAnalytics(event)
        // Store the opened invite url
        appSp.putString("joined_link", inviteUrl)
        // Store the id of the opened community
        appSp.putString("joined_link_community_id", communityId)

        Logcat.d("FB_LINK: reportChatOpenByLink ${data.link}")
    }

    suspend fun reportInviteUrlCreated(communityId: String, inviteUrl: String) {
        // No link was clicked here, so the payload carries the current time.
        val event =
            CommunityAnalyticsURLEvent(
                type = "invite_url_created",
                payload = CommunityAnalyticsURLPayload(
                    communityID = communityId,
                    url = inviteUrl,
                    timestamp = System.currentTimeMillis(),
                )
            )
        supertextServiceApi.sendCommunityAnalytics(event)
        // Besides the server event, creation is also logged as a local stats event, which the
        // opened path does not do.
        statsModule.logEvent("community_share_link_created", null)

        Logcat.d("FB_LINK: reportLinkShared $inviteUrl ($inviteUrl})")
    }
}
