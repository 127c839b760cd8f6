package se.elvivel.android.ui.onboarding

import se.mitarix.utils.livedata.Event
import se.elvivel.android.communication.SyncBasicData

/**
 * Forwards each download progress status to syncProgressEvent on the view model. Posted, as the
 * download may report from a background thread.
 */
class DownloadUserBasicDataUpdateProgress(private val viewModel: OnboardingViewModel) : (SyncBasicData.ProgressSyncStatus) -> Unit {
    override fun invoke(it: SyncBasicData.ProgressSyncStatus) {
        viewModel.syncProgressEvent.postValue(Event(it))
    }
}
