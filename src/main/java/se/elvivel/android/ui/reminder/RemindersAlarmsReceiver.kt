/*
 * Handles a reminder alarm broadcast by reading message_id from the intent. A missing or
 * non-positive ID is reported to ExceptionReporter. Any other ID makes a background coroutine show
 * the reminder notification through RemindersModule and then clear that message's stored reminder
 * time, in that order.
 */
package se.elvivel.android.ui.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.Logcat

class RemindersAlarmsReceiver: BroadcastReceiver() {

    /**
     * Created lazily, so the Koin lookup happens only once a valid alarm reaches the coroutine.
     */
    private val reminderReceiverController by lazy { ReminderReceiverController() }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent and a missing extra both give 0, which the check below treats as invalid.
        val messageId = intent?.getLongExtra("message_id", 0L) ?: 0L
        Logcat.log("[ALARM] RemindersAlarmsReceiver onReceive ID: $messageId")
        if (messageId <= 0L) {
            val error = RuntimeException("Invalid MessageID in AlarmsReceiver ($messageId)")
            ExceptionReporter.recordException(error.message, error)
        } else {
            // Drop the stored reminder for this message once its notification is shown; goAsync
            // keeps the broadcast alive until the coroutine ends.
            val pendingResult = goAsync()
            GlobalScope.launch {
                try {
                    reminderReceiverController.remindersModule.showMessageReminderNotification(messageId)
                    reminderReceiverController.remindersModule.repository.db.messageDao().clearReminderTime(messageId)
                } finally {
                    pendingResult.finish()
                }
            }
        }
    }

    companion object {
    }
}
