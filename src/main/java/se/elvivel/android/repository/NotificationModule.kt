/*
 * Builds and posts the app's Android notifications. These are one conversation notification per
 * chat with a group summary over them, plus single notifications for channels, communities,
 * certificates, competitions, marketing payloads and stories. Unread data arrives as an
 * UnreadStatus. show hands each chat to notifyChatsNotifications, which builds it through
 * getNotificationForUnreadMessagesList and setChatUnreadMessages, then posts a summary and keeps
 * the status in unreadStatus. removeNotificationAndMarkAsRead and refreshNotification later edit
 * or reread that kept status to take down or redraw notifications, so they rely on show having
 * run; before that they only clear active notifications. API-level checks choose between
 * notification channels (26+) and per-notification sound or lights (older).
 */
package se.elvivel.android.repository

import android.app.Application
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.LocusIdCompat
import androidx.core.graphics.drawable.IconCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import se.elvivel.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject
import se.mitarix.utils.AppSP
import se.mitarix.utils.withMutableFlag
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.communication.notifications.NotificationChannels
import se.elvivel.android.communication.notifications.NotificationDirectReplyBroadcast
import se.elvivel.android.communication.notifications.NotificationMarkAsReadBroadcast
import se.elvivel.android.communication.notifications.SupertextNotificationID
import se.elvivel.android.communication.notifications.data.ListUnreadMessage
import se.elvivel.android.communication.notifications.data.UnreadMessage
import se.elvivel.android.communication.notifications.data.UnreadStatus
import se.elvivel.android.communication.notifications.fcm.AlertNotificationModule
import se.elvivel.android.domain.attachments.AttachmentThumbnail
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.android.domain.message.Message
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.marketing.MarketingNotificationPayloadData
import se.elvivel.android.story.StoryViewerActivity
import se.elvivel.android.sync.NotificationsWorkerRepository
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.image.createAvatarBitmap
import se.elvivel.android.ui.community.channelpage.ChannelPageActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.android.util.NotificationSoundManager
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.FileUtils
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import java.util.Locale
import java.util.Random

/**
 * The context is the Application, so it is not tied to any activity's lifetime. Posting again with
 * the same id and a null tag replaces the earlier notification rather than adding one, and every
 * message path here relies on that.
 */
class NotificationModule(application: Application) {
    val context: Context = application
    /**
     * The last status passed through show. It is null until then, and the remove and refresh paths
     * treat null as nothing to redraw. It is edited in place when a chat is removed and emptied by
     * clearStaleNotifications, but it is never set back to null.
     */
    private var unreadStatus: UnreadStatus? = null
    private val notificationManagerCompat = NotificationManagerCompat.from(context)

    /**
     * Each by inject is resolved from Koin lazily, on first use, not when this class is
     * constructed.
     */
    private val dlrModule: DLRModule by inject(DLRModule::class.java)
    private val repository: Repository by inject(Repository::class.java)
    private val workerRepository: NotificationsWorkerRepository by inject(NotificationsWorkerRepository::class.java)
    private val alertNotificationModule: AlertNotificationModule by inject(AlertNotificationModule::class.java)
    val soundManager: NotificationSoundManager by inject(NotificationSoundManager::class.java)
    private val channelProvider: NotificationChannelProvider by inject(NotificationChannelProvider::class.java)
    private val appSP: AppSP by inject(AppSP::class.java)
    private val fileUtils: FileUtils by inject(FileUtils::class.java)
    private val currentUser: CurrentUser by inject(CurrentUser::class.java)

