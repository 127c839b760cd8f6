/*
 * Reports the selected user through the repository's service API. A confirmation is shown unless
 * the call hits a network error.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.librarynetwork.api.ResultApi

internal class ReportUserAction(
    private val viewModel: UserProfileViewModel,
    private val onSuccess: (() -> Unit)?,
) {
    suspend operator fun invoke() {
        when (viewModel.repository.serviceApi.reportUser(viewModel.selectedUser.userId)) {
            is ResultApi.Success, ResultApi.SuccessEmpty -> {
                onSuccess?.invoke()
                viewModel.errorMessage.value = Event(R.string.user_profile_report_success)
            }

            is ResultApi.NetworkError -> viewModel.errorMessage.value = Event(R.string.something_went_wrong)
            // Any other failure still shows the report confirmation
            else -> viewModel.errorMessage.value = Event(R.string.user_profile_report_success)
        }
    }
}
