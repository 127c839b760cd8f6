/*
 * Logs a stats event when a dismissed notification's broadcast carries dismiss_type set to
 * pending_invitation; any other or missing value is ignored.
 */
package se.elvivel.android.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.java.KoinJavaComponent

class NotificationDismissedBroadcastReceiver : BroadcastReceiver() {
    /**
     * Resolved lazily from Koin, so the lookup happens only when an event is logged.
     */
    private val statsModule: Lazy<StatsModule> = KoinJavaComponent.inject(StatsModule::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.hasExtra("dismiss_type")) {
            val notificationDismissType = intent.getStringExtra("dismiss_type")
            if (notificationDismissType == "pending_invitation") {
                statsModule.value.logEvent("chat_pending_reminder_dismissed", null)
            }
        }
    }
}
