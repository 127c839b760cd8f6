/*
 * Turns outgoing chat content into saved messages and feeds them into the send and process queues
 * of MessagesQueue. It also reacts to that queue's callbacks by updating the database, stats and
 * progress, and by reporting failures to an optional listener. Every send goes in the same order:
 * createMessage builds the message, messageRepository saves it, and enqueueMessage(s) places it in
 * a queue. notifyNewMessageAdded then either starts SendMessageService or advances the queues. The
 * queues and the progress map are shared between the send methods and the callbacks.
 */
package se.elvivel.android.repository

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.app.message.MessageProgressReport
import se.elvivel.android.app.message.MessageQueueItem
import se.elvivel.android.app.message.MessagesQueue
import se.elvivel.android.app.message.SendMessageService
import se.elvivel.android.communication.model.AttachmentLimitErrorApi
import se.elvivel.android.communication.modelws.WsActionConversationMessage
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.chatview.composemessage.InputMessageView.SendMentionTextData
import se.elvivel.android.util.extensions.startForegroundServiceCompat

/**
 * Takes its collaborators from Koin lazily, so each is resolved on first use. The constructor
 * registers this instance as a queue listener.
 */
class MessagesModule(
    application: Application,
    val messagesQueue: MessagesQueue
) :
    MessagesQueue.MessagesQueueListener, CoroutineScope {

    /**
     * Failure callbacks are dropped silently while this is null.
     */
    var failResponseListener: MessageFailResponseListener? = null
    /**
     * Maps a message's localDbId, as a string, to its rounded progress. Only removeMessages
     * removes entries, and each update sends the whole map.
     */
    private val progressByMessageId = LinkedHashMap<String, Long>()

    private val context: Context = application
    private val statsModule by KoinJavaComponent.inject<StatsModule>(StatsModule::class.java)
    private val repository by KoinJavaComponent.inject<Repository>(Repository::class.java)
    private val messageRepository by KoinJavaComponent.inject<MessageRepository>(MessageRepository::class.java)
    val syncWorkerUtil by KoinJavaComponent.inject<SyncWorkerUtil>(SyncWorkerUtil::class.java)
    /**
     * Resolves the same StatsModule type as statsModule and is used only for the over-quota event.
     */
    private val quotaStatsModule by KoinJavaComponent.inject<StatsModule>(StatsModule::class.java)
    private val lastWsPing by KoinJavaComponent.inject<LastWsPing>(LastWsPing::class.java)
    private val downloadProgressModule by KoinJavaComponent.inject<DownloadProgressModule>(DownloadProgressModule::class.java)
    private val databaseSaverRepository by KoinJavaComponent.inject<DatabaseSaverRepository>(DatabaseSaverRepository::class.java)

    /**
     * Every launch in this class runs on Dispatchers.IO under this single Job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    init {
        // Registering here means queue callbacks reach this instance from the moment it is built.
        messagesQueue.listeners.add(this)
    }

    interface MessageFailResponseListener {
        fun onSendError(msg: String)
        fun onSpam()
        suspend fun onAttachmentLimitError(attachmentLimitError: AttachmentLimitErrorApi)
        fun onAttachmentSizeLimitError()
    }

    override fun onMessageSpamError() {
        statsModule.logEvent("spam_detected", null)
        failResponseListener?.onSpam()
    }

    override fun onQueueEmpty() {

    }

    /**
     * hasNewMessage carries the isProcessNeeded flag from the enqueue methods. When it is false,
     * only the send queue got work, so the queues advance in place without the service. When it is
     * true and the service is not running, the service is bound with BIND_AUTO_CREATE and also
     * started in the foreground.
     */
    override fun onNewMessageAdded(hasNewMessage: Boolean) {
        if (hasNewMessage) {
            if (!SendMessageService.isRunning) {
                val connection = object : ServiceConnection {
                    override fun onServiceDisconnected(name: ComponentName) {
                        // If the service disconnects, the queues are advanced from here so that
                        // queued work still moves.
                        messagesQueue.advanceQueues()
                    }

                    override fun onServiceConnected(name: ComponentName, service: IBinder) {
                        // The binding only serves to create the service, so it is released as soon
                        // as the connection arrives.
                        context.unbindService(this)
                    }
                }
                val intent = Intent(context, SendMessageService::class.java)
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                context.startForegroundServiceCompat(intent)
            }
        } else {
            messagesQueue.advanceQueues()
        }
    }

    override fun onQueueError(error: String?) {
        // A null error reaches the listener as an empty string.
        failResponseListener?.onSendError(error.orEmpty())
    }

    /**
     * A forbidden message is removed from the local database by its localDbId and is not retried.
     */
    override fun onMessageForbidden(message: Message) {
        launch {
            messageRepository.deleteLocalMessages(listOf(message.messageIds.localDbId))
        }
    }

    /**
     * Progress is rounded to a whole number before it is stored. For example, 42.6 becomes 43,
     * stored under the key "17" for localDbId 17.
     */
    override fun onProgress(progressReport: MessageProgressReport) {
        progressByMessageId[progressReport.message.messageIds.localDbId.toString()] =
            progressReport.progress.roundToInt().toLong()
        downloadProgressModule.updateProgress(progressByMessageId)
    }

    /**
     * The quota event is logged even when the error is null, but the listener is only called with
     * a non-null error.
     */
    override fun onAttachmentLimitExceeded(attachmentLimitError: AttachmentLimitErrorApi?) {
        launch {
            quotaStatsModule.logEvent("document_send_over_quota", null)
            attachmentLimitError?.let { failResponseListener?.onAttachmentLimitError(it) }
        }
    }

    /**
     * The local copy is deleted before the listener hears of the size error, because both run in
     * order in one coroutine.
     */
    override fun onMessageTooLarge(message: Message) {
        launch {
            messageRepository.deleteLocalMessages(listOf(message.messageIds.localDbId))
            failResponseListener?.onAttachmentSizeLimitError()
        }
    }

    override fun onMessagesCancelled(messagesUniqueIDs: List<Long>) {}

    /**
     * Stores the status's numeric code against the message's localDbId.
     */
    override fun onSendingStatusChanged(message: Message, newStatus: MessageSendingStatus) {
        launch {
            messageRepository.db.messageDao()
                .updateSendingStatus(message.messageIds.localDbId, newStatus.code)
        }
    }

    /**
     * Cancels the messages in the queue and drops their progress entries. The reduced map is not
     * pushed to downloadProgressModule here.
     */
    fun removeMessages(messages: List<Message>) {
        messagesQueue.cancelMessages(messages)
        messages.map { it.messageIds.localDbId }.forEach { progressByMessageId.remove(it.toString()) }
    }

    /**
     * Builds a message in the Sending status; it is not saved. For a channel-only post, the
     * conversation id is channelId. Otherwise the post found by postId supplies comments.chatStId,
     * which may be null, and a null postId throws. Without channelData the id is null. The
     * timestamp is the local clock plus the server delta: 1000 + 250 gives 1250 for both
     * receivedAt and createdAt.
     */
    suspend fun createMessage(
        chatID: ChatID,
        lastWsPing: LastWsPing,
        data: SendMentionTextData? = null,
        urlAttachment: Attachment? = null,
        quotedMessage: Message?,
        channelData: Message.ChannelData?,
    ): Message {
        val conversationStid = when {
            channelData != null -> {
                when {
                    channelData.isChannelOnly() -> channelData.channelId
                    else -> {
                        repository.getMessageByUuid(channelData.postId!!)?.comments?.chatStId
                    }
                }
            }
            else -> null
        }
        val userStId = repository.currentUser.userId
        val time = SupertextTime(System.currentTimeMillis() + lastWsPing.ping.serverDeltaTime)
        return MessageBuilder(
            receivedAt = time,
            createdAt = time,
            status = MessageSendingStatus.Sending,
            chatId = chatID,
        ).apply {
            this.quotedMessage = quotedMessage
            this.userId = userStId
            viewerId = userStId
            viewerName = viewerName
            channel = MessageChannel.Android
            attachment = urlAttachment
            // Text is only set when data has text. Each id in usersStId becomes one mention in
            // this chat, and the text and the rich text are trimmed.
            text = data?.text?.let {
                Message.MessageText(
                    mentions = data.usersStId.map { userId ->
                        Mention(chatID.value, userId, 0L, 0L, "", null)
                    },
                    text = it.trim(),
                    reachTextMessage = data.reachTextMessage?.trim(),
                )
            }
            this.conversationStid = conversationStid
            messageId = 0
            this.channelData = channelData
        }.let { Message(it) }
    }

    /**
     * Stores a message that arrived over the websocket through the same saver used for server
     * responses.
     */
    suspend fun saveConversationMessage(message: WsActionConversationMessage) {
        databaseSaverRepository.saveMessagesFromServerResponse(
            ListMessages.fromMessage(message.message),
            false,
            false
        )
    }

    fun sendAttachment(
        chatId: ChatID,
        attachment: Attachment,
        message: Message?,
        channelData: Message.ChannelData?,
    ) =
        attachment.run {
            // The attachment's type is logged with both flags false, and the message argument
            // becomes the quote.
            statsModule.logMessageSent(type, false, false)
            sendNewConversationMessage(chatId, null, this, message, channelData = channelData)
        }

    fun sendAttachmentWithMessages(
        chatID: ChatID,
        attachmentsWithText: List<AttachmentWithMessage>,
        replyTo: Message?,
        channelData: Message.ChannelData?,
    ) {
        // Every message is built before it is saved, so the whole batch is saved and enqueued
        // together. The quote is passed to the save call rather than to createMessage.
        ExceptionReporter.recordMessage("sendAttachmentWithMessages")
        launch {
            val messages = ListMessages(arrayListOf())
            attachmentsWithText.forEach { messageWithAttachment ->
                val newMessage = createMessage(
                    chatID = chatID,
                    lastWsPing = lastWsPing,
                    data = messageWithAttachment.sendMentionTextData,
                    urlAttachment = messageWithAttachment.attachment,
                    quotedMessage = null,
                    channelData = channelData,
                )
                messages.messages.add(newMessage)
            }
            val savedMessages =
                messageRepository.saveNewOutgoingMessagesList(
                    chatID,
                    messages,
                    parentMessage = replyTo
                )
            // The list returned by the save is what gets enqueued, not the list built above.
            enqueueMessages(savedMessages)
        }
    }

    /** Shared attachments, each with its caption, as one batch. */
    fun sendAttachments(
        chatID: ChatID,
        attachments: List<AttachmentWithMessage>,
        replyTo: Message?,
        channelData: Message.ChannelData?,
    ) = sendAttachmentWithMessages(chatID, attachments, replyTo, channelData)

    /** The preview's attachment with the typed text as its caption (a gallery pick or not, sent alike). */
    fun sendAttachmentMessage(
        chatID: ChatID,
        data: SendMentionTextData?,
        attachment: Attachment,
        replyTo: Message?,
        channelData: Message.ChannelData?,
        isGalleryPick: Boolean,
    ) {
        // The third stats flag is true only when channelData carries a postId.
        statsModule.logMessageSent(attachment.type, false, channelData?.postId != null)
        sendNewConversationMessage(chatID, data, attachment, replyTo, channelData)
    }

    /** Unsent messages go back into the queue; sent ones are left out. */
    fun resendMessages(messages: List<Message>) = filterMessages(ListMessages(ArrayList(messages)))

    /**
     * Sent messages and items already in either queue are skipped, which relies on
     * MessageQueueItem equality. Messages with displayable content go to processQueue and all
     * others to sendQueue. Each added message notifies the queue on its own.
     */
    private fun enqueueMessage(message: Message) {
        if (message.sendingStatus == MessageSendingStatus.Sent) return
        val newMessage = MessageQueueItem(message)
        if (messagesQueue.sendQueue.contains(newMessage) ||
            messagesQueue.processQueue.contains(newMessage)
        ) return
        val isProcessNeeded = message.hasDisplayableContent()
        if (isProcessNeeded) {
            messagesQueue.processQueue.add(newMessage)
        } else {
            messagesQueue.sendQueue.add(newMessage)
        }
        messagesQueue.notifyNewMessageAdded(isProcessNeeded)
        messagesQueue.updateSendingStatus(newMessage, MessageSendingStatus.Sending)
    }

    /**
     * The batch form of enqueueMessage notifies only once, after the loop. The flag is true if any
     * added message needed processing: text followed by an image gives true. The notify call runs
     * even when nothing was added.
     */
    private fun enqueueMessages(messages: ListMessages) {
        var isProcessNeeded = false
        for (i in 0 until messages.messages.size) {
            val message = messages.getMessage(i)
            if (message.sendingStatus == MessageSendingStatus.Sent) continue
            val newMessage = MessageQueueItem(message)
            if (messagesQueue.sendQueue.contains(newMessage) ||
                messagesQueue.processQueue.contains(newMessage)
            ) continue
            val messageNeedToProcess = newMessage.message.hasDisplayableContent()
            // This works as a running OR: once the flag is true it stays true.
            if (isProcessNeeded || messageNeedToProcess) isProcessNeeded = true
            if (messageNeedToProcess) {
                messagesQueue.processQueue.add(newMessage)
            } else {
                messagesQueue.sendQueue.add(newMessage)
            }
            messagesQueue.updateSendingStatus(newMessage, MessageSendingStatus.Sending)
        }
        messagesQueue.notifyNewMessageAdded(isProcessNeeded)
    }

    /**
     * Removes sent messages from the caller's own list in place before enqueueing, so the caller
     * sees the filtered list afterwards.
     */
    fun filterMessages(messages: ListMessages) {
        messages.messages.filter { !it.isSent }.toMutableList().let { filteredMessage ->
            messages.messages.clear()
            messages.messages.addAll(filteredMessage)
        }
        enqueueMessages(messages)
    }

    private fun sendNewConversationMessage(
        chatID: ChatID,
        data: SendMentionTextData? = null,
        urlAttachment: Attachment? = null,
        quotedMessage: Message? = null,
        channelData: Message.ChannelData?,
    ) {
        // When there is neither text nor an attachment, nothing is built, saved or logged.
        if (data == null && urlAttachment == null) return
        ExceptionReporter.recordMessage("sendNewConversationMessage")
        launch {
            val messageToSave = createMessage(
                chatID = chatID,
                data = data,
                lastWsPing = lastWsPing,
                urlAttachment = urlAttachment,
                quotedMessage = quotedMessage,
                channelData = channelData,
            )
            // The saved Message, not the unsaved one, is what gets enqueued.
            val savedMessageId = messageRepository.saveNewOutgoingMessage(messageToSave)
            enqueueMessage(savedMessageId)
        }
    }

    fun sendTextMessage(
        chatID: ChatID,
        data: SendMentionTextData,
        quotedMessage: Message? = null,
        channelData: Message.ChannelData?,
    ) = run {
        // A text message is logged with a null attachment type.
        statsModule.logMessageSent(null, false, channelData?.postId != null)
        sendNewConversationMessage(chatID, data, null, quotedMessage, channelData)
    }

}
