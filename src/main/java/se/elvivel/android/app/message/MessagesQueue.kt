/*
 * Runs outgoing chat messages through two stages: an item in processQueue has its attachment
 * processed, then moves to sendQueue and is sent through the message repository. advanceQueues
 * drives both stages. It starts at most one processing job and one send job at a time, tracking
 * them in currentProcessItem and currentSendItem, and every finished job clears its slot and calls
 * advanceQueues again so the next item starts. Status changes, progress, errors and the empty
 * state reach registered listeners. cancelMessages deletes the local copies, stops running jobs
 * for the given messages and drops them from both queues.
 */
package se.elvivel.android.app.message

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import se.elvivel.android.communication.model.AttachmentLimitErrorApi
import se.elvivel.android.domain.SendMessageResponse
import se.elvivel.android.domain.api.ErrorMessageApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.file.FileAttachmentProcessor
import se.elvivel.android.file.ProcessAttachmentResult
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi

class MessagesQueue(
    val attachmentProcessor: FileAttachmentProcessor
) : CoroutineScope {

    /**
     * The item being sent right now; it has already been polled out of sendQueue, and null means
     * the send slot is free.
     */
    private var currentSendItem: MessageQueueItem? = null
    /**
     * The item whose attachment is being processed; it has already been polled out of
     * processQueue, and null means the processing slot is free.
     */
    private var currentProcessItem: MessageQueueItem? = null
    private var sendJob: Job? = null
    private var processJob: Job? = null

    /**
     * Every job launched here runs on the IO dispatcher as a child of this scope's own Job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    /**
     * Blocking queues are thread-safe, so callers may add items while jobs on IO threads and on
     * the main thread remove them.
     */
    val sendQueue = LinkedBlockingQueue<MessageQueueItem>()
    val processQueue  = LinkedBlockingQueue<MessageQueueItem>()

    /**
     * A concurrent queue lets listeners be added from any thread while notifyListeners is
     * iterating.
     */
    val listeners = ConcurrentLinkedQueue<MessagesQueueListener>()


    interface MessagesQueueListener {
        fun onMessageSpamError()
        fun onQueueEmpty()
        fun onNewMessageAdded(queueWasEmpty: Boolean)
        fun onQueueError(error: String?)
        fun onMessageForbidden(forbiddenMessage: Message)
        fun onProgress(progressReportList: MessageProgressReport)
        fun onAttachmentLimitExceeded(error: AttachmentLimitErrorApi?)
        fun onMessageTooLarge(tooLargeMessage: Message)
        fun onMessagesCancelled(cancelledMessageIds: List<Long>)
        fun onSendingStatusChanged(message: Message, status: MessageSendingStatus)
    }

    /**
     * Both dependencies are resolved from Koin lazily, on first use.
     */
    private val messageRepository by KoinJavaComponent.inject<MessageRepository>(MessageRepository::class.java)
    private val syncWorkerUtil by KoinJavaComponent.inject<SyncWorkerUtil>(SyncWorkerUtil::class.java)

    fun addListener(listener: MessagesQueueListener) {
        listeners.add(listener)
    }

    /**
     * The items waiting for their attachment to be processed (the one in progress is not in it).
     */
    fun getProcessQueue(): Collection<MessageQueueItem> = processQueue

    /**
     * Each listener is called on the caller's thread, so calls made from the processing job arrive
     * on an IO thread.
     */
    private fun notifyListeners(codeFun: MessagesQueueListener.() -> Unit) {
        listeners.forEach { codeFun.invoke(it) }
    }

    /**
     * The error body is first read as an attachment-limit error, which only counts when
     * nearestAttachmentDispatchTime is set; otherwise it is read as a plain error, and a body that
     * cannot be read gives onQueueError(null).
     */
    private fun handleUploadFailure(call: ResultApi.Failure) {
        val attachmentLimitErrorApi = call.errorBodyAs(AttachmentLimitErrorApi::class.java)

        if (attachmentLimitErrorApi?.nearestAttachmentDispatchTime != null) {
            notifyListeners { onAttachmentLimitExceeded(attachmentLimitErrorApi) }
        } else {
            val errorMessageApi = call.errorBodyAs(ErrorMessageApi::class.java)

            notifyListeners { onQueueError(errorMessageApi?.message) }
        }
    }

    /** The failure's error body read as [type], or null when the body is no JSON. */
    private fun <T> ResultApi.Failure.errorBodyAs(type: Class<T>): T? = try {
        Gson().fromJson(apiRequestException.errorMessage, type)
    } catch (e: JsonParseException) {
        null
    }

    /**
     * Frees the send slot and moves the queue on, marks the item NotSent, and sends progress -1 so
     * listeners can reset their progress display. It then schedules the background job that
     * resends failed messages. The exception is recorded only for API failures, because network
     * errors pass null.
     */
    private fun onSendFailed(item: MessageQueueItem, call: ApiException?) {

        // The slot must be cleared before advanceQueues; otherwise it still looks busy and the
        // next item would not start.
        currentSendItem = null
        sendQueue.remove(item)
        advanceQueues()

        updateSendingStatus(item, MessageSendingStatus.NotSent)

        val progress = MessageProgressReport.create(-1f, item.message)
        notifyListeners { onProgress(progress) }

        syncWorkerUtil.scheduleSendFailedMessagesJob()

        if (call != null) {
            call.printStackTrace()
            ExceptionReporter.recordException(call.message, call)
        }
    }

    private suspend fun sendNewMessage(item: MessageQueueItem) {
        val call = messageRepository.sendChatMessage(
            item.message,
            listener = { progressReport ->

                if (this@MessagesQueue.coroutineContext[Job]?.isActive != false) {
                    notifyListeners { onProgress(progressReport) }
                }

            }
        )

        // Results are handled on the main thread, so status updates, listener calls and the next
        // advanceQueues run from there.
        withContext(Dispatchers.Main) {

            when (call) {
                is ResultApi.Success<*> -> {
                    // A "spam" response removes the item and tells listeners, but makes no status
                    // update, so the message keeps the Sending status set when it started.
                    if ((call.data as SendMessageResponse).status == "spam") {
                        currentSendItem = null
                        sendQueue.remove(item)
                        advanceQueues()
                        notifyListeners { onMessageSpamError() }
                    } else {
                        updateSendingStatus(item, MessageSendingStatus.Sent)
                        currentSendItem = null
                        sendQueue.remove(item)
                        advanceQueues()
                    }
                }
                is ResultApi.SuccessEmpty -> {
                    updateSendingStatus(item, MessageSendingStatus.Sent)
                    currentSendItem = null
                    sendQueue.remove(item)
                    advanceQueues()
                }
                is ResultApi.Failure -> {
                    // Every failure ends in onSendFailed. For example, a 403 with a body first
                    // reports the parsed error and then onMessageForbidden; a 413 reports
                    // onMessageTooLarge; a 400 with a blank body only marks the message failed;
                    // any other code goes straight to onSendFailed.
                    val errorCode = call.apiRequestException.errorCode
                    when {
                        errorCode == 403 -> {
                            if (call.apiRequestException.errorMessage.isNotNullOrBlank()) {
                                handleUploadFailure(call)
                            }
                            notifyListeners { onMessageForbidden(item.message) }
                        }
                        errorCode == 413 -> {
                            notifyListeners { onMessageTooLarge(item.message) }
                        }
                        errorCode == 400 -> {
                            if (call.apiRequestException.errorMessage.isNotNullOrBlank()) {
                                handleUploadFailure(call)
                            }
                        }
                    }
                    onSendFailed(item, call.apiRequestException)
                }
                is ResultApi.NetworkError -> {
                    onSendFailed(item, null)
                }
            }
        }
    }

    fun cancelMessages(messages: List<Message>) {
        // The local deletion runs in the background; the rest of this method goes on at once
        // without waiting for it.
        launch {
            messageRepository.deleteLocalMessages(
                messages.map { it.messageIds.localDbId }
            )
        }
        // The trailing null check keeps this false when there is no current item, even where the
        // safe-call chain yields null and the compared id is also null.
        val isCancelingCurrentSendItem = messages
            .any { currentSendItem?.message?.messageIds?.localDbId == it.messageIds.localDbId } &&
                currentSendItem != null
        if (isCancelingCurrentSendItem) {
            // Every send stores its Job in sendJob, so the current send is stopped here.
            sendJob?.cancel()
            currentSendItem = null
        }

        val isCancelingCurrentProcessItem = messages
            .any { currentProcessItem?.message?.messageIds?.localDbId == it.messageIds.localDbId } &&
                currentProcessItem != null
        if (isCancelingCurrentProcessItem) {
            // The transcoder, when there is one, is flagged as cancelled as well as the job being
            // cancelled.
            attachmentProcessor.transcoder?.cancelled = true
            processJob?.cancel()
            currentProcessItem = null
        }
        // The filter takes a snapshot list, so removeAll does not change what is being iterated.
        // Items already in the current slots were polled out earlier and are not found here, so
        // they get no NotSent update.
        val sendItemRemoved = sendQueue
            .filter { messages.any { message -> message.messageIds.localDbId == it.message.messageIds.localDbId } }
        sendQueue.removeAll(sendItemRemoved)
        sendItemRemoved.forEach { updateSendingStatus(it, MessageSendingStatus.NotSent) }

        val processItemRemoved = processQueue
            .filter { messages.any { message -> message.messageIds.localDbId == it.message.messageIds.localDbId } }
        processQueue.removeAll(processItemRemoved)
        processItemRemoved.forEach { updateSendingStatus(it, MessageSendingStatus.NotSent) }

        // All requested ids are reported, including those that were in no queue.
        val cancelledMessageIds = messages.map { it.messageIds.localDbId }

        notifyListeners { onMessagesCancelled(cancelledMessageIds) }

        // This lets freed slots take the next items, or fires onQueueEmpty when nothing is left.
        advanceQueues()
    }

    fun updateSendingStatus(item: MessageQueueItem, status: MessageSendingStatus) {
        // The item's message is replaced with a copy carrying the new status, so later reads of
        // item.message see that status.
        item.message = Message(MessageBuilder.copyOf(item.message, status = status))
        notifyListeners {
            this.onSendingStatusChanged(item.message, status)
        }
    }

    fun notifyNewMessageAdded(queueWasEmpty: Boolean) {
        notifyListeners { onNewMessageAdded(queueWasEmpty) }
    }

    /**
     * The instance lock stops calls from the caller, IO jobs and the main thread from taking the
     * same free slot twice. Because the lock is reentrant, a listener may call back into this
     * method on the same thread.
     */
    @Synchronized
    fun advanceQueues() {

        // The queue counts as empty only when both queues and both slots are empty. For example, a
        // send that finished last clears currentSendItem and then lands here.
        if (processQueue.isEmpty() && sendQueue.isEmpty() &&
            currentProcessItem == null && currentSendItem == null
        ) {
            notifyListeners { onQueueEmpty() }
        } else {
            if (!processQueue.isEmpty() && currentProcessItem == null) {
                val item = processQueue.poll()
                if (item != null) {
                    currentProcessItem = item
                    updateSendingStatus(item, MessageSendingStatus.Sending)

                    // Processing runs on IO. On success the item moves to sendQueue and the slot
                    // is freed, so the next advanceQueues can start both its send and the next
                    // processing item. On failure the item is marked NotSent, progress -1 is sent
                    // and the error is recorded after the queue has moved on.
                    processJob = launch {
                        val processingResult = attachmentProcessor.processMessageAttachment(
                            item.message,
                            progress = { progress ->
                                val progressReport =
                                    MessageProgressReport.create(progress.toFloat(), item.message)
                                notifyListeners { onProgress(progressReport) }
                            }
                        )

                        if (processingResult is ProcessAttachmentResult.Success) {
                            sendQueue.add(item)
                            processQueue.remove(item)
                            currentProcessItem = null
                            advanceQueues()
                        } else if (processingResult is ProcessAttachmentResult.Failure) {
                            updateSendingStatus(item, MessageSendingStatus.NotSent)
                            processQueue.remove(item)
                            currentProcessItem = null

                            val progress = MessageProgressReport.create(-1f, item.message)
                            notifyListeners { onProgress(progress) }

                            advanceQueues()

                            ExceptionReporter.recordThrowable(processingResult.exception)
                        }
                    }
                }
            }

            // This check is separate from the processing branch, so a single call can start one
            // processing job and one send job that then run concurrently.
            if (sendQueue.isNotEmpty() && currentSendItem == null) {
                val item = sendQueue.poll()
                if (item != null) {
                    currentSendItem = item
                    val message = item.message
                    updateSendingStatus(item, MessageSendingStatus.Sending)

                    val shouldUpload = message.hasAttachment() && !message.hasStickerAttachment() &&
                        !message.hasYoPingAttachment() && !message.hasLocationAttachment()

                    // Every send job is kept, so cancelMessages can stop it.
                    if (shouldUpload) {
                        sendJob = launch { sendNewMessage(item) }
                    } else {
                        sendJob = launch { sendNewMessage(item) }
                    }
                }
            }
        }
    }
}
