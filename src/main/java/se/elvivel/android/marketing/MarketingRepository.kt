/*
 * Turns marketing push notifications, from either an FCM data message or a OneSignal received
 * event, into a MarketingNotificationPayloadData, stores a chat row and a message row for it in
 * the OneSignal database, and decides whether it should be shown. Both entry points follow the
 * same order: build the payload, look up a stored message with the same id, check the stored
 * chat's mute flags, save the chat and message, then pass the show decision and the payload to the
 * callback. The duplicate lookup must run before saving, because saving writes a message row with
 * that same id. When the payload has a big picture, saving also downloads it with Glide to record
 * its width and height.
 */
package se.elvivel.android.marketing

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.db.onesignal.OneSignalDb
import se.elvivel.android.db.onesignal.entity.OneSignalChatDbEntity
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatFlags
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Keeps no mutable state of its own; every read and write goes through oneSignalDb's DAO, and
 * currentUser controls both saving and display.
 */
class MarketingRepository(
    application: Application,
    private val oneSignalDb: OneSignalDb,
    private val statsModule: StatsModule,
    private val currentUser: CurrentUser
) {
    /**
     * Glide loads and the payload builders use the application context, so loads are not bound to
     * an activity lifecycle.
     */
    private val context: Context = application

    suspend fun findMessageEntity(
        id: MarketingMessageID
    ): OneSignalMessageDbEntity? {
        val messageId = id.value
        // A null or blank id has nothing to match, so no query runs and callers treat the message
        // as not yet notified.
        if (messageId.isNullOrBlank()) {
            return null
        } else if (TextUtils.isEmpty(messageId)) {
            return null
        }
        // A non-null result means a row with this id was stored by an earlier save.
        return oneSignalDb.oneSignalDao().getMessageByToken(messageId)
    }

    fun isChatMuted(chatId: ChatID): Boolean {
        // An id that fails ChatID.isValidId counts as unmuted without reading the database.
        if (!ChatID.isValidId(chatId)) {
            return false
        }
        val db = oneSignalDb.oneSignalDao().getChatFull(chatId.value)
        return if (db == null) {
            false
        } else {
            // Any positive value in either flag field counts as muted; for example muteFlags 0 and
            // settingsFlags 2 gives true, while zero or negative values in both give false.
            db.chat.muteFlags > 0 || db.chat.settingsFlags > 0
        }
    }

    /**
     * The callback is invoked once, after saving has finished. Malformed JSON in the marketing
     * field makes JSONObject throw, so neither saving nor the callback happens.
     */
    suspend fun onMarketingMessageReceived(
        message: RemoteMessage,
        callback: (showNotification: Boolean, payload: MarketingNotificationPayloadData) -> Unit
    ) {
        Logcat.d("[Marketing][MarketingFCM] NotificationProcessing!")
        statsModule.logEvent("marketing_notification_received",null)

        val payload: MarketingNotificationPayloadData

        val marketingData = message.data.getOrDefault("marketing", null)
        // A missing or blank marketing field skips parsing and uses a payload built with the
        // builder's defaults.
        if (marketingData != null && marketingData.isNotBlank()) {
            val marketingDataJSON = JSONObject(marketingData)
            Logcat.d("[Marketing][MarketingFCM] MarketingDataJSON: $marketingDataJSON")

            // Parse chat data
            val chatData: JSONObject? = if (marketingDataJSON.has("channel")) {
                // getJSONObject throws JSONException if "channel" is present but is not an object.
                marketingDataJSON.getJSONObject("channel")
            } else {
                null
            }

            // Parse message data
            val messageData: JSONObject? = if (marketingDataJSON.has("message")) {
                marketingDataJSON.getJSONObject("message")
            } else {
                null
            }

            // Parse notification data
            val notificationData: JSONObject? = if (messageData != null && messageData.has("notification")) {
                messageData.getJSONObject("notification")
            } else {
                null
            }

            Logcat.d("[Marketing][MarketingFCM] MessageData: $messageData")
            Logcat.d("[Marketing][MarketingFCM] NotificationData: $notificationData")
            Logcat.d("[Marketing][MarketingFCM] ChatData: $chatData")

            // Parse values
            val messageId = messageData.optNormalizedString("id", allowBlank = true)
                ?: message.messageId
                ?: MarketingMessageID.generate().value
            val notificationBody = messageData.optNormalizedString("message")
            val bigPicture = messageData.optNormalizedString("image_url")
            val largeIcon = chatData.optNormalizedString("avatar_url")
            val chatTypeTag = chatData.optNormalizedString("type", true)
            val chatDataName = chatData.optNormalizedString("name")
            // optBoolean yields false for a missing key, and a missing channel object also gives
            // false.
            val pinned = try {
                chatData?.optBoolean("pin") ?: false
            } catch (e: JSONException) {
                false
            }
            val title = notificationData.optNormalizedString("title")
            val subtitle = notificationData.optNormalizedString("body")
            val muted = try {
                notificationData?.optBoolean("muted") ?: false
            } catch (e: JSONException) {
                false
            }

            // Create data
            val builder = MarketingNotificationPayloadData.Builder(context)
            // messageId comes from message.id (blank kept), then the FCM message id, then a newly
            // generated id, so it is never null.
            builder.messageId = MarketingMessageID(messageId)
            // Missing texts fall back to a single space. Subtitle prefers the notification body
            // over the message text; for example, with no "body" and message "Sale", both body and
            // subtitle become "Sale".
            builder.body = notificationBody ?: " "
            builder.title = title ?: " "
            builder.subtitle = subtitle ?: notificationBody ?: " "
            builder.bigPicture = bigPicture
            builder.largeIcon = largeIcon
            builder.chatType = MarketingChatType.fromTag(chatTypeTag)
            builder.chatName = chatDataName
            builder.muted = muted
            builder.pinned = pinned
            payload = builder.build()
        } else {
            Logcat.d("[Marketing][MarketingFCM] Missing `marketing` data in FCM message!")
            payload = MarketingNotificationPayloadData.Builder(context).build()
        }

        Logcat.d("[Marketing][MarketingFCM] Payload ${payload.toDebugString()}")
        // This lookup has to come before saveChatAndMessage, which writes the row it would find.
        val messageEntity = findMessageEntity(payload.messageId)
        // The message counts as already notified when a stored row exists and its messageId is
        // non-empty.
        val isMessageAlreadyNotified = !TextUtils.isEmpty(messageEntity?.messageId)
        Logcat.d("[Marketing][MarketingFCM] isMessageAlreadyNotified $isMessageAlreadyNotified")
        val isChatMuted = isChatMuted(payload.chatType.chatId)
        Logcat.d("[Marketing][MarketingFCM] isChatMuted $isChatMuted")
        // Saving happens even when the notification ends up hidden.
        saveChatAndMessage(payload, messageEntity)
        // Any one condition hides it; a new, unmuted message in an unmuted chat is still hidden
        // when the user is logged out.
        val hideNotification =
            isMessageAlreadyNotified || payload.muted || isChatMuted || !currentUser.isLogin()
        Logcat.d("[Marketing][MarketingFCM] hideNotification $hideNotification")
        if (!hideNotification) {
            Logcat.d("[Marketing][MarketingFCM] Show notification")
            statsModule.logEvent("marketing_notification_displayed",null)
        }
        // The callback runs only after saving, including any image download, has returned.
        callback(!hideNotification, payload)
    }

    suspend fun onOneSignalMessageReceived(
        event: OSNotificationReceivedEvent,
        callback: (showNotification: Boolean, payload: MarketingNotificationPayloadData) -> Unit
    ) {
        Logcat.d("[Marketing][OneSignal] NotificationProcessing!")
        statsModule.logEvent("onesignal_notification_received",null)
        val notification: OSNotification = event.notification

        // The payload comes straight from the OneSignal notification, without the FCM JSON parsing
        // above.
        val payload = MarketingNotificationPayloadData.Builder
            .fromNotification(context, notification)
            .build()

        Logcat.d("[Marketing][OneSignal] NotificationProcessing ${notification.additionalData}")
        Logcat.d("[Marketing][OneSignal] Payload ${payload.toDebugString()}")

        val messageEntity = findMessageEntity(payload.messageId)
        val isMessageAlreadyNotified = !TextUtils.isEmpty(messageEntity?.messageId)
        Logcat.d("[Marketing][OneSignal] isMessageAlreadyNotified $isMessageAlreadyNotified")
        val isChatMuted = isChatMuted(payload.chatType.chatId)
        Logcat.d("[Marketing][OneSignal] isChatMuted $isChatMuted")
        saveChatAndMessage(payload, messageEntity)
        val hideNotification =
            isMessageAlreadyNotified || payload.muted || isChatMuted || !currentUser.isLogin()
        Logcat.d("[Marketing][OneSignal] hideNotification $hideNotification")
        // Unlike the FCM path, no displayed event is logged here.
        callback(!hideNotification, payload)
        // Completing with null tells OneSignal not to show its own notification, which leaves
        // display to the callback.
        event.complete(null)
    }

    suspend fun saveChatAndMessage(
        data: MarketingNotificationPayloadData,
        messageEntity: OneSignalMessageDbEntity?
    ) {
        Logcat.d("[Marketing] ${data.toDebugString()}")
        // Marketing message will only be saved for logged in user
        if (!currentUser.isLogin()) {
            return
        }

        val chatType = data.chatType
        // A payload whose chat type is UNDEFINED stores nothing.
        if (MarketingChatType.UNDEFINED.normalizedTag == chatType.normalizedTag) {
            return
        }

        // Generate chat for persistance store
        val chat = ChatBuilder().apply {
            // name ends up as data.chatName after the later assignment, while fallbackName stays
            // empty.
            this.name = ""
            this.fallbackName = ""
            this.muteType = MuteTypeV2.NOT_SUPPORTED
            this.name  = data.chatName
            // pinnedTime acts as a flag here: 1 when pinned, 0 otherwise.
            this.pinnedTime = if (data.pinned) 1L else 0L
            this.id = chatType.chatId
            this.type = 20
            this.active = true
            // An image is attached only for a non-blank avatarUrl, with the same URL used as both
            // full image and thumbnail.
            this.image = if (data.avatarUrl.isNotNullOrBlank()) {
                Image.ImageBuilder().apply {
                    this.url = data.avatarUrl.orEmpty()
                    this.thumbnailUrl = data.avatarUrl.orEmpty()
                }.build()
            } else {
                null
            }
            this.unreadCount = 0
            this.messageCount = 1
            this.currentUserId = -100L
            this.timeCreated = SupertextTime.nowWithServerOffset()
            this.lastReadMessageId = 0
            this.users = MarketingFakeChat.buildFakeUsers(currentUser)
            this.settings = ChatSettings(ChatSettings.ChatSettingsBuilder())
            this.flags = ChatFlags(ChatFlags.ChatFlagsBuilder())
        }

        // The chat is written before the message.
        saveMarketingFakeChat(
            MarketingFakeChat(
                chatTypeTag = chatType,
                builder = chat
            )
        )

        // Store for persistence store
        val isMessageNew = messageEntity == null
        // When a message with this id is already stored, both time arguments reuse its
        // displayTime, so a repeated push keeps the original time; otherwise both are now.
        val messageBuilder = MessageBuilder(
            messageEntity?.displayTime?.let { SupertextTime(it) } ?: SupertextTime.now(),
            messageEntity?.displayTime?.let { SupertextTime(it) } ?: SupertextTime.now(),
            MessageSendingStatus.Sent,
            chatType.chatId
        ).apply {
            this.userId = UserBuilder.createDefault().build().userId
            this.viewerId = -1
            this.channel = MessageChannel.Web
            this.text = Message.MessageText(data.body)
            this.attachment = data.createBigPictureAttachment()
        }

        val marketingMessage = MarketingMessage(
            chatType = chatType,
            messageId = data.messageId,
            builder = messageBuilder
        )

        // A blank body, such as the single-space fallback, with no picture attachment skips the
        // message insert.
        if (data.body.isNotNullOrBlank() || data.createBigPictureAttachment() != null) {
            saveNewMarketingMessage(marketingMessage, isMessageNew)
        }

        // The saved event is logged only on this path, when there is no big picture.
        if (data.bigPicture.isNullOrBlank()) {
            statsModule.logEvent("onesignal_notification_saved", null)
            return
        }

        // Load the image to store its dimensions
        try {
            // submit returns a FutureTarget at full resolution; get() blocks the calling thread
            // until the bitmap loads or fails.
            val target = Glide.with(context)
                .asBitmap()
                .load(data.bigPicture)
                .transform(CenterCrop())
                .submit(SIZE_ORIGINAL, SIZE_ORIGINAL)
            val bitmap = target.get()
            // Stores the decoded width and height against the message id, using 0 for each when no
            // bitmap came back.
            oneSignalDb.oneSignalDao().insertMessage(
                marketingMessage.messageId.value,
                bitmap?.width ?: 0,
                bitmap?.height ?: 0
            )
            // Releases the loaded bitmap back to Glide; this is skipped when the load throws.
            Glide.with(context).clear(target)
        } catch (e: Throwable) {
            // Any failure during the download or insert is reported on the main dispatcher, and
            // the message row written earlier is kept.
            withContext(Dispatchers.Main) {
                RuntimeException("FailedToSaveImage: ${e.message}").let {
                    ExceptionReporter.recordException(it.message, it)
                }
            }
        }
    }

    private suspend fun saveMarketingFakeChat(
        chat: MarketingFakeChat
    ) {
        // Looks up an existing chat by the same normalized tag used as the key of the new row.
        val existingChat = oneSignalDb.oneSignalDao().getChatByToken(chat.chatTypeTag.normalizedTag)
        // For an existing chat, values the user may have changed are kept, while name, image URLs
        // and pinnedTime come from the new push; for example, a stored muteFlags of 1 survives a
        // new push, so isChatMuted keeps returning true.
        oneSignalDb.oneSignalDao().insertChat(
            OneSignalChatDbEntity(
                tag = chat.chatTypeTag.normalizedTag,
            ).apply {
                this.chatId = chat.id.value
                this.name = chat.name
                this.avatarKey = existingChat?.avatarKey.orEmpty()
                // A new chat gets timeCreated 0 rather than the builder's creation time.
                this.timeCreated = existingChat?.timeCreated ?: 0L
                this.unreadCount = existingChat?.unreadCount ?: chat.unreadCount
                this.fullUrl = chat.image?.getFullUrl().orEmpty()
                this.thumbnailUrl = chat.image?.getThumbnailUrl().orEmpty()
                this.settingsFlags = existingChat?.settingsFlags ?: chat.settingsFlags
                this.muteFlags = existingChat?.muteFlags ?: chat.muteFlags
                this.lastReadMessageId = existingChat?.lastReadMessageId ?: chat.lastReadMessageId
                this.pinnedTime = chat.pinnedTime
            }
        )
    }

    /**
     * Returns the DAO insert result, which saveChatAndMessage does not use.
     */
    private suspend fun saveNewMarketingMessage(
        marketingMessage: MarketingMessage,
        isNewChat: Boolean
    ): Long {
        val dao = oneSignalDb.oneSignalDao()

        val messageId = dao.insertMessageEntity(
            OneSignalMessageDbEntity().apply {
                this.chatTag = marketingMessage.chatType.normalizedTag
                this.chatId = marketingMessage.chatId.value
                this.text = marketingMessage.text?.trim()
                this.messageId = marketingMessage.messageId.value
                this.displayTime = marketingMessage.getDisplayTime().millis

                if (marketingMessage.hasAttachment()) {
                    // The !! relies on hasAttachment having confirmed the attachment is present.
                    val attachment = marketingMessage.attachment!!
                    this.attachmentType = attachment.type.typeName
                    // Only image, doodle and GIF attachments store URLs and size; other types
                    // store just their type name.
                    if (attachment.type == AttachmentType.IMAGE
                        || attachment.type == AttachmentType.DOODLE
                        || attachment.type == AttachmentType.GIF
                    ) {
                        val imageAttachment = attachment as ImageAttachment
                        val serverAttachment = imageAttachment.serverData
                        // Server data is optional, so the attachment id and URL may stay unset
                        // while the local image URL is still stored.
                        if (serverAttachment != null) {
                            this.attachmentId = serverAttachment.attachmentId
                            this.attachmentUrl = serverAttachment.image.imageUrl
                        }
                        val image = imageAttachment.image!!
                        this.imageUrl = image.imageUrl
                        val imageSize = image.size
                        // Width and height are written only when the image reports a size.
                        if (imageSize != null) {
                            this.imageWidth = imageSize.width
                            this.imageHeight = imageSize.height
                        }
                    }
                }
            }
        )

        // This runs only when the caller found no stored message with this id. It records this id
        // as the chat's last message, then calls deleteMessagesForChat for the same tag.
        if (isNewChat) {
            dao.updateChatName(
                tag = marketingMessage.chatType.normalizedTag,
                lastMessageId = marketingMessage.messageId.value
            )
            dao.deleteMessagesForChat(marketingMessage.chatType.normalizedTag)
        }

        return messageId
    }
}
