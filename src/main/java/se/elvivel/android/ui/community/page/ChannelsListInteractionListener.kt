/*
 * Receives the join row of a tapped channel from ChannelsListAdapter.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin

interface ChannelsListInteractionListener {
	fun onChannelClick(channelCommunityMemberDataDbJoin: ChannelCommunityMemberDataDbJoin)
}
