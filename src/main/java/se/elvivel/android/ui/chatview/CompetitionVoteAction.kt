/*
 * Posts the channel's competition community id and competition id as a context menu event. It
 * throws NullPointerException if the join, the channel or either id is null.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.ui.community.page.CommunityPageViewModel

class CompetitionVoteAction(
	val activity: ChatViewActivity
): () -> Unit {
	override fun invoke() {
		activity.chatViewModel.run {
			contextMenuEvent.postEvent(CommunityPageViewModel.CommunityCompetitionsId(
				communityId = channelJoin?.channel?.competitionCommunityId!!,
				competitionId = channelJoin?.channel?.competitionId!!,
			))
		}
	}
}
