/*
 * Handles a notification's mark-as-read action by reading the chat from the chat_id extra. If the
 * extra is present, it clears the notification and marks the chat read in a background coroutine.
 * If it is absent, it follows the same fallback as the direct-reply receiver: it schedules the
 * failed-message job and shows the send-failed toast.
 */
package se.elvivel.android.communication.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.sync.SyncWorkerUtil

class NotificationMarkAsReadBroadcast : BroadcastReceiver() {
    private val notificationModuleLazy = inject<NotificationModule>(NotificationModule::class.java)
    private val syncWorkerUtilLazy = inject<SyncWorkerUtil>(SyncWorkerUtil::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        // The containsKey check tells an absent extra apart from the 0 that getLong returns by
        // default.
        val chatId = if (intent!!.extras?.containsKey(DIRECT_REPLY_CHAT_ID_EXTRA) == true) {
            ChatID.fromValue(intent.extras!!.getLong(DIRECT_REPLY_CHAT_ID_EXTRA))
        } else null

        if (chatId == null) {
            if (context != null) {
                syncWorkerUtilLazy.value.scheduleSendFailedMessagesJob()
                Toast.makeText(context, R.string.send_message_failed, Toast.LENGTH_LONG).show()
            }
        } else {
            // goAsync keeps the broadcast alive until the coroutine ends.
            val pendingResult = goAsync()
            GlobalScope.launch {
                try {
                    // If this call throws, the finally block still calls finish.
                    notificationModuleLazy.value.removeNotificationAndMarkAsRead(chatId)
                } finally {
                    pendingResult.finish()
                }
            }
        }
    }

    companion object {
        /**
         * The same "chat_id" key that NotificationDirectReplyBroadcast reads.
         */
        const val DIRECT_REPLY_CHAT_ID_EXTRA = "chat_id"
    }
}
