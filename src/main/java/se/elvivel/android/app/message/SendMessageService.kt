/*
 * Runs as a foreground service that drives MessagesQueue and mirrors its sending progress in one
 * ongoing notification. Each start promotes the service to foreground, records the local ids of
 * queued messages and advances the queue. The listener registered in onCreate repeats this as new
 * messages arrive, redraws the notification on each progress report and stops the service when the
 * queue empties. initItemsToLoad supplies the denominator of the progress bar, and progressReports
 * holds the latest progress for each message.
 */
package se.elvivel.android.app.message

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.communication.model.AttachmentLimitErrorApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import java.util.concurrent.ConcurrentHashMap

class SendMessageService : Service() {

    protected val binder = SendMessageServiceBinder()

    /**
     * Built on first use, which also creates the channel on Android O and later. onProgress then
     * mutates this same builder, so each build carries the latest progress.
     */
    private val notificationBuilder: Lazy<NotificationCompat.Builder> = lazy {
        getNotificationBuilder(
            this@SendMessageService
        )
    }
    /**
     * Local ids counted in this run. It grows on each collection, shrinks only on cancellation and
     * is replaced when the queue empties.
     */
    private var initItemsToLoad: MutableSet<Long> = LinkedHashSet()
    /**
     * Concurrent key set holding one report per message, since MessageProgressReport equality uses
     * only the message's local id.
     */
    private val progressReports: MutableSet<MessageProgressReport> = ConcurrentHashMap.newKeySet()
    private val messagesQueue: MessagesQueue by KoinJavaComponent.inject<MessagesQueue>(MessagesQueue::class.java)
    /** This run's queue listener, added in onCreate and removed in onDestroy. */
    private lateinit var queueListener: MessagesQueue.MessagesQueueListener

    private fun getNotificationBuilder(context: Context): NotificationCompat.Builder {
        // The channel id derives from the package name, so each run reuses one channel, created
        // with low importance and no badge.
        val id = context.applicationContext.packageName + ".outgoing_message"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = context.getString(R.string.progress_notification_title)
            val mChannel = NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_LOW)
            mChannel.setShowBadge(false)

            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(mChannel)
        }

        val builder = NotificationCompat.Builder(context, id)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.priority = NotificationCompat.PRIORITY_MIN
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(context.getString(R.string.progress_notification_title))
            .setContentText(context.getString(R.string.progress_notification_description))
            .setCategory("msg")
            .setOngoing(true)
            .setTimeoutAfter(125000L)
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, false)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, android.R.drawable.stat_sys_upload))
    }


    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        isRunning = true

        messagesQueue.addListener(object : MessagesQueue.MessagesQueueListener {
            override fun onQueueEmpty() {
                // Resets this run's counts so the next batch starts from zero, then drops the
                // foreground notification and stops the service.
                initItemsToLoad = LinkedHashSet()
                progressReports.clear()
                stopForeground(true)
                NotificationManagerCompat.from(this@SendMessageService).cancel(NOTIFICATION_ID)

                stopSelf()
            }

            override fun onQueueError(error: String?) {}

            // The connectivity flag is ignored; new messages are counted and the queue is advanced
            // as in onStartCommand.
            override fun onNewMessageAdded(connectedToTheInternet: Boolean) {

                // Collect Unique IDs
                collectQueuedMessageIds()

                messagesQueue.advanceQueues()
            }

            override fun onSendingStatusChanged(message: Message, newStatus: MessageSendingStatus) {

            }

            override fun onMessageTooLarge(message: Message) {

            }

            override fun onMessagesCancelled(messagesUniqueIDs: List<Long>) {
                // Cancelled ids are dropped and the queue is re-read, so messages still queued
                // stay counted.
                initItemsToLoad.removeAll(messagesUniqueIDs)
                collectQueuedMessageIds()
            }

            override fun onProgress(progressReport: MessageProgressReport) {

                // Remove old object (if exist) from set, because add doesn't replace an equal object
                progressReports.remove(progressReport)
                progressReports.add(progressReport)

                // Example: three ids with reports at 100, 50 and 0 draw 150 out of 300, a
                // half-full bar.
                val loadedItemCount = initItemsToLoad.size
                var totalProgress = 0

                val progresses = progressReports.toHashSet() // Snapshot the set before iterating
                        .map{ it.progress.toInt() }
                progresses.forEach {
                            totalProgress += it
                        }

                // Counts reports at 100 and adds one, capped at the total. With one of three
                // finished, the text reads (2/3).
                val totalDone = (progresses
                        .filter { it == 100 }.size + 1).coerceAtMost(initItemsToLoad.size)

                var notificationText = getString(R.string.progress_notification_description)

                // One message shows the plain description and singular title; more messages append
                // the done count and use the plural title.
                if (initItemsToLoad.size == 1) {
                    notificationText = getString(R.string.progress_notification_description)
                } else {
                    notificationText += " ($totalDone/${initItemsToLoad.size})"
                }

                notificationBuilder.value
                    .setProgress(loadedItemCount * 100, totalProgress, false)
                    .setContentText(notificationText)
                    .setContentTitle(getString(if (initItemsToLoad.size == 1) R.string.progress_notification_title else R.string.progress_notification_title_pl))

                NotificationManagerCompat.from(this@SendMessageService).notify(null, NOTIFICATION_ID, notificationBuilder.value.build())
            }

            override fun onMessageSpamError() {

            }

            override fun onMessageForbidden(message: Message) {

            }

            override fun onAttachmentLimitExceeded(attachmentLimitError: AttachmentLimitErrorApi?) {
            }
        }.also { queueListener = it })
    }

    override fun onDestroy() {
        isRunning = false
        messagesQueue.listeners.remove(queueListener)
        NotificationManagerCompat.from(this@SendMessageService).cancel(NOTIFICATION_ID)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Main foreground service notification
        val notification = notificationBuilder.value.build()
        // Promotes the service using the notification's initial empty-bar state, before the queue
        // is advanced.
        ServiceCompat.startForeground(this@SendMessageService, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

        // Collect Unique IDs
        collectQueuedMessageIds()

        messagesQueue.advanceQueues()

        // If we get killed, after returning from here, restart
        return START_STICKY
    }

    /**
     * Collects all unique IDs that are going to be executed after the current service run.
     * This is used to calculate and show some initial progress to end user when initializes.
     */
    private fun collectQueuedMessageIds () {
        // Because this is a set, repeated calls add each local id once, so both callers can
        // collect without double counting.
        initItemsToLoad.addAll(
                messagesQueue.getProcessQueue()
                        .map {it.message.messageIds.localDbId}
        )
    }

    /**
     * Declares no methods, so a bound client receives only this handle.
     */
    inner class SendMessageServiceBinder : Binder()

    companion object {
        private const val NOTIFICATION_ID = 25

        /**
         * True between onCreate and onDestroy; it lives on the companion so it can be read without
         * a service instance.
         */
        var isRunning: Boolean = false
    }
}
