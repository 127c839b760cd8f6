/*
 * Clears a chat's message notifications from a notification action, handled on IntentService's
 * worker thread. The chat comes from a long extra. Without it, a sync is requested and an error
 * toast is posted to the main thread. Otherwise the cancel runs, and the handler blocks until it
 * completes.
 */
package se.elvivel.android.communication.notifications

import android.app.IntentService
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import kotlinx.coroutines.runBlocking

import org.koin.java.KoinJavaComponent

import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.NotificationModule
import se.elvivel.android.sync.SyncWorkerUtil

class NotificationMarkAsReadService : IntentService("NotificationMarkAsReadService") {

    private val notificationModule: NotificationModule by KoinJavaComponent.inject(NotificationModule::class.java)
    private val syncWorkerUtil: SyncWorkerUtil by KoinJavaComponent.inject(SyncWorkerUtil::class.java)

    override fun onHandleIntent(intent: Intent?) {
        intent!!
        // hasExtra is checked first because getLong returns 0 for an absent key, which would
        // otherwise be taken as a chat id.
        val chatId = if (intent.extras != null && intent.hasExtra(ARG_CHAT_ID))
            ChatID(intent.extras!!.getLong(ARG_CHAT_ID))
        else null
        if (chatId == null) {
            syncWorkerUtil.syncNow()
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, R.string.network_error_message, Toast.LENGTH_LONG).show()
            }
        } else {
            // onHandleIntent blocks until the cancel finishes, so it runs within the service's
            // lifetime.
            runBlocking { notificationModule.cancelMessageNotifications(chatId) }
        }
    }

    companion object {
        const val ARG_CHAT_ID = "chat_id"
    }
}
