/*
 * Handles a tap on a OneSignal notification by reading its marketing chat type. An undefined or
 * non-marketing chat restarts the app at its launcher screen in a fresh task, while a marketing
 * chat opens that chat's activity stack.
 */
package se.elvivel.android.marketing

import android.content.Context
import android.content.Intent
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.main.LauncherActivity

class MarketingNotificationOpenedHandler(val context: Context) : OneSignal.OSNotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenedResult) {
        val payloadData = MarketingNotificationPayloadData.Builder.fromNotification(context, result.notification).build()
        val chatType = payloadData.chatType
        val chatId = chatType.chatId
        // Because toString values are compared, a payload whose tag is literally type_undefined
        // also counts as undefined.
        if (MarketingChatType.UNDEFINED.toString().equals(chatType.toString()) || !MarketingFakeChat.isMarketingChat(chatId)) {
            // Open main app
            val intent = Intent(context, LauncherActivity::class.java)
            // NEW_TASK is required because the context passed in need not be an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(
                Intent.FLAG_ACTIVITY_CLEAR_TOP).or(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY.or(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK))
            context.startActivity(intent)
        } else {
            LauncherActivity.openChatStack(
                context, ChatID(chatId.value)
            ).startActivities()
        }
    }
}
