package se.elvivel.android.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

/**
 * Presence work posted on the main thread: 1 publishes the online presences, 2 polls them for
 * expiry, 3 fetches the presences of chatId.
 */
class PresenceRunnable(
    private val module: PresencesModule,
    private val kind: Int,
    private val chatId: ChatID? = null,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> module.emitOnlinePresences()
            2 -> module.pollOnlinePresences()
            else -> chatId?.let { CoroutineScope(Dispatchers.IO).launch { module.updateOnlinePresencesForChat(it) } }
        }
    }
}
