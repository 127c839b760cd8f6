/*
 * Leaves the current community on the view model scope. It posts a left message and closes the
 * screen only on ResultApi.Success; every other result posts a general error message.
 */
package se.elvivel.android.ui.community.settings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.mitarix.utils.livedata.postEvent
import se.elvivel.librarynetwork.api.ResultApi

internal fun CommunitySettingsViewModel.onLeaveCommunityConfirmed() {
    viewModelScope.launch {
        // No request is made while no snapshot has loaded.
        val community = community ?: return@launch

        when (communityRepository.leaveCommunity(community.community)) {
            is ResultApi.Success -> {
                messageEvent.postEvent(R.string.you_have_left_the_community)
                closeEvent.postUnitEvent()
            }
            else -> {
                messageEvent.postEvent(R.string.error_general)
            }
        }
    }
}
