/*
 * Handles the reply typed into a message notification. IntentService runs it on a worker thread,
 * one intent at a time. The reply text comes from the RemoteInput results and the chat from a long
 * extra. When either is missing or the text is blank, it requests a sync and posts an error toast
 * to the main thread. Otherwise it sends the text to that chat, then cancels the chat's message
 * notifications, blocking until both finish.
 */
package se.elvivel.android.communication.notifications

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.core.app.RemoteInput

import kotlinx.coroutines.runBlocking

import org.koin.java.KoinJavaComponent

import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.sync.SyncWorkerUtil
import se.elvivel.android.ui.chatview.composemessage.InputMessageView

class NotificationDirectReplyService :
    IntentService("NotificationDirectReplyService") {

    /**
     * Koin's inject is lazy, so each dependency is resolved on first use, only in the branch that
     * needs it.
     */
    private val syncWorkerUtil: SyncWorkerUtil by KoinJavaComponent.inject(SyncWorkerUtil::class.java)
    private val notificationModule: NotificationModule by KoinJavaComponent.inject(NotificationModule::class.java)
    private val messagesModule: MessagesModule by KoinJavaComponent.inject(MessagesModule::class.java)

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        val remoteInput: Bundle? = RemoteInput.getResultsFromIntent(intent)
        // The trim predicate drops leading and trailing characters at or below a space, so "
        // ok\n" becomes "ok". A reply of only whitespace becomes empty and fails the blank check
        // below.
        val replyMessage: String? =
            remoteInput?.getCharSequence(NOTIFICATION_REPLY_REMOTE_INPUT_KEY)?.toString()?.trim { it <= ' ' }
        val chatId = if (intent.extras != null && intent.hasExtra(ARG_CHAT_ID))
            ChatID(intent.extras!!.getLong(ARG_CHAT_ID))
        else null
        if (chatId == null || replyMessage == null || replyMessage.isBlank()) {
            syncWorkerUtil.syncNow()
            // onHandleIntent runs off the main thread, so the toast is posted to the main looper
            // to be shown.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, R.string.network_error_message, Toast.LENGTH_LONG).show()
            }
        } else {
            // onHandleIntent blocks until the send finishes, so it runs within the service's
            // lifetime. The cancel runs only after sendTextMessage returns.
            runBlocking {
                // Send the message
                messagesModule.sendTextMessage(
                    chatId,
                    InputMessageView.SendMentionTextData(replyMessage),
                    null,
                    null
                )
                // Cancel the notification
                notificationModule.cancelMessageNotifications(chatId)
            }
        }
    }

    companion object {
        /**
         * The reply text is looked up in the RemoteInput results under this key, so the reply
         * action's input must use the same string.
         */
        const val NOTIFICATION_REPLY_REMOTE_INPUT_KEY = "notification_direct_reply"
        const val ARG_CHAT_ID = "chat_id"
    }
}
