package se.elvivel.android.ui.onboarding

import se.elvivel.android.communication.SyncBasicData
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Runs the basic user download, reporting its progress to [downloadProgress].
 */
suspend fun OnboardingViewModel.runUserBasicDownload(downloadProgress: (SyncBasicData.ProgressSyncStatus) -> Unit) {
    hasPendingRequest = true
    // Throws if no country is selected.
    val downloadResult = syncBasicData.syncBasicDataFirstTimeAfterLogin(selectedCountry!!, currentUser, downloadProgress)

    // hasPendingRequest is cleared in both branches once the download returns.
    when (downloadResult) {
        is ResultApi.Success -> {
            statsModule.logEvent("successful_login", null)
            statsModule.logEvent("login_successfully_completed", null)

            // A blank userId leads to step 5, otherwise step 6.
            if (currentUser.userId.isBlank()) {
                setPinLoginStep(5)
            } else {
                setPinLoginStep(6)
            }

            // The successful pin login is stored only after a successful download.
            onboardingRepository.appSP.setPinLoginSuccessful()
            hasPendingRequest = false
        }
        else -> {
            isDownloadingUserData.value = false
            downloadFailed.value = true
            hasPendingRequest = false
        }
    }
}
