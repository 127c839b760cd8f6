/*
 * Builds the announcements tab fragment, storing only the channel data under "channel_data" in its
 * arguments; the community and competition ids fit the shared tab signature but go unused.
 */
package se.elvivel.android.ui.community.page

import android.os.Bundle

import androidx.fragment.app.Fragment

import se.elvivel.android.domain.message.Message

internal object AnnouncementsTabFactory : (Message.ChannelData, String, String?) -> Fragment {
    override fun invoke(
        channelData: Message.ChannelData,
        communityId: String,
        competitionId: String?
    ): Fragment =
        CommunityAnnouncementsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("channel_data", channelData)
            }
        }

}
