/*
 * Handles a notification's direct-reply action. It reads the typed text from the RemoteInput
 * results under DIRECT_REPLY_KEY and the chat from the chat_id extra. If either is missing or the
 * text is blank, it schedules the failed-message job and shows a send-failed toast. Otherwise it
 * sends the text in a background coroutine and then clears the chat's notification. The Koin
 * dependencies are lazy and are resolved only on first use inside onReceive.
 */
package se.elvivel.android.communication.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.RemoteInput
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.chatview.composemessage.InputMessageView

class NotificationDirectReplyBroadcast: BroadcastReceiver() {
    private val notificationModuleLazy = inject<NotificationModule>(NotificationModule::class.java)
    private val syncWorkerUtilLazy = inject<SyncWorkerUtil>(SyncWorkerUtil::class.java)
    private val messagesModuleLazy = inject<MessagesModule>(MessagesModule::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return

        // The trim removes leading and trailing spaces and control characters, so "  hi\n" becomes
        // "hi", and a reply made only of whitespace becomes empty and is treated as blank.
        val inputText = RemoteInput.getResultsFromIntent(intent)
                ?.getCharSequence(DIRECT_REPLY_KEY)
                ?.toString()
                ?.trim { it <= ' ' }

        // The containsKey check is needed because getLong returns 0 for an absent key, which would
        // otherwise turn into a ChatID of 0.
        val chatId = if (intent.extras?.containsKey(DIRECT_REPLY_CHAT_ID_EXTRA) == true) {
            ChatID.fromValue(intent.extras!!.getLong(DIRECT_REPLY_CHAT_ID_EXTRA))
        } else null

        // In the failure path, the reply text is dropped, and nothing runs when context is null.
        if (chatId == null || inputText.isNullOrBlank()) {
            if (context != null) {
                syncWorkerUtilLazy.value.scheduleSendFailedMessagesJob()
                Toast.makeText(context, R.string.send_message_failed, Toast.LENGTH_LONG).show()
            }
        } else {
            // The send runs on GlobalScope so that onReceive returns at once; goAsync keeps the
            // broadcast alive until it ends. The notification is removed and marked read only after
            // sendTextMessage returns.
            val pendingResult = goAsync()
            GlobalScope.launch {
                try {
                    // If sendTextMessage throws, the notification is left in place, and the
                    // finally block still calls finish.
                    messagesModuleLazy.value.sendTextMessage(chatId, InputMessageView.SendMentionTextData(inputText), null, null)
                    notificationModuleLazy.value.removeNotificationAndMarkAsRead(chatId)
                } finally {
                    pendingResult.finish()
                }
            }
        }
    }

    companion object {
        /**
         * DIRECT_REPLY_KEY is the RemoteInput result key and DIRECT_REPLY_CHAT_ID_EXTRA is the
         * intent extra, both as read in onReceive.
         */
        const val DIRECT_REPLY_KEY = "notification_direct_reply"
        const val DIRECT_REPLY_CHAT_ID_EXTRA = "chat_id"
    }
}
