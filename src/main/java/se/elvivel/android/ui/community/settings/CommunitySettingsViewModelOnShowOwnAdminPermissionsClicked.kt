/*
 * Looks up the current user's membership row for this community directly from the DAO and
 * publishes it as ownPermissions for the screen to show.
 */
package se.elvivel.android.ui.community.settings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.repository.CommunityRepository

internal fun CommunitySettingsViewModel.onShowOwnAdminPermissionsClicked() {
    viewModelScope.launch {
        val communityId = community!!.community!!.id
        val myId = currentUser.userIdSt3

        val join = communityRepository.mainDao.getCommunityMember(communityId, myId)
        // Assigning value works here because viewModelScope runs on the main dispatcher; unlike
        // the event fields, ownPermissions keeps its last value for new observers.
        ownPermissions.value = CommunityRepository.CommunityMember(
            member = join?.member!!,
            memberCommunityDataEntity = join!!.memberCommunityData!!
        )
    }
}