    /**
     * Base builder for notifications that are not messages, used by story notifications. It always
     * uses high priority, category status and a separate group key, so those notifications are not
     * collected under the message summary. setOnlyAlertOnce takes whatever shouldAlertForGroup
     * returns for this id.
     */
    private fun createBuilder(
        context: Context,
        notificationID: SupertextNotificationID,
    ): NotificationCompat.Builder {
        val alert =
            alertNotificationModule.shouldAlertForGroup(notificationID.intId)
        return NotificationCompat.Builder(context, notificationID.key)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.primary))
            .setCategory("status")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(alert)
            .setGroup("se.elvivel.android.NOTIFICATION")
    }

    /**
     * Shared base for message-like notifications. silent maps to PRIORITY_LOW, otherwise
     * PRIORITY_HIGH. Every builder made here uses the same group key, which is what lets the
     * summary posted by show collect the per-chat notifications under it.
     */
    fun createMessageBuilder(
        context: Context,
        notificationID: SupertextNotificationID,
        silent: Boolean,
    ): NotificationCompat.Builder {
        val alert =
            alertNotificationModule.shouldAlertForGroup(notificationID.intId)
        return NotificationCompat.Builder(context, notificationID.key)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.primary))
            .setCategory("msg")
            .setPriority(if (silent) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(alert)
            .setGroup("se.elvivel.android.MESSAGE")
    }

    /**
     * Builds, but does not post, the notification for one chat. messages must not be empty,
     * because its first entry supplies the title, time, dismiss data and tap target. Steps run in
     * this order: base builder, then channel or sound choice, then the MessagingStyle, then the
     * reply and mark-as-read actions on API 24+.
     */
    suspend fun getNotificationForUnreadMessagesList(
        chatId: ChatID,
        notificationID: SupertextNotificationID,
        messages: ListUnreadMessage,
        silent: Boolean,
        withReply: Boolean,
        withMarkAsRead: Boolean,
    ): NotificationCompat.Builder {
        val messageToShow = messages.first()
        // A blank chat title falls back to the app name. The same title is reused for the style
        // and the reply label.
        val chatTitle = messageToShow.chat.title.ifBlank {
            context.getString(R.string.app_name)
        }

        // The shortcut id and the locus id are both the numeric chat id as text.
        // GROUP_ALERT_CHILDREN lets the chat notifications alert while the summary stays quiet.
        // setNumber is the list size, so 3 unread messages give 3.
        val notificationBuilder = createMessageBuilder(context, notificationID, silent)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setContentTitle(chatTitle)
            .setShortcutId(chatId.value.toString())
            .setLocusId(LocusIdCompat(chatId.value.toString()))
            .setWhen(messageToShow.message.getDisplayTime().millis)
            .setShowWhen(true)
            .setDeleteIntent(
                createDismissIntent(
                    context,
                    chatId.value,
                    messages.first().message.getDisplayTime().millis,
                    messageToShow.message.chatStId,
                ),
            )
            .setContentIntent(createContentIntent(chatId, messages.first()))
            .setNumber(messages.messages.size)

        // When audible, on API 26+ the sound belongs to a channel, so a channel is picked here.
        // Below 26, the sound is set straight on the builder.
        if (!silent) {
            if (Build.VERSION.SDK_INT >= 26) {
                val firstMessage = messageToShow.message
                val chat = messageToShow.chat
                // A message with a yo-ping attachment gets a channel under MISSED_CALL_ID, titled
                // with the chat title plus Yo and using the bundled raw sound. Every other message
                // uses the chat's own channel from the provider.
                val channel =
                    if (firstMessage.hasYoPingAttachment()) { // yoPing
                        channelProvider.createChannel(
                            SupertextNotificationID.MISSED_CALL_ID,
                            "${messageToShow.chat.title} Yo",
                            false,
                            getNotificationSoundUri(context),
                        )
                    } else {
                        channelProvider.getChannelForChatId(
                            chatId,
                            chat.title,
                        )
                    }

                notificationBuilder.setChannelId(channel.channelId)
            } else {
                // This is the pre-26 equivalent of the channel choice above: the bundled sound for
                // yo-ping messages, otherwise the per-chat sound uri from soundManager.
                if (messageToShow.message.hasYoPingAttachment()) {
                    notificationBuilder.setSound(getNotificationSoundUri(context))
                } else {
                    notificationBuilder.setSound(soundManager.getNotificationUri(chatId))
                }
            }
        } else {
            // Silent updates go to a channel created under CHAT_GROUP_ID with true and a null
            // sound uri on 26+. Older versions clear the sound instead.
            if (Build.VERSION.SDK_INT >= 26) {
                val provider = channelProvider
                val channel = provider.createChannel(
                    SupertextNotificationID.CHAT_GROUP_ID,
                    provider.context.getString(R.string.notificationChannelGroupsName),
                    true,
                    null,
                )
                notificationBuilder.setChannelId(channel.channelId)
            } else {
                notificationBuilder.setSound(null)
            }
        }

        // This call suspends, because building the style loads avatars and may download image
        // thumbnails.
        notificationBuilder.setChatUnreadMessages(messages, chatTitle)

        // The actions are added only on API 24+. Both are broadcasts that carry the chat id in the
        // chat_id extra.
        if (Build.VERSION.SDK_INT >= 24) {
            if (withReply) {
                val replyLabel = context.getString(R.string.notif_reply_to)
                // notif_reply_to is filled with the chat title as its single format argument, and
                // the result serves as both the input label and the action title.
                val replyLabelFormatted = String.format(replyLabel, chatTitle)
                val remoteInput =
                    RemoteInput.Builder(NotificationDirectReplyBroadcast.DIRECT_REPLY_KEY).setLabel(replyLabelFormatted).build()

                // nextInt(8990) yields 0..8989, so the request code lands in 10..8999. For
                // example, a draw of 0 gives 10.
                val requestCode = Random().nextInt(8990) + 10

                val resultIntent = Intent(context, NotificationDirectReplyBroadcast::class.java)
                resultIntent.action = "se.elvivel.android.reply_action"
                resultIntent.putExtra("chat_id", chatId.value)

                // Typed reply text reaches NotificationDirectReplyBroadcast under DIRECT_REPLY_KEY
                // through the RemoteInput attached below. FLAG_CANCEL_CURRENT drops any earlier
                // PendingIntent that matches this one.
                val resultPendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    resultIntent,
                    withMutableFlag(PendingIntent.FLAG_CANCEL_CURRENT),
                )
                val action = NotificationCompat.Action.Builder(
                    R.drawable.notification_toolbar_icon,
                    replyLabelFormatted,
                    resultPendingIntent,
                )
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build()

                notificationBuilder.addAction(action)
            }

            // Adds an action that sends NotificationMarkAsReadBroadcast with the chat id.
            // notifyChatsNotifications always requests it.
            if (withMarkAsRead) {
                val resultIntent =
                    Intent(context, NotificationMarkAsReadBroadcast::class.java)
                resultIntent.action = "se.elvivel.android.mark_as_read"
                resultIntent.putExtra("chat_id", chatId.value)

                // This is a separate random draw in the same 10..8999 range, independent of the
                // reply action's code.
                val requestCode = Random().nextInt(8990) + 10

                val resultPendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    resultIntent,
                    withMutableFlag(PendingIntent.FLAG_CANCEL_CURRENT),
                )
                val actionClick = NotificationCompat.Action.Builder(
                    R.drawable.notification_toolbar_icon,
                    context.getString(R.string.notificationMarkAsRead),
                    resultPendingIntent,
                )
                notificationBuilder.addAction(
                    actionClick.build(),
                )
            }
        }
        return notificationBuilder
    }

    /**
     * Opens the chat through LauncherActivity's back stack, passing the message's channel data
     * when there is one. The request code is the chat id converted with toInt, or 0 when chatId is
     * null. UPDATE_CURRENT refreshes the extras on a matching PendingIntent that is reused.
     */
    fun createContentIntent(chatId: ChatID?, unreadMessage: UnreadMessage?): PendingIntent {
        return LauncherActivity.openChatStack(
            context,
            chatId = chatId,
            channelData = unreadMessage?.message?.channelData,
        ).getPendingIntent(
            chatId?.value?.toInt() ?: 0,
            withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT),
        )
    }

    /**
     * Chat type 9 becomes a bot Person named after the chat, keyed by chat id, with the chat's key
     * passed as the avatar url. Other chats use the sender. A null sender yields a keyless Person
     * named with the supporter string and no icon.
     */
    suspend fun getPerson(message: UnreadMessage): Person {
        val chat = message.chat
        if (chat.type == 9) {
            return Person.Builder()
                .setBot(true)
                .setName(chat.title)
                .setKey(chat.chatId.value.toString())
                .setIcon(
                    IconCompat.createWithBitmap(
                        getUserAvatar(
                            chat.chatId.value,
                            chat.key,
                            chat.title,
                        ),
                    ),
                )
                .build()
        } else {
            val sender = message.sender
                ?: return Person.Builder()
                    .setBot(false)
                    .setName(context.getString(R.string.supporter))
                    .build()
            return Person.Builder()
                .setBot(false)
                .setName(sender.getDisplayName())
                .setKey(sender.userId.toString())
                .setIcon(
                    IconCompat.createWithBitmap(
                        getUserAvatar(
                            sender.userId,
                            sender.image?.getFullUrl(),
                            sender.getDisplayName(),
                        ),
                    ),
                ).build()
        }
    }

    /**
     * The avatar size is the platform's large notification icon height. A null or blank url draws
     * a generated avatar from the name and user id. Otherwise the image is loaded circle-cropped
     * on IO and waited on with get(). Any exception falls back to the generated avatar, so a
     * failed load still gives a bitmap.
     */
    suspend fun getUserAvatar(userId: Long, url: String?, name: String?): Bitmap {
        val avatarSize = context.resources.getDimension(android.R.dimen.notification_large_icon_height)
            .toInt()
        return if (url.isNullOrBlank()) {
            name.orEmpty().createAvatarBitmap(userId, avatarSize, avatarSize, true)
        } else {
            withContext(Dispatchers.IO) {
                try {
                    SupertextImageRequest.fromContext(context, url)
                        .apply {
                            setSize(Size(avatarSize, avatarSize))
                            options.circleCrop = true
                        }
                        .loadBitmap()
                        .get()
                } catch (e: Exception) {
                    name.orEmpty().createAvatarBitmap(userId, avatarSize, avatarSize, true)
                }
            }
        }
    }

    /**
     * Reports each message of the flat list to the worker repository as notified. An empty list
     * returns without calling it.
     */
    suspend fun updateWorkerMessages(messages: UnreadStatus) {
        if (messages.messages.messages.isEmpty()) return
        workerRepository.markMessagesAsNotified(
            ArrayList(messages.messages.messages.map {
                it.message
            }),
        )
    }

    /**
     * Iterates a HashMap copy of messagesByChat, so changes to the original map while this loop
     * suspends do not affect the iteration. Each chat is posted with a null tag under its forChat
     * id.
     */
    suspend fun notifyChatsNotifications(messages: UnreadStatus, silent: Boolean) {
        for (mapEntry in HashMap(messages.messagesByChat)) {
            val chatId: ChatID = mapEntry.key
            val messagesToShow: ListUnreadMessage = mapEntry.value
            val notificationID = SupertextNotificationID.forChat(chatId)
            val chatType = messagesToShow.first().chat.type
            // Chat types 10, 20, 9 and 7 get no reply action. Every other type gets one.
            // Mark-as-read is always requested.
            val canReply =
                when (chatType) {
                    10, -> false
                    20, -> false
                    9, -> false
                    7, -> false
                    else -> true
                }

            val notification = getNotificationForUnreadMessagesList(
                chatId,
                notificationID,
                messagesToShow,
                silent,
                canReply,
                true,
            )
            notificationManagerCompat.notify(
                null,
                notificationID.intId,
                notification.build(),
            )
        }
    }

    /**
     * If show has not run yet, this only clears active notifications. Otherwise it syncs the chat
     * on GlobalScope and switches to Main. On success it cancels the chat's notification when the
     * chat has no unread entry left. If the chat still has one, it saves the last-reported marker
     * for a non-empty result and reposts everything silently. A failed result changes nothing.
     */
    fun refreshNotification(chatId: ChatID) {
        if (unreadStatus == null) {
            clearStaleNotifications()
            return
        }
        GlobalScope.launch {
            val response = repository.syncChatAndLastMessagesAndGetUnreadStatus(chatId)
            withContext(Dispatchers.Main) {
                if (response is ResultApi.Success) {
                    val notificationID = SupertextNotificationID.forChat(chatId)

                    if (!response.data.messagesByChat.containsKey(chatId)) {
                        notificationManagerCompat.cancel(notificationID.intId)
                    } else {
                        if (!response.data.isEmpty()) {
                            response.data.saveLastReported(appSP)
                        }
                        show(response.data, true)
                    }
                }
            }
        }
    }

    /**
     * Empties the kept status in place, so it stays non-null, and cancels every active
     * notification except those tagged 20.
     */
    private fun clearStaleNotifications() {
        unreadStatus?.also {
            it.messagesByChat.clear()
            it.messages.messages.clear()
        }
        val iterator = notificationManagerCompat.activeNotifications.iterator()
        while (iterator.hasNext()) {
            val abstractToolbarIcon = iterator.next()
            // Marketing notifications are kept
            if (abstractToolbarIcon.tag == "20") continue
            notificationManagerCompat.cancel(
                null,
                abstractToolbarIcon.id,
            )
        }
    }

    /**
     * Marketing chats only lose their tag-20 notification and skip the read report. A missing
     * status or an invalid chat id clears all notifications and returns, which also skips
     * markChatAsRead. Otherwise the chat is dropped from the kept status and the rest is redrawn.
     */
    suspend fun removeNotificationAndMarkAsRead(chatId: ChatID) {
        if (MarketingFakeChat.isMarketingChat(chatId)) {
            notificationManagerCompat.cancel("20", chatId.value.toInt())
            return
        }
        if (unreadStatus == null || !ChatID.isValidId(chatId)) {
            clearStaleNotifications()
            return
        }

        val unreadStatus = unreadStatus ?: return

        if (unreadStatus.isEmpty()) {
            clearStaleNotifications()
        } else {
            if (unreadStatus.messagesByChat.containsKey(chatId)) {
                unreadStatus.messagesByChat.remove(chatId)
                // The flat list is rebuilt from the chats that remain. For example, chats A with 2
                // and B with 3 messages, minus A, leave B's 3 messages. order() runs only when
                // more than one message is left.
                unreadStatus.messages.messages.clear()

                for (messageEntry in unreadStatus.messagesByChat) {
                    unreadStatus.messages.messages.addAll(messageEntry.value.messages)
                }

                if (unreadStatus.messages.messages.size > 1) {
                    unreadStatus.messages.order()
                }
            }

            // A key of Unknown, or a status that is now empty, clears everything. Otherwise only
            // this chat's notification is cancelled, and the rest, including the summary, is
            // reposted silently.
            val notificationID = SupertextNotificationID.forChat(chatId)
            if ("Unknown" == notificationID.key) {
                clearStaleNotifications()
            } else if (unreadStatus.isEmpty()) {
                clearStaleNotifications()
            } else {
                notificationManagerCompat.cancel(notificationID.intId)
                show(unreadStatus, true)
            }
        }

        // Runs after every branch that does not return early above.
        dlrModule.markChatAsRead(ChatViewModel.ChatViewType.ChatView(chatId))
    }

    /**
     * The device user appears as a Person built from the dlr_you string, capitalized with
     * Locale.ROOT, with the current user's avatar. Chat types 0 and 9 are shown as one-to-one
     * without a conversation title. Every other type is a group conversation titled with
     * chatTitle.
     */
    private suspend fun NotificationCompat.Builder.setChatUnreadMessages(
        messages: ListUnreadMessage,
        chatTitle: String,
    ) {
        val you = Person.Builder()
            .setName(context.getString(R.string.dlr_you).capitalize(Locale.ROOT))
            .setIcon(
                IconCompat.createWithBitmap(
                    getUserAvatar(
                        currentUser.userId,
                        currentUser.imageUrl,
                        currentUser.nickname,
                    ),
                ),
            ).build()
        val messagingStyle = NotificationCompat.MessagingStyle(you)
        val shouldShowConversationTitleBecauseGroup = when (messages.first().chat.type) {
            0 -> false
            9 -> false
            else -> true
        }
        if (shouldShowConversationTitleBecauseGroup) {
            messagingStyle.isGroupConversation = true
            messagingStyle.setConversationTitle(chatTitle)
        } else {
            messagingStyle.isGroupConversation = false
        }

        // Iterates a copy of the list. Each text comes from buildText, given the current user's
        // id, and uses the message's display time and the Person from getPerson.
        for (messageToShow in messages.messages.toList()) {
            val person = getPerson(messageToShow)
            val message = messageToShow.message
            val messageForNotification = NotificationCompat.MessagingStyle.Message(
                messageToShow.buildText(context, currentUser.userIdSt3).toString(),
                message.getDisplayTime().millis,
                person,
            )

            // Only messages that are not reactions and have a thumbnail attachment try to attach a
            // picture. The thumbnail is downloaded on IO and exposed through a shareable uri. A
            // download exception, a missing url or a null uri leaves the message as text only.
            if (messageToShow.reaction == null) {
                if (message.attachment is AttachmentThumbnail) {
                    val attachment = message.asThumbnail()
                    val url = attachment.getThumbnail()?.imageUrl
                    if (url != null) {
                        val file = withContext(Dispatchers.IO) {
                            try {
                                SupertextImageRequest.downloadFile(
                                    SupertextImageRequest.fromContext(
                                        context,
                                        url,
                                    ),
                                )
                            } catch (e: Exception) {
                                null
                            }
                        }
                        if (file != null) {
                            val shareUri = fileUtils.getShareableUri(file)
                            if (shareUri != null) {
                                messageForNotification.setData("image/*", shareUri)
                            }
                        }
                    }
                }
            }
            messagingStyle.addMessage(messageForNotification)

            // On API 28+, a message that got an image and also has non-blank text is followed by a
            // second message with the same text, time and person.
            if (messageForNotification.dataUri != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    if (message.text.isNotNullOrBlank()) {
                        messagingStyle.addMessage(
                            NotificationCompat.MessagingStyle.Message(
                                messageToShow.buildText(context, currentUser.userIdSt3).toString(),
                                message.getDisplayTime().millis,
                                person,
                            ),
                        )
                    }
                }
            }
        }
        setStyle(messagingStyle)
    }

    /**
     * An empty status returns at once and leaves the previously kept status unchanged. Otherwise
     * the per-chat notifications are posted first, then the summary under id 0, and the status is
     * kept for later edits.
     */
    suspend fun show(unreadStatus: UnreadStatus, silent: Boolean) {
        if (unreadStatus.isEmpty()) return

        notifyChatsNotifications(unreadStatus, silent)

        if (!unreadStatus.isEmpty()) {
            val unreadMessages = unreadStatus.messages
            val lastMessage = unreadMessages.first()
            val notificationID = SupertextNotificationID("0", 0)
            // The summary text is built from the first message of the flat list, falls back to
            // push_newmessage_title when blank, and is parsed as HTML.
            var ss = lastMessage.buildText(context, currentUser.userIdSt3).toString()
            if (!ss.isNotNullOrBlank()) {
                ss = context.getString(R.string.push_newmessage_title)
            }
            val msg = Html.fromHtml(ss)
            val notifyBuilder = createMessageBuilder(context, notificationID, silent)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setWhen(lastMessage.message.getDisplayTime().millis)
                .setContentText(msg)
            // The lights, colour and vibration are set only when audible. Lights are on for 1000
            // ms and off for 3000 ms. On API 26+ the channel decides the alert behaviour instead.
            if (!silent) {
                notifyBuilder
                    .setLights(LED_COLOR, 1000, 3000)
                    .setColor(context.resources.getColor(R.color.primary))
                    .setVibrate(VIBRATION_PATTERN)
            }

            val messagesByChat = unreadStatus.messagesByChat
            val contentString: String?
            val contentTitle: String
            // With one chat of 3 messages, the single template is filled with "3" and the title
            // becomes the chat title followed by that text in brackets. With several chats, for
            // example 5 messages in 2 chats, the multiple template takes "5" and "2" and the title
            // is the app name.
            if (messagesByChat.size == 1) {
                val template = context.getString(R.string.notif_inbox_summary_single)
                contentString = String.format(template, "" + unreadMessages.messages.size)
                contentTitle = if (unreadMessages.messages.isNotEmpty()) {
                    lastMessage.chat.title + " (" + contentString + ")"
                } else {
                    context.getString(R.string.app_name)
                }
            } else {
                val template =
                    context.getString(R.string.notif_inbox_summary_multiple)
                contentString =
                    String.format(template, unreadMessages.messages.size.toString(), messagesByChat.size.toString())
                contentTitle = context.getString(R.string.app_name)
            }

            var style: NotificationCompat.Style? = null
            // A single message is shown in full with BigTextStyle. Two or more get an InboxStyle
            // with one line per message.
            if (unreadMessages.messages.size == 1) {
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(msg)
                bigTextStyle.setBigContentTitle(contentTitle)
                bigTextStyle.setSummaryText(contentString)
                style = bigTextStyle
            } else {
                val inboxStyle = NotificationCompat.InboxStyle()
                inboxStyle.setBigContentTitle(contentTitle)
                inboxStyle.setSummaryText(contentString)
                for (unreadMessage in unreadMessages.messages) {
                    val buildText =
                        unreadMessage.buildText(context, currentUser.userIdSt3)
                    inboxStyle.addLine(buildText)
                }
                val mInboxStyle = inboxStyle
                style = mInboxStyle
            }
            notifyBuilder.setStyle(style)
            notifyBuilder.setContentTitle(contentTitle)
            notifyBuilder.setNumber(unreadMessages.messages.size)

            val notification = notifyBuilder.build()

            notificationManagerCompat.notify(null, notificationID.intId, notification)
        }

        this.unreadStatus = unreadStatus
    }

    /**
     * Posts under UNREAD_SUMMARY_ID, so a later channel or community notification replaces this
     * one. A tap opens ChannelPageActivity above MainActivity. Every channel notification shares
     * request code 789, and UPDATE_CURRENT makes the shared PendingIntent carry the newest
     * channel_id.
     */
    fun showChannelNotification(title: String, message: String?, channelId: String) {
        val notificationID = SupertextNotificationID.UNREAD_SUMMARY_ID
        val builder = createMessageBuilder(context, notificationID, false)
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = channelProvider.getDefaultChannel()
            builder.setChannelId(channel.channelId)
        }
        builder.setContentText(message)
        val resultIntent = Intent(context, ChannelPageActivity::class.java)
        resultIntent.putExtra("channel_id", channelId)
        val resultPendingIntent = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(
                Intent(
                    context,
                    MainActivity::class.java,
                ),
            )
            .addNextIntent(resultIntent)
            .getPendingIntent(789, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        builder.setContentIntent(resultPendingIntent)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.setSummaryText(message)
        val style = bigTextStyle
        builder.setStyle(style)
        val notification = builder.build()
        notificationManagerCompat.notify(null, notificationID.intId, notification)
    }

    /**
     * Mirrors showChannelNotification but opens CommunityPageActivity with community_id. It shares
     * both the UNREAD_SUMMARY_ID slot and request code 789.
     */
    fun showCommunityNotification(title: String, message: String?, communityId: String) {
        val notificationID = SupertextNotificationID.UNREAD_SUMMARY_ID
        val builder = createMessageBuilder(context, notificationID, false)
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(channelProvider.getDefaultChannel().channelId)
        }
        builder.setContentText(message)
        val resultIntent = Intent(context, CommunityPageActivity::class.java)
        resultIntent.putExtra("community_id", communityId)
        val resultPendingIntent = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(
                Intent(
                    context,
                    MainActivity::class.java,
                ),
            )
            .addNextIntent(resultIntent)
            .getPendingIntent(789, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        builder.setContentIntent(resultPendingIntent)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.setSummaryText(message)
        val style = bigTextStyle
        builder.setStyle(style)
        val notification = builder.build()
        notificationManagerCompat.notify(null, notificationID.intId, notification)
    }

    /** A notification with the app name as title that opens the app. */
    fun showGenericNotification(notificationID: SupertextNotificationID, message: String) {
        val builder = createMessageBuilder(context, notificationID, false)
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(channelProvider.getDefaultChannel().channelId)
        }
        builder.setContentTitle(context.getString(R.string.app_name))
        builder.setContentText(message)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        // With both arguments null, the tap intent uses request code 0 and carries no chat.
        builder.setContentIntent(createContentIntent(null, null))
        notificationManagerCompat.notify(null, notificationID.intId, builder.build())
    }

    /** One notification per certificate, opening the app. */
    fun showCertificateCreatedNotification(message: String, certificateId: String) =
        showGenericNotification(SupertextNotificationID("certificate", certificateId.hashCode()), message)

    /** Takes down the chat's message notification. */
    fun cancelMessageNotifications(chatId: ChatID) {
        notificationManagerCompat.cancel(SupertextNotificationID.forChat(chatId).intId)
    }

    /**
     * Java callers see this getter as channelProviderInstance().
     */
    @JvmName("channelProviderInstance")
    fun getChannelProvider(): NotificationChannelProvider = channelProvider

    /**
     * Exposes the same compat manager that every notification here is posted and cancelled
     * through.
     */
    val notificationManager: NotificationManagerCompat get() = notificationManagerCompat

    /**
     * The id key comes from the message's hash code, so an alert with identical text replaces the
     * previous one. On 26+ a channel is created under that id with the competition channel name. A
     * tap opens ChatID(userId) with channel data built from channelStId. The request code is
     * userId converted with toInt.
     */
    fun showCompetitionAlert(userId: Long, title: String, message: String, channelStId: String) {
        val notificationID = SupertextNotificationID("competition_alert", message.hashCode())
        val builder = createMessageBuilder(context, notificationID, false)

        if (Build.VERSION.SDK_INT >= 26) {
            val provider = channelProvider
            val channelID = provider.context.getString(R.string.notificationChannelCompetition)
            val channel = provider.createChannel(
                notificationID,
                channelID,
                false,
                null,
            )
            builder.setChannelId(channel.channelId)
        }
        builder.setContentText(message)

        val resultPendingIntent = LauncherActivity.openChatStack(
            context,
            chatId = ChatID(userId),
            channelData = Message.ChannelData(
                channelStId,
                null,
            ),
        ).getPendingIntent(
            userId.toInt(),
            withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT),
        )
        builder.setContentIntent(resultPendingIntent)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.setSummaryText(message)
        val style = bigTextStyle
        builder.setStyle(style)
        notificationManagerCompat.notify(null, notificationID.intId, builder.build())
    }

    /**
     * A non-empty status is saved as last reported and its messages are marked notified before it
     * is shown. An empty status goes straight to show, which returns without changes.
     */
    suspend fun displayMessageNotification(unreadStatus: UnreadStatus, silent: Boolean) {
        if (!unreadStatus.isEmpty()) { // If status is empty, never mind
            unreadStatus.saveLastReported(appSP)
            updateWorkerMessages(unreadStatus)
        }
        show(unreadStatus, silent)
    }

    /**
     * alert is inverted into show's silent flag. Showing, marking messages notified and
     * reportAllUnreportedDLR run in that order on IO.
     */
    suspend fun showFromReminder(unreadStatus: UnreadStatus, alert: Boolean) {
        withContext(Dispatchers.IO) {
            show(unreadStatus, !alert)
            updateWorkerMessages(unreadStatus)
            dlrModule.reportAllUnreportedDLR()
        }
    }

    /**
     * Same sequence as showFromReminder, but always audible.
     */
    suspend fun showUnnotifiedMessages(unreadStatus: UnreadStatus) {
        withContext(Dispatchers.IO) {
            show(unreadStatus, false)
            updateWorkerMessages(unreadStatus)
            dlrModule.reportAllUnreportedDLR()
        }
    }

    /**
     * On 26+ the tips-and-news channel is created or updated first. The builder then posts to the
     * literal channel id TipsAndNews.
     */
    fun showMarketingMessage(payload: MarketingNotificationPayloadData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannels.createTipsAndNewsChannel(
                context.getString(R.string.notificationTipsAndNews),
            )
            channel.description = context.getString(R.string.notificationTipsAndNewsDescription)
            notificationManagerCompat.createNotificationChannel(channel)
        }

        // A local function, so both the no-image path and the Glide callbacks post the same
        // notification. It uses tag 20 with the chat id converted by toInt, which
        // clearStaleNotifications skips and removeNotificationAndMarkAsRead cancels.
        val showNotification = fun(bitmap: Bitmap?) {
            val builder = NotificationCompat.Builder(context, "TipsAndNews")
                .setContentTitle(payload.title)
                .setContentText(payload.subtitle)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.resources.getColor(R.color.primary))
                .setCategory("msg")
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroup("se.elvivel.android.MESSAGE")
                .setDeleteIntent(
                    createDismissIntent(
                        context,
                        payload.chatType.chatId.value,
                        System.currentTimeMillis(),
                        null,
                    ),
                )
                .setContentIntent(
                    LauncherActivity.marketingChatStack(context, payload.chatType)
                        .getPendingIntent(0, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)),
                )

            if (bitmap != null) {
                builder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap),
                )
            }

            val notification = builder.build()

            notificationManagerCompat.notify(
                "20",
                payload.chatType.chatId.value.toInt(),
                notification,
            )
        }

        val image = payload.bigPicture
        // Only values starting with http are loaded as a picture. Anything else, or a failed load,
        // posts the notification without one. onLoadCleared does nothing, because the bitmap is
        // used only inside onResourceReady.
        if (image.isNullOrBlank() || !image.startsWith("http")) {
            showNotification(null)
        } else {
            Glide
                .with(context)
                .asBitmap()
                .load(image)
                .into(
                    object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            showNotification(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            showNotification(null)
                        }
                    },
                )
        }
    }

    /**
     * Built with createBuilder, so it stays outside the message group. The id and the request code
     * both derive from storyId, giving each story its own notification and tap intent that opens
     * StoryViewerActivity above MainActivity.
     */
    fun showStoryNotification(storyId: String, userId: String, title: String?, message: String?) {
        val notificationID = SupertextNotificationID.forStory(storyId)
        val builder = createBuilder(context, notificationID)
        if (Build.VERSION.SDK_INT >= 26) {
            val provider = channelProvider
            val channg = provider.createChannel(
                notificationID,
                provider.context.getString(R.string.notificationStoryToast),
                false,
                null,
            )
            builder.setChannelId(channg.channelId)
        }
        builder.setContentTitle(title)
        builder.setContentText(message)
        val resultIntent = Intent(context, StoryViewerActivity::class.java)
        resultIntent.putExtra("open_story", storyId)
        val resultPendingIntent = TaskStackBuilder
            .create(context)
            .addNextIntentWithParentStack(
                Intent(
                    context,
                    MainActivity::class.java,
                ),
            )
            .addNextIntent(resultIntent)
            .getPendingIntent(
                storyId.hashCode(),
                withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT),
            )
        builder.setContentIntent(resultPendingIntent)

        val notification = builder.build()

        notificationManagerCompat.notify(null, notificationID.intId, notification)
    }

    companion object {
        /**
         * Red LED colour used by audible summaries on versions that honour builder lights.
         */
        val LED_COLOR = Color.rgb(255, 0, 0)
        /**
         * The first value is the delay before vibrating, then on and off alternate: 450 ms on, 150
         * ms off, 150 ms on, 150 ms off, 150 ms on.
         */
        val VIBRATION_PATTERN = longArrayOf(100, 450, 150, 150, 150, 150)

        /**
         * Broadcasts to MessageNotificationDismissedReceiver with the message time, the chat id as
         * a string and the st chat id, which may be null. The request code is the chat id
         * converted with toInt, so dismiss intents for one chat share a PendingIntent, and
         * UPDATE_CURRENT replaces its extras with the latest ones.
         */
        fun createDismissIntent(
            context: Context,
            chatId: Long,
            chatTime: Long,
            chatStChatId: String?,
        ): PendingIntent {
            val intent = Intent(context, MessageNotificationDismissedReceiver::class.java)
            intent.putExtra("message_time", chatTime)
            intent.putExtra("chat_id", chatId.toString())
            intent.putExtra("chat_st_id", chatStChatId)
            return PendingIntent.getBroadcast(
                context,
                chatId.toInt(),
                intent,
                withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT),
            )
        }

        /**
         * Builds an android.resource uri pointing at the yo2 raw resource in this app's own
         * package.
         */
        private fun getNotificationSoundUri(context: Context): Uri {
            return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" +
                    context.packageName +
                    "/raw/yo2",
            )
        }
    }
}
