/*
 * Background work that refreshes the chat list from the server and, only when the local database
 * then holds no chats, posts a reminder notification. Tapping the notification opens MainActivity
 * in a fresh task with the open_png extra set. The sync must succeed first; otherwise the work
 * ends as failed and nothing is shown.
 */
package se.elvivel.android.repository

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.withMutableFlag
import se.elvivel.android.R
import se.elvivel.android.communication.notifications.NotificationChannels
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.librarynetwork.api.ResultApi

class PNGReminderWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    /**
     * Both dependencies come lazily from Koin and are resolved on first use inside doWork.
     */
    private val afterLoginController: Lazy<AfterLoginController> = KoinJavaComponent.inject(AfterLoginController::class.java)
    private val repository: Lazy<Repository> = KoinJavaComponent.inject(Repository::class.java)

    override suspend fun doWork(): Result {
        // Make sure there are no existing chats before showing the reminder
        val syncChatsApiResult = repository.value.syncChats()
        // Failure, NetworkError and SuccessEmpty all end here, so chats are counted only after a
        // successful sync.
        if (syncChatsApiResult !is ResultApi.Success) {
            return Result.failure()
        }
        val numberOfChats = repository.value.database.chatDao().countChats()
        if (numberOfChats <= 0) {
            val context = afterLoginController.value.context
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26, and on those versions the channel must
            // be registered before anything is posted on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(NotificationChannels.createSuggestionChannel(context.getString(R.string.channel_name_suggestion)).apply {
                    description = context.getString(R.string.channel_description_suggestion)
                })
            }
            val mBuilder = NotificationCompat.Builder(context, "notification-suggestion")
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.app_icon)
                .setVibrate(longArrayOf(100, 1000, 150, 1000, 150, 1000))
                .setContentTitle(context.getString(R.string.title_profile_suggestion))
                .setContentText(context.getString(R.string.body_profile_suggestion))
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)

            val openPng = Intent(context, MainActivity::class.java).apply {
                putExtra("open_png", true)
            }
            val contentPendingIntent: PendingIntent = TaskStackBuilder.create(context).run {
                addParentStack(MainActivity::class.java)
                // These flags clear any existing task so that the stack built above replaces it.
                openPng.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                addNextIntent(openPng)
                // Request code 0 with FLAG_UPDATE_CURRENT means a later reminder reuses this
                // PendingIntent and refreshes its extras.
                getPendingIntent(0, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
            }

            mBuilder.setContentIntent(contentPendingIntent)
            mBuilder.setColor(-1)
            val suggestionNotification = mBuilder.build()
            // The fixed id makes a repeated reminder replace the earlier one instead of adding a
            // second.
            notificationManager.notify(7778, suggestionNotification)
        }

        // Work also succeeds when chats exist and no reminder is needed.
        return Result.success()
    }
}
