/*
 * Uploads stories in a foreground service. Each start command reads a SendStoriesData extra and
 * launches a coroutine that calls the stories repository. That coroutine mirrors progress into a
 * shared notification and the progress module's flows and reports failures on errorFlow. An atomic
 * counter tracks running uploads, and the service stops itself only when the last one ends. The
 * notification builder and its channel are created lazily on first use and reused by every later
 * update.
 */
package se.elvivel.android.ui.stories.create

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.concurrent.atomic.AtomicInteger
import se.elvivel.android.R
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.UploadStoryProgressModule
import se.elvivel.android.repository.UploadStoryResult
import se.elvivel.android.ui.main.MainActivity

class UploadStoriesForegroundService : Service() {
    /**
     * Both dependencies are resolved through Koin only when .value is first read.
     */
    val storiesRepository: Lazy<StoriesRepository> = KoinJavaComponent.inject(StoriesRepository::class.java)
    val uploadProgressModule: Lazy<UploadStoryProgressModule> =
        KoinJavaComponent.inject(UploadStoryProgressModule::class.java)

    /**
     * Overlapping uploads all write this single value, so it holds whichever callback ran last.
     */
    private var progress: Int = 0

    /**
     * Incremented before each launch and decremented when it ends, so with two starts the first
     * finish leaves 1 and keeps running, and the second reaches 0 and stops the service.
     */
    private val activeUploads = AtomicInteger(0)

    companion object {
        private const val NOTIFICATION_ID = 1435
        private const val INITIAL_PROGRESS = 0
    }

    private fun updateProgress(value: Float) {
        // The percentage is truncated, so 42.7 shows as 42% and fills 42 of 100 on the bar.
        val progressTxt = getString(R.string.uploading) + " " + value.toInt() + "%"
        notificationBuilder.value
            .setProgress(100, value.toInt(), false)
            .setContentText(progressTxt)
        // The builder is updated either way, but the notification is only reposted when
        // POST_NOTIFICATIONS is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            NotificationManagerCompat.from(this)
                .notify(NOTIFICATION_ID, notificationBuilder.value.build())
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @SuppressLint("InlinedApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotes the service to the foreground with the data sync type before any work begins.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notificationBuilder.value.build(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
        // Each new start resets the notification to 0%, even while an earlier upload is still
        // running.
        updateProgress(INITIAL_PROGRESS.toFloat())
        progress = INITIAL_PROGRESS
        // A null intent or a missing "data" extra throws here; START_NOT_STICKY below means the
        // system does not restart the service with a null intent.
        val data = intent?.getParcelableExtra<SendStoriesData>("data")!!
        activeUploads.incrementAndGet()
        // This scope is not tied to the service lifecycle and runs on a background pool, so
        // progress callbacks update the notification from there.
        CoroutineScope(Dispatchers.Default).launch {
            // Any item that is not a SendStoryData makes this cast throw.
            val stories = data.items.map { it as CreateStoryViewModel.SendStoryData }
            val result = storiesRepository.value.uploadStories(
                stories,
                data.storyVisibilitySelection,
            ) {
                // The callback's float percent is truncated once for the flow and passed whole to
                // updateProgress.
                progress = it.toInt()
                uploadProgressModule.value.progressFlow.value = progress
                updateProgress(it)
            }
            // LimitExceed posts an error with 30 put into the message, Failure a general one.
            // Success goes straight to completion.
            if (result is UploadStoryResult.LimitExceed) {
                uploadProgressModule.value.errorFlow.tryEmit(
                    getString(
                        R.string.too_many_stories,
                        30
                    )
                )
            } else if (result is UploadStoryResult.Failure) {
                uploadProgressModule.value.errorFlow.tryEmit(getString(R.string.error_something_went_wrong))
            }
            // Progress is set to 100 after success and after either failure, so observers always
            // see the upload end.
            uploadProgressModule.value.progressFlow.value = 100
            if (activeUploads.decrementAndGet() == 0) {
                // stopForeground(true) also removes the progress notification.
                stopForeground(true)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }


    /**
     * The channel is created here on API 26 and above, on the builder's first use in
     * onStartCommand; creating it again with the same id has no further effect.
     */
    private val notificationBuilder: Lazy<NotificationCompat.Builder> = lazy {
        val channelId = "${applicationContext.packageName}.outgoing_file"
        // FLAG_ONE_SHOT lets the tap intent fire only once; FLAG_IMMUTABLE keeps receivers from
        // changing it.
        val pendingIntent: PendingIntent = Intent(this, MainActivity::class.java).let { notificationIntent ->
            PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = getString(R.string.media_uploads)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
        NotificationCompat.Builder(this, channelId).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Priority only matters below API 26; from then on the channel's IMPORTANCE_HIGH
                // decides.
                priority = NotificationCompat.PRIORITY_HIGH
            }

            setContentTitle(getString(R.string.media_uploads))
            setContentText(getString(R.string.uploading))

            setOngoing(true)
            setSmallIcon(R.drawable.ic_notification)
            setOnlyAlertOnce(true)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            // The notification is removed after 125 seconds on API 26 and above, even if the
            // upload is still running.
            setTimeoutAfter(125000L)
            // Set the intent that will fire when the user taps the notification
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            // Starts a determinate bar at 0 of 100, the same scale updateProgress uses.
            setProgress(100, 0, false)
        }
    }
}
