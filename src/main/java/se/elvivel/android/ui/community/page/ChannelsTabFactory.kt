/*
 * Builds the channels list tab, passing only the community id under "community_id"; the channel
 * data and competition id are there for the shared tab factory signature and are ignored.
 */
package se.elvivel.android.ui.community.page

import android.os.Bundle

import androidx.fragment.app.Fragment

import se.elvivel.android.domain.message.Message

internal object ChannelsTabFactory : (Message.ChannelData, String, String?) -> Fragment {
    override fun invoke(
        channelData: Message.ChannelData,
        communityId: String,
        competitionId: String?
    ): Fragment =
        ChannelsListFragment().apply {
            arguments = Bundle().apply {
                putString("community_id", communityId)
            }
        }
}
