/*
 * Deletes the current community through the repository on the view model scope, then posts a
 * deleted message and closes the screen on either success result, or posts a general error message
 * otherwise.
 */
package se.elvivel.android.ui.community.settings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.mitarix.utils.livedata.postEvent
import se.elvivel.librarynetwork.api.ResultApi

internal fun CommunitySettingsViewModel.confirmDeleteCommunity() {
    viewModelScope.launch {
        // Returns without a request or message while no community snapshot has loaded.
        val communityId = community?.community?.id ?: return@launch

        when (communityRepository.deleteCommunity(communityId)) {
            is ResultApi.Success,
            is ResultApi.SuccessEmpty -> {
                messageEvent.postEvent(R.string.community_deleted)
                closeEvent.postUnitEvent()
            }
            else -> {
                messageEvent.postEvent(R.string.error_general)
            }
        }
    }
}
