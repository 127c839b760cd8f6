/*
 * Receives Firebase Cloud Messaging pushes for a logged-in user, works out what kind of event each
 * one is, and hands it to the right handler on a coroutine. The kind comes from the payload_type
 * field, or from older keys when that field is missing. Most typed pushes carry a JSON string
 * under module_payload, which the synchronisation module's Gson parses into an event object. That
 * event is then passed to a matching sync method, shown as a localized notification, or both. Each
 * push that passes the login check also starts a separate coroutine that shows past reminders. New
 * FCM tokens reach the token provider only while a user is logged in.
 */
package se.elvivel.android.communication.notifications.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import se.mitarix.utils.AppSP
import se.elvivel.android.BuildValues
import se.elvivel.android.R
import se.elvivel.android.communication.modelws.WsActionComment
import se.elvivel.android.communication.modelws.WsActionDeletedCommunity
import se.elvivel.android.communication.modelws.WsActionStoryReactionAdded
import se.elvivel.android.communication.notifications.PushNotificationData
import se.elvivel.android.communication.notifications.PushNotificationType
import se.elvivel.android.communication.notifications.SupertextNotificationID
import se.elvivel.android.domain.api.AdminAddedPush
import se.elvivel.android.domain.api.AdminChangedPush
import se.elvivel.android.domain.api.AdminRemovedPush
import se.elvivel.android.domain.api.CertificatesWrapApi
import se.elvivel.android.domain.api.DeleteStoryApi
import se.elvivel.android.domain.api.PushChannelMemberAdded
import se.elvivel.android.domain.api.PushChannelMemberRemove
import se.elvivel.android.domain.api.PushChannelMemberUpdate
import se.elvivel.android.domain.api.StoryWrapperApi
import se.elvivel.android.domain.api.competition.CompetitionStageFinished
import se.elvivel.android.domain.api.competition.CompetitionStageFinishedVoters
import se.elvivel.android.domain.api.competition.CompetitionSubmissionAdded
import se.elvivel.android.domain.api.competition.CompetitionSubmissionVoted
import se.elvivel.android.domain.api.competition.channelAdminAdded
import se.elvivel.android.domain.api.competition.channelAdminRemoved
import se.elvivel.android.domain.api.competition.channelAdminChanged
import se.elvivel.android.domain.api.competition.communityAdminChanged
import se.elvivel.android.domain.api.competition.communityAdminRemoved
import se.elvivel.android.domain.api.competition.addSubmissionVote
import se.elvivel.android.domain.api.competition.competitionSubmissionAdded
import se.elvivel.android.domain.api.competition.competitionStageFinished
import se.elvivel.android.domain.api.competition.competitionCertificateCreated
import se.elvivel.android.domain.chat.ChatID
import com.onesignal.FCMBroadcastReceiver
import se.elvivel.android.marketing.MarketingRepository
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.reminder.RemindersModule
import se.elvivel.android.util.Logcat
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * The service is its own CoroutineScope, so the plain launch calls in both overrides attach to the
 * coroutineContext declared below rather than to any outside scope.
 */
class FCMService : FirebaseMessagingService(), CoroutineScope {

    /**
     * Every launch below is a child of this single Job and runs on IO unless a dispatcher is
     * given. Because it is a SupervisorJob with a handler, an exception escaping one child is logged
     * and does not cancel the scope or its other running children.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob() +
        CoroutineExceptionHandler { _, e -> Logcat.d("[FCM] push handling failed: $e") }
    /**
     * Each injected dependency is a Koin lazy delegate. It is resolved from the global Koin
     * context the first time it is read, so Koin must be started before any push or token callback
     * touches these fields.
     */
    private val currentUser by inject<CurrentUser>(CurrentUser::class.java)
    private val fcmTokenProvider by inject<FcmTokenProvider>(FcmTokenProvider::class.java)
    private val appSettings: AppSP by inject<AppSP>(AppSP::class.java)

