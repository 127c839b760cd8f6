package se.elvivel.android.ui.onboarding

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.communication.SyncBasicData

/**
 * Forwards each download progress status to pinSubmitted on the view model.
 */
class DownloadUserBasicDataUpdateProgress(private val viewModel: OnboardingViewModel) : (SyncBasicData.ProgressSyncStatus) -> Unit {
    override fun invoke(it: SyncBasicData.ProgressSyncStatus) {
        viewModel.pinSubmitted.postEvent(it)
    }
}
