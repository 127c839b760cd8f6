/*
 * Handles a user opening a OneSignal push. It logs the payload and reads an optional "type" string
 * from the notification's extra data. When that string is non-blank, it is mapped to a
 * MarketingChatType and a pending intent for the launcher's marketing chat stack is sent.
 */
package se.elvivel.android.marketing

import android.app.PendingIntent
import android.content.Context

import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

import se.mitarix.utils.withMutableFlag
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank

class OneSignalNotificationOpenedHandler(
    val context: Context,
) : OneSignal.OSNotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenedResult) {
        // A missing data object and a missing key both give an empty string, which skips the
        // launch below.
        val notificationType = result.notification.additionalData?.optString(
            "type",
            ""
        ) ?: ""
        Logcat.data("[Marketing][OneSignal] NotificationOpened ${result.toJSONObject()}")
        Logcat.data("[Marketing][OneSignal] NotificationOpened TYPE $notificationType")
        if (notificationType.isNotNullOrBlank()) {
            val chatType = MarketingChatType.fromTag(notificationType)
            LauncherActivity.marketingChatStack(context, chatType).getPendingIntent(
                0,
                withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )?.send()
        }
    }

}
