/*
 * Handles a reminder notification's snooze action by reading the message id from the intent,
 * scheduling a new reminder ten minutes later and cancelling the notification. The work runs in a
 * GlobalScope coroutine, so onHandleIntent returns before it finishes.
 */
package se.elvivel.android.ui.reminder

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.MutableDateTime
import org.koin.java.KoinJavaComponent

class SnoozeReminderActionService : IntentService("SnoozeReminderActionService") {
    private val remindersModule: RemindersModule by KoinJavaComponent.inject(RemindersModule::class.java)

    override fun onHandleIntent(intent: Intent?) {
        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A null intent, absent extras or a missing "message_id" key all give id 0.
        val id = intent?.let {
            it.extras?.let {
                if (!it.containsKey("message_id")) return@let 0L

                it.getLong("message_id")
            }
        } ?: 0L

        GlobalScope.launch {
            val newDate = MutableDateTime.now()
            newDate.addMinutes(10)

            remindersModule.addReminderForMessageByID(id, newDate.toDateTime())
            // Cancels using the message id narrowed to Int as the notification id.
            notificationManager.cancel(id.toInt())
        }
    }
}
