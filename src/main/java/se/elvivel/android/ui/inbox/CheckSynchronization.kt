/*
 * Syncs basic data for the logged user. Success clears networkState and loadingState and posts a
 * main-page refresh, while failure sets loadingState to true.
 */
package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEmptyEvent
import se.elvivel.librarynetwork.api.ResultApi

internal suspend fun InboxViewModel.checkSynchronization() {
    val result = syncBasicData.syncBasicDataLoggedUser()
    loadingFlag.value = false
    if (result is ResultApi.Success) {
        networkState.value = false
        loadingState.value = false
        mainPageRefreshEvent.postEmptyEvent()
    } else {
        loadingState.value = true
    }
}
