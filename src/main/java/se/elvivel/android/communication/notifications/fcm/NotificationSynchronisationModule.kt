/*
 * Turns push payloads into local data and user-visible notifications: message pushes are debounced
 * per chat, the conversation is downloaded or saved, and then shortcuts, the notification and the
 * reminder and delivery-report jobs follow. Each push type (reactions, deletions, community and
 * story events) is handed to its own helper object or to a repository call. A message push can end
 * in one of two ways: onNewNotification when the unread status is obtained, or
 * showFallbackNotification, a generic notification, when the sync or download fails. The module is
 * its own IO coroutine scope, which keeps the per-chat debounce collectors running.
 */
package se.elvivel.android.communication.notifications.fcm

import org.json.JSONObject
import se.elvivel.android.communication.modelws.WsActionDeleteMessage
import se.elvivel.android.communication.modelws.WsActionDeletedCommunity
import se.elvivel.android.communication.modelws.WsActionId
import se.elvivel.android.communication.modelws.WsActionStoryReactionAdded
import se.elvivel.android.domain.api.AdminAddedPush
import se.elvivel.android.domain.api.DeleteStoryApi
import se.elvivel.android.domain.api.StoryApi
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import se.elvivel.android.R
import se.elvivel.android.app.AppStatus
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.SyncBasicData
import se.elvivel.android.communication.model.ApiMessagesListResult
import se.elvivel.android.communication.notifications.PushNotificationData
import se.elvivel.android.communication.notifications.SupertextNotificationID
import se.elvivel.android.communication.notifications.data.UnreadStatus
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.android.util.Logcat
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import kotlin.coroutines.CoroutineContext

/**
 * Handles the data received by push: syncs the related messages and shows the notifications.
 */
