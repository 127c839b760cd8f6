/*
 * Schedules, restores and displays message reminders. Adding a reminder stores its time on the
 * message row, then sets an exact wake-up alarm that broadcasts to RemindersAlarmsReceiver with
 * the message's local id, and schedules a fallback worker job for the same time. After a reboot,
 * future reminders are read back from the database and scheduled again. Past reminders are shown
 * as notifications and then cleared. Adding a reminder needs exact-alarm permission: without it,
 * on API 31+ the system settings screen is opened and nothing is stored.
 */
package se.elvivel.android.ui.reminder

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings

import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat

import org.joda.time.DateTime

import se.mitarix.utils.withMutableFlag
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageReminderData
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.RemindersRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.util.Logcat

class RemindersModule(
    val context: Context,
    val repository: RemindersRepository,
    private val syncWorkerUtil: SyncWorkerUtil,
    private val stxtRepository: Repository
) {

    /**
     * The permission check runs before any database write, so a refused permission leaves the
     * message unchanged.
     */
    suspend fun addReminderForMessage(message: Message, time: DateTime) {

        if (!canScheduleExactAlarms()) {
            if (Build.VERSION.SDK_INT >= 31) {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return
        }

        // The local database id is the row key here, and later also the alarm request code and the
        // fallback job name.
        val messageId = message.messageIds.localDbId
        val data = MessageReminderData(reminderTime = time)

        // The time is stored before the alarm is set, so scheduleAllFutureRemindersOnBoot can
        // rebuild this alarm after a reboot.
        repository.db.messageDao().setReminderTime(messageId, time.millis)

        scheduleReminderForMessage(messageId, data)
    }

    /**
     * Same flow as addReminderForMessage, but for an id that may no longer have a stored message.
     */
    suspend fun addReminderForMessageByID(messageId: Long, time: DateTime) {

        if (!canScheduleExactAlarms()) {
            if (Build.VERSION.SDK_INT >= 31) {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return
        }

        //check if message exists
        val message = stxtRepository.getMessage(messageId)
        // An unknown id stores nothing and schedules nothing.
        if (message == null) {
            return //Message not in database, exit without error
        }
        val data = MessageReminderData(reminderTime = time)

        repository.db.messageDao().setReminderTime(messageId, time.millis)

        scheduleReminderForMessage(messageId, data)
    }

    /**
     * Before API 31 exact alarms need no special permission, so the check reports true.
     */
    fun canScheduleExactAlarms(): Boolean {
        return if (Build.VERSION.SDK_INT >= 31) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }

    /**
     * Clears only the stored reminder column for each message; this method makes no AlarmManager
     * or worker calls.
     */
    suspend fun removeAlarmForMessages(messages: List<Message>) {

        messages.forEach { message ->
            val messageId = message.messageIds.localDbId

            //Remove from db
            repository.db.messageDao().clearReminderTime(messageId)
        }
    }

    /**
     * Has no permission or existence checks of its own; callers do those checks first.
     */
    fun scheduleReminderForMessage(messageId: Long, data: MessageReminderData) {
        val reminderTime = data.reminderTime
        val now = DateTime.now()
        Logcat.d("[ALARM] scheduleReminderForMessage ID:$messageId ForTime:$reminderTime Now:$now")

        // Prepare pending intent

        val context = this@RemindersModule.context
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        /*
        Start fallback job 5 secs after the alarm will be triggered
         */
        if (reminderTime.isAfterNow) {
            Logcat.d("[ALARM] scheduleReminderForMessage addind pending alarm")

            val timeToShowAlarm = reminderTime.millis
            val intent = Intent(context, RemindersAlarmsReceiver::class.java).apply {
                // Put extras info in intent to send to the outside
                putExtra("message_id", messageId)
            }
            // The request code is the message id truncated to Int. FLAG_UPDATE_CURRENT makes a
            // second call for the same id reuse the same PendingIntent, so the new alarm replaces
            // the old one. For example, moving message 42 from 10:00 to 11:00 leaves only the
            // 11:00 alarm.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                messageId.toInt(),
                intent,
                withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // Set the alarm.
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, timeToShowAlarm, pendingIntent)

            //Start 5 secs fallback checker
            val uniqueJobName = messageId.toString()

            // The job name is the id as a string, so each message has at most one named fallback
            // job.
            syncWorkerUtil.scheduleMessageReminderFallbackWorkerJob(uniqueJobName, reminderTime)
        } else {
            // A time at or before now schedules nothing. showPastReminders handles these reminders
            // instead.
            Logcat.e("[ALARM] MessageReminderData no pending alarm found")
        }
    }

    /**
     * Without exact-alarm permission the boot restore does nothing. It does not send the user to
     * the settings screen.
     */
    suspend fun scheduleAllFutureRemindersOnBoot() {
        if (!canScheduleExactAlarms()) {
            return
        }
        // get all future alarms from db
        val now = DateTime.now()

        // In the loop below, the anonymous fun makes the `?: return` skip only a message with no
        // reminder data, not the rest of the list.
        val messageReminderWithMessages =
            repository.getListFutureReminderMessages(now.millis)

        // Set up alarms from database:
        messageReminderWithMessages.forEach(fun(messageReminderWithMessage: Message) {

            //get alarm data
            val messageReminderData = messageReminderWithMessage.reminder ?: return

            //Start the alarm
            scheduleReminderForMessage(messageReminderWithMessage.messageIds.localDbId, messageReminderData)
        })
    }

    /**
     * Each missing lookup (message, chat, sender) is reported to ExceptionReporter and ends the
     * method without a notification.
     */
    suspend fun showMessageReminderNotification(messageId: Long) {

        Logcat.d("[ALARM] showMessageReminderNotification $messageId")

        // Get the message
        val message = stxtRepository.getMessage(messageId)
        if (message == null) {
            val e = RuntimeException("Message not found in database in RemindersModule")
            ExceptionReporter.recordException(e.message, e)
            return
        }
        // Get the chat
        val chat = stxtRepository.getChat(message.chatId)
        if (chat == null) {
            val e = RuntimeException("Chat not found in database in RemindersModule")
            ExceptionReporter.recordException(e.message, e)
            return
        }
        // Get the sender
        val sender = chat.users.getUserById(message.userId)
        if (sender == null) {
            val e = RuntimeException("Sender user not found in users-list in RemindersModule")
            ExceptionReporter.recordException(e.message, e)
            return
        }

        // Own messages use the "from you" string. A null display name from the sender becomes an
        // empty string.
        val fromYouText = if (message.isOwnMessage()) {
            context.getString(R.string.from_you)
        } else {
            sender.getDisplayName()
        }?: ""

        val receivedTimeFriendly = message.receivedAt.formatRelativeDateTime(context)

        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the channel is registered on every call. Registering an existing id again
            // does not reset the importance the user has chosen.
            val name = context.getString(R.string.channel_name_reminders)
            val lgoNotificationImportance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("messages-reminders", name, lgoNotificationImportance)
            channel.description = context.getString(R.string.channel_description_reminders)
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        }

        //Create notification
        // Note: it must be unique for each notification!
        // Making it unique by using --> message_id

        val notificationId = message.messageIds.localDbId.toInt()

        //Open the chat
        val pendingIntent = LauncherActivity.openChatStack(
            context = context,
            chatId = message.chatId
        ).getPendingIntent(
            message.chatId.value.toInt(),
            withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        // Attachment messages show a description of the attachment instead of their text.
        val messageBody = if (message.hasAttachment()) {
            message.describeAttachment(context)
        } else {
            message.text
        }
        // The body, a blank line, then the relative received time in parentheses, e.g. "Call
        // me\n\n(…yesterday…)" using the string resource.
        val longText = "${messageBody}\n\n(${context.getString(R.string.reminder_notification_description, receivedTimeFriendly)})"

        // Private chats and unnamed group chats use the single-argument title. Only named group
        // chats add the chat's display name.
        val shortTitle = when {
            chat.isPrivate -> {
                context.getString(R.string.reminder_notification_summery_chat, fromYouText)
            }
            chat.name.isNullOrBlank() -> {
                context.getString(R.string.reminder_notification_summery_chat, fromYouText)
            }
            else -> {
                context.getString(R.string.reminder_notification_summery_chat_multi, fromYouText, chat.displayName)
            }
        }

        // This channel id must match the one registered above, or the notification won't show on
        // API 26+.
        val builder = NotificationCompat.Builder(context, "messages-reminders").apply {
            setAutoCancel(true)
            setOngoing(false) //So that the user can clear the notification by swipe

            setSmallIcon(R.drawable.ic_notification)

            //Expand text
            // also, not apply: the style has a member apply(...) that a lambda would resolve to.
            val style = NotificationCompat.BigTextStyle().also {
                it.bigText(longText)
                it.setBigContentTitle(shortTitle)
            }
            setStyle(style)
            // Alternates wait and vibrate times in milliseconds, starting with a 100 ms delay:
            // three 1000 ms pulses, about 3.4 s in all.
            setVibrate(longArrayOf(100, 1000, 150, 1000, 150, 1000))
            setContentTitle(shortTitle)
            setContentText(longText)
            setCategory(NotificationCompat.CATEGORY_ALARM)
            setContentIntent(pendingIntent)

            //Remind me later (snooze)
            val intent = Intent(context, SnoozeReminderActionBroadcast::class.java)
            // The snooze intent uses the same request code as the alarm, but a different receiver
            // class, so the two PendingIntents do not match each other.
            intent.action = "se.elvivel.android.snooze_reminder_notification"
            val localDbId = message.messageIds.localDbId
            intent.putExtra("message_id", localDbId)
            // FLAG_CANCEL_CURRENT drops any earlier snooze PendingIntent for this message, so only
            // the newest notification's action stays valid.
            val snoozePendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                localDbId.toInt(),
                intent,
                withMutableFlag(PendingIntent.FLAG_CANCEL_CURRENT)
            )

            val snoozeAction: NotificationCompat.Action = NotificationCompat.Action.Builder(
                R.drawable.ic_snooze_black_24dp,
                context.getString(R.string.snooze_reminder_notification_action),
                snoozePendingIntent
            ).build()
            addAction(snoozeAction)

            //Set default color (white)
            color = Color.WHITE
            // Priority takes effect before API 26. From API 26 the channel importance set above
            // takes effect instead.
            priority = NotificationCompat.PRIORITY_HIGH
        }

        val notification = builder.build()

        // Trigger the notification
        notificationManager.notify(notificationId, notification)

    }

    /**
     * Shows each reminder whose time has passed, e.g. reminders missed while the device was off.
     */
    suspend fun showPastReminders() {
        val now = DateTime.now()
        val reminders = repository.getListPastReminderMessages(now.millis)
        Logcat.d("[ALARM] showPastReminders ${reminders.size}")
        reminders.forEach { messageWithReminder ->
            showMessageReminderNotification(messageWithReminder.messageIds.localDbId)

            //Tell db that the reminder has been handled
            val messageId = messageWithReminder.messageIds.localDbId
            // The reminder is cleared after the show call returns, even when that call returned
            // early without notifying.
            repository.db.messageDao().clearReminderTime(messageId)
        }
    }
}
