/*
 * Shows a horizontal grid of curated communities held in an AsyncListDiffer, which callers update
 * through the public asyncListDiffer. Each cell's width comes from the screen width, and each
 * cell's tap goes through CommunityItemClickListener with kind 2. That listener reports CURATED to
 * the holder's onCommunityClickListener.
 */
package se.elvivel.android.ui.community.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.util.ScreenSize

class CuratedGridAdapter(
	private val onCommunityClickListener: OnCommunityClickListener,
	context: Context
) : RecyclerView.Adapter<CuratedGridViewHolder>() {

	val asyncListDiffer: AsyncListDiffer<CommunityEntity> = AsyncListDiffer(this, DIFF_CALLBACK)
	val screenSize = ScreenSize.getInstance(context)

	override fun getItemCount(): Int {
		return asyncListDiffer.currentList.size
	}

	override fun onBindViewHolder(holder: CuratedGridViewHolder, position: Int) {
		val width = if (asyncListDiffer.currentList.size > 4) 2.1f else 2.0f // With more than 4 items the cells are made slightly narrower
		// For example, on a 1080 px screen with 8 px of padding on each side and five items, the
		// width is 1080 / 2.1 − 16 ≈ 498 px. With four or fewer items it is 1080 / 2 − 16 = 524
		// px.
		holder.view.layoutParams.width = (screenSize.width / width - holder.view.paddingLeft - holder.view.paddingRight).toInt()
		val community = asyncListDiffer.currentList[position]
		// The listener is replaced on every bind, so a recycled view reports the community now
		// shown at this position.
		holder.view.setOnClickListener(CommunityItemClickListener(2, holder, community))
		holder.nameText.text = community.communityName.stripUnsupportedCharacters()
		// membersCount both picks the plural form and fills in the number.
		holder.memberCountText.text = holder.view.context.resources.getQuantityString(
			R.plurals.member_count,
			community.membersCount,
			community.membersCount
		)

		holder.view.apply {
			holder.avatar.loadAvatarByChatType(
				context,
				6,
				community.avatarThumbnailUrl
			)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CuratedGridViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_community, parent, false)
		return CuratedGridViewHolder(view, onCommunityClickListener)
	}

	companion object {
		private val DIFF_CALLBACK: DiffUtil.ItemCallback<CommunityEntity> =
			object : DiffUtil.ItemCallback<CommunityEntity>() {
				override fun areItemsTheSame(
					oldRow: CommunityEntity,
					newRow: CommunityEntity
				): Boolean {
					// Rows are the same item when their ids match, and their contents compare with
					// equals, so a changed row with the same id is rebound in place.
					return oldRow.id == newRow.id
				}

				override fun areContentsTheSame(
					oldRow: CommunityEntity,
					newRow: CommunityEntity
				): Boolean {
					return oldRow == newRow
				}
			}
	}
}
