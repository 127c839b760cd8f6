/*
 * Runs when the reminder job fires. It syncs the chat named by chat_id in the input data, with one
 * message. If any user not removed from that chat is invalid, it posts a notification that opens
 * the chat, logs whether notifications can be seen and records that a reminder was shown. Context,
 * stats and prefs come from the controller through apply.
 */
package se.elvivel.android.repository

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import org.koin.java.KoinJavaComponent.inject

import se.mitarix.utils.withMutableFlag
import se.elvivel.android.R
import se.elvivel.android.communication.notifications.NotificationChannels
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.util.Logcat
import se.elvivel.librarynetwork.api.ResultApi

class PendingInvitationWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(
	context, workerParams) {
	/**
	 * Both dependencies come from Koin and are resolved on first access to value.
	 */
	private val controller: Lazy<PendingInvitationController> = inject(PendingInvitationController::class.java)
	private val repository: Lazy<Repository> = inject(Repository::class.java)

	override suspend fun doWork(): Result {
		Logcat.d("[PEN_INV_ALARM][JobService] PendingInvitationWorker.doJob")
		// A missing chat_id falls back to 0.
		val result = repository.value.syncChatAndLastMessages(ChatID(inputData.getLong("chat_id", 0)), 1)
		return if (result is ResultApi.Success) {
			// Only chats where a remaining user is invalid get a reminder; otherwise the work
			// still succeeds without a notification.
			if (result.data.users.usersNotRemoved.values.any { it.isInvalid }) {
				controller.value.apply {
					val chatId = inputData.getLong("chat_id", 0)
					val message = result.data.displayName
					// Inside apply this is the controller's Application context, because the
					// constructor parameter is not a property.
					val context = context
					val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						val namePendingInvitationsChannel = context.getString(R.string.notification_channel_name_pending_invitations)
						val descPendingInvitationsChannel = context.getString(R.string.notification_channel_desc_pending_invitations)
						val channel = NotificationChannels.createPendingInvitationChannel(namePendingInvitationsChannel)
						channel.description = descPendingInvitationsChannel
						manager.createNotificationChannel(channel)
					}

					val stackBuilder = LauncherActivity.openChatStack(context,
						chatId = ChatID(chatId))
					// The chat id, truncated to Int, is the request code and notification id, so
					// each chat gets its own PendingIntent and notification slot.
					val uniqueInt = chatId.toInt()
					val flags = withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
					val pendingIntent = stackBuilder.getPendingIntent(uniqueInt, flags)
					val intent = Intent(context, NotificationDismissedBroadcastReceiver::class.java)
					val smallIcon = R.drawable.gs_small_icon_white
					val channelId = "pending-invitation-reminder"

					val notification = NotificationCompat.Builder(context, channelId).apply {
						setAutoCancel(true)
						setOngoing(false)
						setSmallIcon(smallIcon)
						// Alternates off and on durations in milliseconds, starting with a 100 ms
						// wait.
						setVibrate(longArrayOf(100, 1000, 150, 1000, 150, 1000))
						setContentTitle(message)
						setContentText(context.getString(R.string.still_pending_users))
						setCategory(Notification.CATEGORY_RECOMMENDATION)
						setContentIntent(pendingIntent)
						intent.putExtra("dismiss_type", "pending_invitation")
						// Request code 0 makes every reminder share one delete broadcast;
						// FLAG_UPDATE_CURRENT refreshes its extras.
						val deleteIntent = PendingIntent.getBroadcast(context, 0, intent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
						setDeleteIntent(deleteIntent)
						setColor(Color.WHITE)
					}.build()

					val tag: String = "pending_invitation"
					val notificationManager = androidx.core.app.NotificationManagerCompat.from(context)
					val stats = stats
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// On API 26 and later, a pending-invitation channel set to importance NONE
						// counts as disabled.
						if (channelId.isBlank() || NotificationChannels.findPendingInvitationChannel(context.getSystemService(
								Context.NOTIFICATION_SERVICE) as NotificationManager).importance == NotificationManager.IMPORTANCE_NONE) {
							stats.logEvent("chat_pending_reminder_disabled", null)
						} else {
							stats.logEvent("chat_pending_reminder_notified", null)
							prefs.putBoolean("pending_invitation_displayed", true)
						}
					} else {
						// Below API 26 there are no channels, so the app-wide notification setting
						// decides.
						if (notificationManager.areNotificationsEnabled()) {
							stats.logEvent("chat_pending_reminder_notified", null)
							prefs.putBoolean("pending_invitation_displayed", true)
						} else {
							stats.logEvent("chat_pending_reminder_disabled", null)
						}
					}
					// The notification is posted in every branch; the event and pref only record
					// whether it could be seen.
					manager.notify(tag, uniqueInt, notification)
				}
			}
			Result.success()
		} else {
			// Any sync result other than Success fails the work, so WorkManager does not retry it.
			Result.Failure()
		}
	}
}
