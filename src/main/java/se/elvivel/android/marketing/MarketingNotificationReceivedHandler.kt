/*
 * Receives OneSignal remote notifications and hands each one to MarketingRepository on a
 * GlobalScope coroutine, so the handler returns at once. The repository answers through a callback
 * with whether to show the notification and its payload. Shown notifications are displayed through
 * the notification module and logged as a stats event.
 */
package se.elvivel.android.marketing

import android.content.Context
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.util.Logcat

class MarketingNotificationReceivedHandler : OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Resolved lazily from Koin on first use, which happens inside the launched coroutine.
     */
    private val repository: MarketingRepository by inject(MarketingRepository::class.java)
    private val notificationSynchronisation: NotificationSynchronisationModule by inject(NotificationSynchronisationModule::class.java)
    private val stats: StatsModule by inject(StatsModule::class.java)

    override fun remoteNotificationReceived(context: Context, notificationReceivedEvent: OSNotificationReceivedEvent) {
        GlobalScope.launch {
            repository.onOneSignalMessageReceived(notificationReceivedEvent) { showNotification, payload ->
                Logcat.log("[Marketing][OneSignal] showNotification " + showNotification)
                if (showNotification) {
                    notificationSynchronisation.notificationModule.showMarketingMessage(payload)
                    stats.logEvent("onesignal_notification_displayed", null)
                } else {
                    Logcat.log("[Marketing][OneSignal] Not show notification")
                }
            }
        }
    }
}
