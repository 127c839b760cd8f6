/*
 * Saves when a message notification was dismissed. It reads the chat ids and arrival time from the
 * intent and stores them as the last notification interaction in the repository's database.
 */
package se.elvivel.android.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.elvivel.android.db.entity.LastNotificationInteractionEntity

class MessageNotificationDismissedReceiver : BroadcastReceiver() {
    private val repository by KoinJavaComponent.inject<Repository>(Repository::class.java)

    override fun onReceive(context: Context, intent: Intent) {
        // Nothing is stored without chat_id, and a missing message_time is stored as 0.
        val chatId = intent.getStringExtra("chat_id")
        val chatServerId = intent.getStringExtra("chat_st_id")
        val messageArrivalTime = intent.getLongExtra("message_time", 0L)
        if (chatId != null) {
            // The database write runs on a background dispatcher after onReceive has returned.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    repository.database.mainDao().saveLastNotificationInteraction(
                        LastNotificationInteractionEntity(
                            chatId,
                            chatServerId,
                            messageArrivalTime
                        )
                    )
                } finally {
                    // The scope exists only for this write
                    cancel()
                }
            }
        }
    }
}
