/*
 * Runs a full resync when the web socket asks for it, after logging a "chat_sync" event. The steps
 * run one after another, and a throw in any step skips the rest.
 */
package se.elvivel.android.repository

import kotlin.Pair

class SyncDataOnWsRequest(private val repository: Repository)  {

    suspend operator fun invoke() {
        repository.statsModule.trackEvent("chat_sync", mapOf(Pair("type", "ws_sync")))
        repository.syncLoggedUserData()
        repository.syncChatsFullList(40)
        repository.updateAllNotificationChannels()
        repository.updateShortcuts()
    }
}