    /**
     * This is the hub for almost every branch. Besides its sync methods, the code reads its gson,
     * context, currentUser and notificationModule members to parse payloads, load strings and post
     * notifications.
     */
    private val notificationSynchronisationModule: NotificationSynchronisationModule by inject<NotificationSynchronisationModule>(NotificationSynchronisationModule::class.java)
    /**
     * Its showPastReminders is launched once per push that passes the login check, whatever the
     * push type.
     */
    private val remindersModule: RemindersModule by inject<RemindersModule>(RemindersModule::class.java)
    /**
     * Used only by the MARKETING_FCM branch, which gives it the whole RemoteMessage together with
     * a callback that decides whether the notification is shown.
     */
    private val marketingRepository: MarketingRepository by inject<MarketingRepository>(MarketingRepository::class.java)

    /**
     * The type is chosen synchronously on the calling thread. Only the handling after that runs in
     * coroutines, so this method returns before any handler finishes.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The whole data map is written to the debug log before the login check, so pushes that
        // are dropped later still show up here.
        Logcat.d("[FCM] onMessageReceived FCMPushNotificationReceived ${remoteMessage.data}")
        // This and data on the later line are the same remoteMessage.data map. The branches use
        // payload, while type detection uses data.
        val payload = remoteMessage.data
        val buildName = BuildValues.buildName
        // With no logged-in user the push is ignored completely: no type detection, no handler and
        // no reminders.
        if (!currentUser.isLogin())
            return

        val data = remoteMessage.data
        // The payload_type value is compared with each constant's eventName, and find keeps the
        // first match. For example, payload_type "foo" with no constant whose eventName is "foo"
        // resolves to UNKNOWN.
        var type = data.getOrDefault("payload_type", null)?.let { payloadType ->
            PushNotificationType.values().find { it.eventName == payloadType }
        } ?: PushNotificationType.UNKNOWN

        // The legacy checks run only when the payload_type key is missing or null. A present but
        // unrecognised payload_type stays UNKNOWN and is not reinterpreted from the other keys.
        if (data.getOrDefault("payload_type", null) == null) {
            // No payload_type: detect the type from the legacy fields
            val conversationID = data.getOrDefault("conversation_id", null)
            // The legacy keys are tested in a fixed order: message equal to "ping" first, then
            // conversation_id, then custom, then marketing. A push carrying both conversation_id
            // and custom is therefore treated as a chat message, not as OneSignal.
            val fallbackMessage = data.getOrDefault("message", null)
            val customData = data.getOrDefault("custom", null)
            val marketingData = data.getOrDefault("marketing", null)

            // Only the exact value "ping" matches. Any other message value falls through to the
            // next checks.
            if (fallbackMessage == "ping") {
                type = PushNotificationType.PING
            } else if (conversationID != null) {
                // conversation_id is converted with toLong, so it must be a decimal number string.
                // If the resulting ChatID is not valid, the type stays UNKNOWN, so the UNKNOWN
                // branch later reports the same push a second time.
                if (ChatID(conversationID.toLong()).isValid) {
                    type = PushNotificationType.MESSAGE
                } else {
                    ExceptionReporter.recordException(
                        data.toString(),
                        RuntimeException("Invalid ChatID from push notification: $data")
                    )
                }
            } else if (customData != null) {
                // Any non-null custom value is enough to route the push to OneSignal. Its content
                // is not checked here.
                type = PushNotificationType.ONE_SIGNAL
            } else if (marketingData != null) {
                // If none of the four legacy keys match, type keeps its UNKNOWN value from the
                // earlier step.
                type = PushNotificationType.MARKETING_FCM
            }
        }

        // The when covers every PushNotificationType, so adding a constant to the enum requires a
        // branch here.
        // The handlers suspend, so the branches run in one coroutine of this service.
        launch {
            when (type) {
                // Builds notification data from the raw map and the current user, then hands it to
                // newMessagePush. The comment branch further down ends in the same call.
                PushNotificationType.MESSAGE -> {
                    PushNotificationData.Builder(payload, currentUser).build().let { pushData ->
                        notificationSynchronisationModule.newMessagePush(
                            pushData
                        )
                    }
                }
                // Nothing happens in this branch, but the reminders coroutine launched after the
                // when still runs for a ping.
                PushNotificationType.PING -> {
                }
                // The raw map is passed on unparsed, as in the two reaction branches that follow.
                PushNotificationType.MESSAGE_DELETED -> {
                    notificationSynchronisationModule.newDeleteMessage(payload)
                }
                PushNotificationType.CHANNEL_POST_REACTION -> {
                    notificationSynchronisationModule.newChannelReaction(payload)
                }
                PushNotificationType.REACTION -> {
                    notificationSynchronisationModule.newReaction(payload)
                }
                PushNotificationType.COMMUNITY_DELETED -> {
                    // module_payload holds a JSON string that Gson maps onto the event class named
                    // in each branch. Every later branch except ONE_SIGNAL, MARKETING_FCM and
                    // UNKNOWN reads this same key.
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, WsActionDeletedCommunity.WsCommunityDeleted::class.java)
                    // The community name is put into the localized string. The generic
                    // notification is posted under UNREAD_SUMMARY_ID before the deletion is passed
                    // to the sync module.
                    val bodyText = notificationSynchronisationModule.context.getString(R.string.notification_community_deleted, event.communityName)
                    notificationSynchronisationModule.notificationModule.showGenericNotification(SupertextNotificationID.UNREAD_SUMMARY_ID, bodyText)
                    notificationSynchronisationModule.newDeletedCommunity(event)
                }
                // In the three community admin branches, the notification title is the community
                // name, and the notification opens on the community id. The notification is posted
                // before the sync call.
                PushNotificationType.COMMUNITY_ADMIN_ADDED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, AdminAddedPush::class.java)
                    val title = event.communityName
                    // If member or its userName is null, an empty string is put into the message
                    // instead.
                    val notificationBody = notificationSynchronisationModule.context.getString(R.string.comm_new_admin_notification, event.member?.userName ?: "", event.communityName)
                    val communityId = event.communityId
                    notificationSynchronisationModule.notificationModule.showCommunityNotification(title, notificationBody, communityId)
                    notificationSynchronisationModule.newCommunityAdminAdded(event)
                }
                PushNotificationType.COMMUNITY_ADMIN_CHANGED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, AdminChangedPush::class.java)
                    val title = event.communityName
                    // The name in the message is the member who made the change (changedBy), not
                    // the member who was changed.
                    val notificationBody = notificationSynchronisationModule.context.getString(R.string.comm_new_role_notification, event.changedBy?.userName ?: "", event.communityName)
                    val communityId = event.communityId
                    notificationSynchronisationModule.notificationModule.showCommunityNotification(title, notificationBody, communityId)
                    notificationSynchronisationModule.communityAdminChanged(event)
                }
                PushNotificationType.COMMUNITY_ADMIN_REMOVED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, AdminRemovedPush::class.java)
                    val title = event.communityName
                    // As in the added and changed cases, a missing removedBy name becomes an empty
                    // string.
                    val notificationBody = notificationSynchronisationModule.context.getString(R.string.comm_remove_admin_notification, event.removedBy?.userName ?: "", event.communityName)
                    val communityId = event.communityId
                    notificationSynchronisationModule.notificationModule.showCommunityNotification(title, notificationBody, communityId)
                    notificationSynchronisationModule.communityAdminRemoved(event)
                }
                // The channel branches mirror the community ones. They use the channel name as
                // title and the channel id for the notification, and reuse the same three
                // community string resources.
                PushNotificationType.CHANNEL_ADMIN_ADDED -> {
                    val wsSocket = payload["module_payload"]
                    val event =
                        notificationSynchronisationModule.gson.fromJson(wsSocket, PushChannelMemberAdded::class.java)
                    val title = event.channelName
                    val notificationBody =
                        notificationSynchronisationModule.context.getString(R.string.comm_new_admin_notification, event.addedByMember?.userName ?: "", event.channelName)
                    val channelId = event.channelId
                    notificationSynchronisationModule.notificationModule.showChannelNotification(title, notificationBody, channelId)
                    notificationSynchronisationModule.channelAdminAdded(event)
                }
                PushNotificationType.CHANNEL_ADMIN_REMOVED -> {
                    val wsSocket = payload["module_payload"]
                    val event =
                        notificationSynchronisationModule.gson.fromJson(wsSocket, PushChannelMemberRemove::class.java)
                    val title = event.channelName
                    val notificationBody =
                        notificationSynchronisationModule.context.getString(R.string.comm_remove_admin_notification, event.removedByMember?.userName ?: "", event.channelName)
                    val channelId = event.channelId
                    notificationSynchronisationModule.notificationModule.showChannelNotification(title, notificationBody, channelId)
                    notificationSynchronisationModule.channelAdminRemoved(event)
                }
                PushNotificationType.CHANNEL_ADMIN_UPDATED -> {
                    val wsSocket = payload["module_payload"]
                    val event =
                        notificationSynchronisationModule.gson.fromJson(wsSocket, PushChannelMemberUpdate::class.java)
                    val title = event.channelName
                    val notificationBody =
                        notificationSynchronisationModule.context.getString(R.string.comm_new_role_notification, event.updatedByMember?.userName ?: "", event.channelName)
                    val channelId = event.channelId
                    notificationSynchronisationModule.notificationModule.showChannelNotification(title, notificationBody, channelId)
                    notificationSynchronisationModule.channelAdminChanged(event)
                }
                // A channel post comment goes through the chat message path instead of a channel
                // notification. The parsed comment and the localized "comments" title are passed
                // into the builder along with the raw map.
                PushNotificationType.CHANNEL_POST_COMMENT_ADDED -> {
                    val wsSocket = payload["module_payload"]
                    val event =
                        notificationSynchronisationModule.gson.fromJson(wsSocket, WsActionComment.CommentWs::class.java)

                    val commentsTitle = notificationSynchronisationModule.context.getString(R.string.comments)
                    // This uses the sync module's currentUser, while the MESSAGE branch passes
                    // this service's own injected currentUser.
                    PushNotificationData.Builder(payload, event, notificationSynchronisationModule.currentUser, commentsTitle).build().let { pushData ->
                        notificationSynchronisationModule.newMessagePush(
                            pushData
                        )
                    }
                }
                // The vote is recorded through the sync module first, and only then is the
                // competition alert shown. A null event name becomes an empty string in the text.
                PushNotificationType.COMPETITION_SUBMISSION_VOTED -> {
                    val wsSocket = payload["module_payload"]
                    val event =
                        notificationSynchronisationModule.gson.fromJson(wsSocket, CompetitionSubmissionVoted::class.java)

                    notificationSynchronisationModule.addSubmissionVote(event)
                    kotlin.run {
                        val context = notificationSynchronisationModule.context
                        val title = context.getString(R.string.competition)
                        val text =
                            context.getString(R.string.comp_push_submission_vote, event.name ?: "")
                        val chatId = event.chatId
                        val channelId = event.channelId
                        // Every competition alert is tied to the event's chatId and channelId,
                        // with the shared "competition" title.
                        notificationSynchronisationModule.notificationModule.showCompetitionAlert(
                            chatId,
                            title,
                            text,
                            channelId
                        )
                    }
                }
                // This branch only shows an alert. It calls no sync method for the event.
                PushNotificationType.COMPETITION_STAGE_FINISHED_VOTERS -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(
                        wsSocket,
                        CompetitionStageFinishedVoters::class.java
                    )

                    val text: String
                    val context = notificationSynchronisationModule.context
                    // Three texts are possible. If passed is true and activeStage is above 1, the
                    // next-phase string is used: with activeStage 2 its arguments are name, 2 and
                    // 3. If passed is true and activeStage is 1 or less, the finalist string is
                    // used: with activeStage 1 its arguments are name, 1, 2, name and 2. Otherwise
                    // the not-selected string gets name, activeStage and name. A null name becomes
                    // "?".
                    if (event.passed) {
                        text = if (event.activeStage > 1) {
                            context.getString(
                                R.string.comp_push_was_selected_to_next_phase,
                                event.name ?: "?",
                                event.activeStage,
                                event.activeStage + 1
                            )
                        } else {
                            context.getString(
                                R.string.comp_push_was_selected_to_finalist,
                                event.name ?: "?",
                                event.activeStage,
                                event.activeStage + 1,
                                event.name ?: "?",
                                event.activeStage + 1
                            )
                        }
                    } else {
                        text = context.getString(
                            R.string.comp_push_was_not_selected_to_finalist,
                            event.name ?: "?",
                            event.activeStage,
                            event.name ?: "?"
                        )
                    }
                    kotlin.run {
                        val title = context.getString(R.string.competition)
                        val chatId = event.chatId
                        val channelId = event.channelId
                        notificationSynchronisationModule.notificationModule.showCompetitionAlert(
                            chatId,
                            title,
                            text,
                            channelId
                        )
                    }
                }
                // The sync call runs first. The alert text is fixed and does not include any event
                // fields.
                PushNotificationType.COMPETITION_SUBMISSION_ADDED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(
                        wsSocket,
                        CompetitionSubmissionAdded::class.java
                    )

                    notificationSynchronisationModule.competitionSubmissionAdded(event)
                    kotlin.run {
                        val context = notificationSynchronisationModule.context
                        val title = context.getString(R.string.competition)
                        val text = context.getString(R.string.push_submission_added)
                        val chatId = event.chatId
                        val channelId = event.channelId
                        notificationSynchronisationModule.notificationModule.showCompetitionAlert(
                            chatId,
                            title,
                            text,
                            channelId
                        )
                    }
                }
                PushNotificationType.COMPETITION_STAGE_FINISHED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(
                        wsSocket,
                        CompetitionStageFinished::class.java
                    )

                    // If passed is true, the text uses only finishedStage. If it is false, it uses
                    // the competition's name followed by finishedStage.
                    notificationSynchronisationModule.competitionStageFinished(event)
                    kotlin.run {
                        val context = notificationSynchronisationModule.context
                        val text = if (event.passed) {
                            context.getString(R.string.comp_push_was_selected_to_winner, event.finishedStage)
                        } else {
                            context.getString(R.string.comp_push_was_not_selected_to_winner, event.competitionApi.name, event.finishedStage)
                        }
                        val title = context.getString(R.string.competition)
                        val chatId = event.chatId
                        val channelId = event.channelId
                        notificationSynchronisationModule.notificationModule.showCompetitionAlert(
                            chatId,
                            title,
                            text,
                            channelId
                        )
                    }
                }
                // The JSON is a wrapper, and only its certificateApi part is kept. That part feeds
                // both the sync call and the notification, which opens on the certificate id.
                PushNotificationType.COMPETITION_CERTIFICATE_CREATED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(
                        wsSocket,
                        CertificatesWrapApi::class.java
                    ).certificateApi

                    notificationSynchronisationModule.competitionCertificateCreated(event)
                    kotlin.run {
                        val certID = event.certificateID
                        val bodyText = notificationSynchronisationModule.context.getString(R.string.certificate_created_notification_text, event.competitionName)
                        notificationSynchronisationModule.notificationModule.showCertificateCreatedNotification(bodyText, certID)
                    }
                }
                // The story is unwrapped from its wrapper. After the sync call, a notification is
                // shown with the author's name in the text, keyed by the story id and the author's
                // id.
                PushNotificationType.STORY_ADDED_TO_FEED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, StoryWrapperApi::class.java).storyApi

                    notificationSynchronisationModule.storyAddedToFeed(event)
                    kotlin.run {
                        val bodyText = notificationSynchronisationModule.context.getString(R.string.notification_added_story_to_feed_text, event.author.name)
                        val context = notificationSynchronisationModule.context
                        val title = context.getString(R.string.new_story)
                        val storyId = event.id
                        val userId = event.author.id
                        notificationSynchronisationModule.notificationModule.showStoryNotification(storyId, userId, title, bodyText)
                    }
                }
                // Removal from the feed is synced only. No notification is shown.
                PushNotificationType.STORY_REMOVED_FROM_FEED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, DeleteStoryApi::class.java)

                    notificationSynchronisationModule.removedFromFeed(event)
                }
                PushNotificationType.STORY_REACTION_ADDED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, WsActionStoryReactionAdded.StoryReactionAdded::class.java)

                    notificationSynchronisationModule.storyReactionAdded(event)
                    kotlin.run {
                        // If the reacting user or their name is missing, an empty string goes into
                        // the text. The notification is keyed by the event's storyId and userId.
                        val bodyText = notificationSynchronisationModule.context.getString(R.string.notification_story_reaction_added_text, event?.user?.name ?: "")
                        val context = notificationSynchronisationModule.context
                        val title = context.getString(R.string.new_reaction)
                        val storyId = event.storyId
                        val userId = event.userId
                        notificationSynchronisationModule.notificationModule.showStoryNotification(storyId, userId, title, bodyText)
                    }
                }
                // The archive is always synced, but a statistics notification appears only when
                // statsSummary is present.
                PushNotificationType.STORY_ARCHIVED -> {
                    val wsSocket = payload["module_payload"]
                    val event = notificationSynchronisationModule.gson.fromJson(wsSocket, StoryWrapperApi::class.java).storyApi

                    notificationSynchronisationModule.storyArchived(event)
                    kotlin.run {
                        event.statsSummary?.let { stats ->
                            val isAnyReactions = stats.reactions.isNotEmpty()
                            val bodyText = if (isAnyReactions) {
                                notificationSynchronisationModule.context.getString(R.string.notification_story_archived_text, stats.viewsCount, stats.reactions.sumBy { it.count })
                            } else {
                                notificationSynchronisationModule.context.getString(R.string.notification_story_archived_text_without_reactions, stats.viewsCount)
                            }
                            val context = notificationSynchronisationModule.context
                            val title = context.getString(R.string.story_statistic)

                            val storyId = event.id
                            val userId = event.author.id
                            notificationSynchronisationModule.notificationModule.showStoryNotification(storyId, userId, title, bodyText)
                        }
                    }
                }
                // ONE_SIGNAL pushes go to OneSignal's own FCM receiver, which hands them to the
                // manifest's NotificationServiceExtension.
                PushNotificationType.ONE_SIGNAL -> {
                    // The RemoteMessage is turned back into an intent with the standard FCM
                    // receive action. A new receiver instance is called directly with this service
                    // as its context, on this coroutine's IO thread.
                    FCMBroadcastReceiver().onReceive(this@FCMService, remoteMessage.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"))
                }
                PushNotificationType.MARKETING_FCM -> {
                    // This runs as a child coroutine of the dispatch coroutine, but on the Default
                    // dispatcher. The repository calls back with a show flag and a payload, and
                    // only show = true posts the marketing notification.
                    launch(Dispatchers.Default) {
                        marketingRepository.onMarketingMessageReceived(remoteMessage) { show, marketingPayload ->
                            Logcat.d("[Marketing][MarketingFCM] showNotification $show")
                            if (show) {
                                notificationSynchronisationModule.notificationModule.showMarketingMessage(marketingPayload)
                            } else {
                                Logcat.d("[Marketing][MarketingFCM] Not show notification")
                            }
                        }
                    }
                }
                // This covers both an unmatched payload_type and a legacy push whose keys did not
                // match any known shape. The full map is reported with the exception.
                PushNotificationType.UNKNOWN -> {
                    ExceptionReporter.recordException(payload.toString(), RuntimeException("[FCM] Unknown FCM push!! $payload"))
                }
            }
        }
        // This is launched as a sibling of the dispatch coroutine, so reminders may be shown
        // before, during or after the push is handled.
        launch { remindersModule.showPastReminders() }
    }

    /**
     * Login is checked inside the coroutine, so when no user is logged in the new token is dropped
     * here.
     */
    override fun onNewToken(token: String) {
        launch {
            if (currentUser.isLogin()) {
                // The registration-success flag is cleared before the new token is passed to
                // updateFcmToken, so the false value is already set while the update runs.
                fcmTokenProvider.setRegistrationSuccess(false)
                fcmTokenProvider.updateFcmToken(token)
            }
        }
    }
}
