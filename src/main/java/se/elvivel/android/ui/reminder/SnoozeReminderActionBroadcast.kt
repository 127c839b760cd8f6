/*
 * Handles a snooze action broadcast. It reads the message id from the intent, then on a coroutine
 * sets a reminder ten minutes from now and cancels that message's notification.
 */
package se.elvivel.android.ui.reminder

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.MutableDateTime
import org.koin.java.KoinJavaComponent

class SnoozeReminderActionBroadcast : BroadcastReceiver() {
    /**
     * Koin resolves the module lazily, on first access inside the coroutine.
     */
    val remindersModuleLazy = KoinJavaComponent.inject<RemindersModule>(RemindersModule::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A null intent, null extras or an absent message_id key all fall back to id 0.
            val messageId = if (intent?.extras == null || !intent.hasExtra(
                    "message_id"
                )
            ) {
                0L
            } else {
                intent.extras!!.getLong("message_id")
            }
            GlobalScope.launch {
                val time = MutableDateTime.now()
                time.addMinutes(10)
                remindersModuleLazy.value.addReminderForMessageByID(messageId, time.toDateTime());
                // The notification id is the message id truncated to Int, so 4294967297 becomes 1.
                notificationManager.cancel(messageId.toInt())
            }
        }


    }
}
