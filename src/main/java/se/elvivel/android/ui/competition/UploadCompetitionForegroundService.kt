/*
 * Runs competition file uploads inside a foreground service with a progress notification.
 * onStartCommand reads an action string from the intent, promotes the service to the foreground
 * and launches the matching repository upload in its own coroutine scope. Each progress callback
 * goes both to the bound progressListener and to the notification, and the final result goes to
 * the listener. A shared atomic counter of running uploads decides when the last one has ended;
 * the notification is then removed and the service stops. Clients reach the instance through the
 * binder from onBind, which is how a listener gets attached.
 */
package se.elvivel.android.ui.competition

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.android.util.extensions.getSerializableExtraCompat

/**
 * The same id is used by startForeground and by every progress notify, so updates replace the
 * foreground notification instead of adding new ones.
 */
private const val NOTIFICATION_ID = 1
/**
 * Compared with the "action" string extra in onStartCommand; any other value makes it throw.
 */
private const val ACTION_UPLOAD_NEW = "new"
private const val ACTION_UPLOAD_ADD = "add"

class UploadCompetitionForegroundService : Service() {
    companion object

    /**
     * Called from upload coroutines on Dispatchers.Default, not the main thread; when null,
     * progress shows only in the notification.
     */
    var progressListener: UploadProgressListener? = null
    private val binder = ForegroundServiceBinder()
    /**
     * SupervisorJob keeps one failing upload from cancelling the others; onDestroy cancels the
     * whole scope.
     */
    private val uploadScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Number of uploads launched and not yet finished; the service stops only when this drops back
     * to 0.
     */
    private val activeUploads = AtomicInteger(0)

    private val competitionRepository: CompetitionRepository by
        KoinJavaComponent.inject<CompetitionRepository>(CompetitionRepository::class.java)

    /**
     * Built on first use and then mutated in place, so each later build() carries the latest
     * progress and text.
     */
    private val notificationBuilder by lazy {
        val channelId = applicationContext.packageName + ".outgoing_file"
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Notification channels exist only from API 26, so older devices skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                getString(R.string.sending_file),
                NotificationManager.IMPORTANCE_LOW,
            )
            channel.setSound(null, null)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }
        NotificationCompat.Builder(this, channelId).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setPriority(NotificationCompat.PRIORITY_MIN)
            }
            setContentTitle(getString(R.string.sending_file))
            setContentText(getString(R.string.sending))
            setOngoing(true)
            setSmallIcon(R.drawable.ic_outline_stop_24px)
            setOnlyAlertOnce(true)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            // 125000 ms, so the notification is dismissed after 125 seconds even if the upload is
            // still running.
            setTimeoutAfter(125000L)
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            setProgress(100, 0, false)
        }
    }

    /**
     * f is a percentage on the 0–100 scale; toInt truncates, so 42.9 shows as "42%" and a 42 bar.
     */
    fun updateProgressNotification(f: Float) {
        val msg = getString(R.string.sending) + " ${f.toInt()}%"
        notificationBuilder.setProgress(100, f.toInt(), false)
        notificationBuilder.setContentText(msg)

        // Without the grant the builder is still updated, but nothing is posted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            NotificationManagerCompat.from(this)
                .notify(NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    /**
     * Hands bound clients the service instance itself, so they can set progressListener directly.
     */
    inner class ForegroundServiceBinder : Binder() {
        val service: UploadCompetitionForegroundService get() = this@UploadCompetitionForegroundService
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        uploadScope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // A null intent or a missing action returns without entering the foreground;
        // START_NOT_STICKY keeps the system from restarting the service.
        val action = intent?.getStringExtra("action") ?: return START_NOT_STICKY
        val notification = notificationBuilder.build()

        // Entered before any upload starts, under the data-sync foreground type.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
        // Resets the notification to 0% on every start command, even while another upload is
        // running.
        updateProgressNotification(0f)

        if (action == ACTION_UPLOAD_NEW) {
            // Throws if the extra is missing.
            val uploadNewData = intent.getSerializableExtraCompat(UploadNewData::class.java)!!

            // Incremented before launch, so the count is above 0 before the coroutine can
            // decrement it; with two uploads the first finish leaves 1 and only the second stops
            // the service.
            activeUploads.incrementAndGet()
            uploadScope.launch {
                competitionRepository.uploadContribution(
                    pickedFileUri = Uri.parse(uploadNewData.pickedFileUri),
                    description = uploadNewData.author.orEmpty(),
                    fileName = uploadNewData.description.orEmpty(),
                    channelName = uploadNewData.title.orEmpty(),
                    competitionId = uploadNewData.competitionName!!,
                    fileType = uploadNewData.submissionFileType,
                    onProgressUpdate = { uploadProgress ->
                        val progress = uploadProgress.toInt()
                        progressListener?.onUploadProgress(progress)
                        updateProgressNotification(uploadProgress)
                    },
                ).also { result -> progressListener?.onUploadFinished(result) }

                // Runs after the result is delivered, whatever it is. Once no other upload is
                // running, it removes the notification and stops the service.
                if (activeUploads.decrementAndGet() == 0) {
                    stopForeground(true)
                    stopSelf()
                }
            }
        } else if (action == ACTION_UPLOAD_ADD) {
            val uploadAddData = intent.getSerializableExtraCompat(UploadAddData::class.java)!!

            activeUploads.incrementAndGet()
            uploadScope.launch {
                competitionRepository.addCompetitionSubmission(
                    pickedFileUri = Uri.parse(uploadAddData.pickedFileUri),
                    fileName = uploadAddData.fileName.orEmpty(),
                    competitionId = uploadAddData.competitionId!!,
                    onProgressUpdate = { uploadProgress ->
                        val progress = uploadProgress.toInt()
                        progressListener?.onUploadProgress(progress)
                        updateProgressNotification(uploadProgress)
                    },
                    fileType = uploadAddData.submissionFileType,
                ).also { result -> progressListener?.onUploadFinished(result) }

                // Same rule as the new-upload branch: only the last running upload removes the
                // notification and stops the service.
                if (activeUploads.decrementAndGet() == 0) {
                    stopForeground(true)
                    stopSelf()
                }
            }
        } else {
            // Thrown after startForeground has already run.
            throw IllegalArgumentException("Unknown action $action")
        }

        return START_NOT_STICKY
    }
}