class NotificationSynchronisationModule(
        val context: Application,
        val repository: Repository,
        val dlrModule: DLRModule,
        private val messagesModule: MessagesModule,
        val appStatus: AppStatus,
        private val syncBasicData: SyncBasicData,
        val notificationModule: NotificationModule,
        val reactionsRepository: ReactionsRepository,
        private val messageRepository: MessageRepository,
        val communityRepository: CommunityRepository,
        val channelsRepository: ChannelsRepository,
        private val databaseSaverRepository: DatabaseSaverRepository,
        val competitionRepository: CompetitionRepository,
        private val statsModule: StatsModule,
        val featureGate: FeatureGate,
        private val shortcutManager: AppShortcutManager,
        val gson: Gson,
        val currentUser: CurrentUser,
        val certificatesRepository: CertificatesRepository,
        val storiesRepository: StoriesRepository,
) : CoroutineScope {

    /**
     * Collectors started by requestChat are launched in this scope, so they run on the IO
     * dispatcher for as long as this Job is not cancelled.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()
    /**
     * Keyed by the raw chat id value and filled lazily by requestChat, so each chat gets its own
     * debounce and pushes for different chats never delay each other.
     */
    private val chatFlows = HashMap<Long, MutableSharedFlow<PushNotificationData>>()

    /**
     * The work is delegated to a one-shot helper object that is built with this module and the
     * data and then invoked, so the helper can reach the repositories through the module.
     */
    suspend fun newMessagePush(data: PushNotificationData) = NotificationSynchronisationModuleNewMessagePush(this, data)()

    suspend fun newReaction(remoteMessageData: Map<String, String>) = NotificationSynchronisationModuleNewReaction(this, remoteMessageData)()

    /**
     * A channel post reaction carries the same reaction payload as a chat reaction.
     */
    suspend fun newChannelReaction(remoteMessageData: Map<String, String>) = newReaction(remoteMessageData)

    /**
     * Removes the messages a messages_deleted push names, as the websocket action does.
     */
    suspend fun newDeleteMessage(remoteMessageData: Map<String, String>) {
        // A push without module_payload is ignored; a payload that is not valid JSON makes
        // JSONObject throw JSONException.
        val json = JSONObject(remoteMessageData["module_payload"] ?: return)
        val action = WsActionDeleteMessage(WsActionId.fromJson(json), json)
        // The rows are deleted before the chat's last message is recomputed from the database, so
        // the preview falls back to the newest message that remains.
        messageRepository.deleteLocalMessagesByIds(action.deletedMessageIds)
        messageRepository.updateChatLastMessageFromDb(action.chatId)
    }

    suspend fun newDeletedCommunity(event: WsActionDeletedCommunity.WsCommunityDeleted) {
        communityRepository.deleteCommunityFromDb(event.communityId)
    }

    suspend fun newCommunityAdminAdded(event: AdminAddedPush) {
        communityRepository.saveCommunityMembers(event.communityId, event.member)
    }

    suspend fun storyAddedToFeed(story: StoryApi) = NotificationSynchronisationModuleStoryAddedToFeed(this, story)()

    suspend fun removedFromFeed(deleteStoryApi: DeleteStoryApi) = NotificationSynchronisationModuleRemovedFromFeed(this, deleteStoryApi)()

    suspend fun storyReactionAdded(reaction: WsActionStoryReactionAdded.StoryReactionAdded) =
        NotificationSynchronisationModuleStoryReactionAdded(this, reaction)()

    suspend fun storyArchived(story: StoryApi) = NotificationSynchronisationModuleStoryArchived(this, story)()

    /**
     * Processes the data received from a push, syncing the basic data first when needed.
     */
    suspend fun processMessageDataFromPush(data: PushNotificationData) {
        // The flag defaults to true, so when it has never been written the basic data of the
        // logged user is synced before anything is downloaded.
        val DB_NEED_REFETCH_KEY = "db_need_refetch"
        val shouldSyncProfile = PreferenceManager.getDefaultSharedPreferences(repository.context)
            .getBoolean(DB_NEED_REFETCH_KEY, true)
        if (!shouldSyncProfile) {
            // You already logged, no need to sync Profile
            downloadConversationAndShowNotification(data)
            return
        }

        // Only a Success result leads to the download; any other result goes to the fallback
        // notification instead.
        val result = syncBasicData.syncBasicDataLoggedUser()
        if (result is ResultApi.Success) {
            downloadConversationAndShowNotification(data)
        } else {
            // Reached even while the app is active, because the fallback only checks
            // data.silent.
            showFallbackNotification(data)
        }

    }

    suspend fun requestChat(data: PushNotificationData) {
        // One debounced flow per chat
        val chatIdLong = data.chatId.value
        // The flow and its collector are created only for the first push of a chat id; later
        // pushes for that chat reuse them.
        if(!chatFlows.containsKey(chatIdLong)){
            // The replay of 1 keeps the emit just below from being lost if the collector launched
            // here has not subscribed yet.
            val sharedFlow = MutableSharedFlow<PushNotificationData>(replay = 1)
            chatFlows[chatIdLong] = sharedFlow
            // Pushes for the same chat that arrive less than 1000 ms apart collapse into one, and
            // only the last requests the chat (downloads it and notifies). For example, pushes at
            // 0, 400 and 900 ms lead to one download, about 1900 ms in.
            val requestChat = NotificationSynchronisationModuleRequestChat(this)
            sharedFlow
                .debounce(1000L)
                .onEach { requestChat(it) }
                .launchIn(this)
        }
        // Emitting only hands the data to the debounced collector; the download happens later, in
        // the collector, and not in this call.
        chatFlows[chatIdLong]?.emit(data)

        val notificationManagerCompat =
            NotificationManagerCompat.from(context)
        if (notificationManagerCompat.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannels = notificationManagerCompat.notificationChannels
                // Any single channel with importance NONE counts as notifications being disabled,
                // even when the other channels are on, and the received event is then not logged.
                val disabledChannel = notificationChannels.firstOrNull { it.importance == NotificationManager.IMPORTANCE_NONE }
                if (disabledChannel != null) {
                    statsModule.logEvent("notifications_disabled", null)
                    return
                }
            }
            // hasText is tested before hasCommunityId, so a push carrying both is logged as
            // "comment". downloadConversationAndShowNotification tests these two the other way
            // round.
            val type = if (data.hasText) {
                "comment"
            } else if (data.hasCommunityId) {
                "channel"
            } else {
                "message"
            }
            val map = mapOf("type" to type)
            statsModule.logEvent("notifications_received", map)
        } else {
            statsModule.logEvent("notifications_disabled", null)
        }
    }

    /**
     * Unlike downloadConversationAndShowNotification, this saves the message carried inside the
     * push instead of downloading the conversation, so no network sync is needed before the
     * notification.
     */
    suspend fun saveMessageAndShowNotification(data: PushNotificationData) {
        // Delivery is reported before the visible-chat check, so a message for the open chat is
        // still reported as delivered.
        dlrModule.reportMessageAsDelivered(data)

        if (appStatus.isSameChat(data.chatId)) {
            // Don't show notification of current visible chat
            return
        }

        // A push counts as silent when it is marked silent or when the app is active; silent here
        // only suppresses the notification, not the saving of data.
        val isSilent = data.silent || appStatus.isActive
        val mentions = data.mentions
        // Mentioned users are stored before the message, so they are already in the database when
        // the message is saved.
        if (mentions != null) {
            communityRepository.saveParticipantsAndUsers(mentions, data.chatId.value)
        }

        val fullMessage = data.fullMessage
        databaseSaverRepository.saveMessagesFromServerResponse(ListMessages.fromMessage(fullMessage!!))
        messageRepository.updateChatLastMessage(fullMessage, -1, false)
        val unreadStatus = repository.getUnreadStatusChat(data.chatId.value)
        onNewNotification(unreadStatus, isSilent)
    }


    /**
     * Reads the newest message of a downloaded list and stores it as the chat's last message; an
     * empty list changes nothing.
     */
    suspend fun saveLastMessage(result: ApiMessagesListResult) {
        val listMessages: ListMessages = result.apiListMessages

        // Update the LastMessage of the conversation with the newest message
        val lastMessage =
            if (listMessages.messages.isEmpty()) {
                null
            } else {
                // This relies on sortByTime ordering listMessages.messages so that the newest ends
                // up last. For example, times 5, 2 and 9 become 2, 5, 9, and the message at 9 is
                // taken.
                listMessages.sortByTime()
                listMessages.messages[listMessages.messages.size - 1]
            }

        if (lastMessage != null) {
            messageRepository.updateChatLastMessage(lastMessage, -1, false)
        }
    }

    /**
     * Downloads the conversation of the push (channel messages, comments or chat) and shows
     * the notification on the main thread.
     */
    private suspend fun downloadConversationAndShowNotification(data: PushNotificationData) {
        dlrModule.reportMessageAsDelivered(data)

        if (appStatus.isSameChat(data.chatId)) {
            // Don't show notification of current visible chat
            return
        }

        val isSilent = data.silent || appStatus.isActive


        val dataObservable: ResultApi<ApiMessagesListResult>
        val conversationObservable: ResultApi<UnreadStatus>
        val chatId = data.chatId

        // With an invalid id, a non-silent push goes to showFallbackNotification, which in turn
        // records the invalid ChatID exception instead of displaying anything.
        if (!ChatID.isValidId(chatId)) {
            // Invalid chatId value
            if (!isSilent) {
                showFallbackNotification(data)
            }
            return
        }
        // If the notification is of a channel or comments (update and download this one)
        if (data.hasCommunityId) {
            // Notification is of a community in the app
            val channelData: Message.ChannelData =
                Message.ChannelData(data.conversationStid!!, null)
            dataObservable = communityRepository.getChannelMessages(channelData)

            // For both channel cases the downloaded list is turned into the chat's unread status
            // after its newest message is stored, so both yield the same type as the chat case.
            conversationObservable = dataObservable.map {
                saveLastMessage(it)
                repository.getUnreadStatusChat(data.chatId.value)
            }

        } else if (data.hasText) {
            // Comments of a channel message
            val channelData: Message.ChannelData =
                Message.ChannelData(data.conversationStid!!, data.text)
            dataObservable = communityRepository.getChannelComments(channelData, null)

            conversationObservable = dataObservable.map {
                saveLastMessage(it)
                repository.getUnreadStatusChat(data.chatId.value)
            }
        } else {
            // Notification is a message from the group
            val obs: ResultApi<UnreadStatus> = repository.syncChatAndLastMessagesAndGetUnreadStatus(chatId)
            conversationObservable = obs

        }

        // The notification is shown from the main dispatcher, while the downloads above run on the
        // calling dispatcher.
        withContext(Dispatchers.Main) {
            if (conversationObservable is ResultApi.Success) {
                onNewNotification(conversationObservable.data, isSilent)
            } else if (!isSilent) {
                showFallbackNotification(data)
            }
        }
    }

    /**
     * onNewNotification, updates the chat shortcuts, shows the message notification unless silent
     * and schedules the sync jobs.
     */
    suspend fun onNewNotification(unreadStatus: UnreadStatus, isSilent: Boolean) {
        // Update the Chats list shorcuts
        for (chatId in unreadStatus.messagesByChat.keys) {
            shortcutManager.updateShortcutForChat(chatId)
        }

        if (!isSilent) {
            val isUnlocked = false
            notificationModule.displayMessageNotification(unreadStatus, isUnlocked)
        }

        // Both jobs are scheduled even for silent pushes, so reminders and delivery reports follow
        // every processed push.
        messagesModule.syncWorkerUtil.scheduleNotificationsReminderJob();

        messagesModule.syncWorkerUtil.scheduleDlrReportJob();
    }

    /**
     * showFallbackNotification, shows a generic notification when the push data can't be used.
     */
    private suspend fun showFallbackNotification(data: PushNotificationData) {
        // This check runs before anything else, so a silent push neither shows a notification nor
        // reports delivery here.
        if (data.silent) {
            // Do not show default message for silent notifications
            return
        }
        Logcat.e("Fallback notification")

        val chatId = data.chatId

        if (ChatID.isValidId(chatId)) {
            val chat = repository.getChat(chatId)

            // Create a Group Notification by default
            val summaryNotifId = SupertextNotificationID.GROUP_SUMMARY_ID
            val builder =
                notificationModule.createMessageBuilder(notificationModule.context, summaryNotifId, false)

            if (chat != null) {
                // From Android O the sound comes from the chat's notification channel; below O
                // there are no channels, so the chat's sound is set on the builder directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId =
                        notificationModule.getChannelProvider().getChannelForChatId(chat.id, chat.displayName).channelId
                    builder.setChannelId(channelId)
                } else {
                    val conversationSound = notificationModule.soundManager.getNotificationUri(chat.id)
                    builder.setSound(conversationSound)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The chat is not in the database here, so a generic messages channel is created
                // under the summary id. Below O with an unknown chat, neither a channel nor a
                // sound is set.
                val channelProvider = notificationModule.getChannelProvider()
                // Group Summary Notification
                val officialChannel = channelProvider.createChannel(summaryNotifId, channelProvider.context.getString(R.string.preference_channel_message_title),
                    false, null)
                builder.setChannelId(officialChannel.channelId)
            }

            // The text shown is the raw message from the push, since no conversation data is
            // available.
            builder.setContentText(data.message)
            builder.setContentIntent(notificationModule.createContentIntent(null, null))
            val notification = builder.build()

            notificationModule.notificationManager.notify(null, summaryNotifId.intId, notification)

            // Report DLR to the server
            dlrModule.reportMessageAsDelivered(data)
        } else {
            // Invalid data, the notification is not displayed
            ExceptionReporter.recordException(null, RuntimeException("Invalid ChatID, notification not displayed"))
        }
    }

}
