package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEvent

internal suspend fun InboxViewModel.onInboxCreatedWork() {
    // Sync promoted communities items
    val currentUser = currentUser
    if (currentUser.isLoggedIn()) {
        communityRepository.updatePromotedCommunities()
        aiPersonasRepository.updateListAiPersonas(false)
        // The story strip shows the stored feed; fetch it once the inbox is up.
        storiesRepository.updateStoriesFeed()
    }

    dlrModule.reportAllUnreportedDLR()
    stickerRepository.verifyStickersSync()
    appConfigSyncRepository.syncAppFeatureToggles()
    // This suspends for as long as the error flow stays open, so later work must come before it.
    uploadStoryProgressModule.subscribeToError().collect { value ->
        deleteChatsEvent.postEvent(value)
        uploadStoryProgressModule.errorFlow.tryEmit("")
    }
}
