/*
 * Routes a tapped community row to its handler by the integer kind, casting the untyped target and
 * data to suit that kind; if target or data does not match the kind, the cast throws when the view
 * is tapped.
 */
package se.elvivel.android.ui.community.list

import android.view.View
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.intro.UserDataFormViewModel

class CommunityItemClickListener(
	private val kind: Int,
	private val target: Any,
	private val data: Any
) : View.OnClickListener {
	override fun onClick(v: View) {
		// Kind 0 posts an interest id as a search event. Kinds 1 and 2 report a community tagged
		// SUGGESTED or CURATED, and any other kind reports HIGHLIGHTED.
		when (kind) {
			0 ->  (this.target as CommunitySpaceFragment)
				.viewModel
				.openSearchEvent.postEvent((data as UserDataFormViewModel.SelectableInterest).id)
			1 -> (this.target as CommunityListViewHolder).clickListener
				.onCommunityClick((data as CommunityEntity), OpenCommunitySourceType.SUGGESTED)
			2 -> (this.target as CuratedGridViewHolder).onCommunityClickListener
				.onCommunityClick((data as CommunityEntity), OpenCommunitySourceType.CURATED)
			else -> (this.target as OnCommunityClickListener)
				.onCommunityClick((data as CommunityEntity), OpenCommunitySourceType.HIGHLIGHTED)
		}
	}
}
