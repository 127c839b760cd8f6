/*
 * Applies the chosen mute type to the community's announcements channel. It returns without
 * posting anything when no snapshot or channel id is available, and posts no result afterwards.
 */
package se.elvivel.android.ui.community.settings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.MuteTypeV2

internal fun CommunitySettingsViewModel.onMuteSelected(muteType: MuteTypeV2) {
    viewModelScope.launch {
        val community = community ?: return@launch
        val announcementsChannelId = community.community?.announcementsChannelId ?: return@launch

        channelsRepository.muteChannel(announcementsChannelId, muteType)
    }
}
