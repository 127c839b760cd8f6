/*
 * Builds the competitions list tab with both the competition id and community id in its arguments;
 * the channel data is not used.
 */
package se.elvivel.android.ui.community.page

import android.os.Bundle

import androidx.fragment.app.Fragment

import se.elvivel.android.domain.message.Message

internal object CompetitionTabFactory : (Message.ChannelData, String, String?) -> Fragment {
    override fun invoke(
        channelData: Message.ChannelData,
        communityId: String,
        competitionId: String?
    ): Fragment =
        CompetitionsListFragment().apply {
            arguments = Bundle().apply {
                // competitionId must be non-null here; a null value throws NullPointerException.
                putString("competition_id", competitionId!!)
                putString("community_id", communityId)
            }
        }
}
