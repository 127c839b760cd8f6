/*
 * Lists a community's channels from join rows held in an AsyncListDiffer. Each row shows the
 * avatar, name and member count, plus a check mark when member settings exist for that channel.
 * Each holder installs one click listener when it is created. On a tap, that listener looks up the
 * row at the holder's current position and passes it to the interaction listener. Clicks therefore
 * use the latest list, not the row bound earlier.
 */
package se.elvivel.android.ui.community.page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.ui.common.image.SupertextAvatarView

class ChannelsListAdapter(
	context: Context,
	private val listener: ChannelsListInteractionListener,
) : RecyclerView.Adapter<ChannelsListAdapter.ChannelsViewHolder>() {

	val differ: AsyncListDiffer<ChannelCommunityMemberDataDbJoin> = AsyncListDiffer(this, DIFF_CALLBACK)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelsViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.row_channel, parent, false)
		return ChannelsViewHolder(view, listener)
	}

	override fun onBindViewHolder(holder: ChannelsViewHolder, position: Int) {
		val joinEntity = differ.currentList[position]
		val channel = joinEntity.channel
		holder.avatar.setChannelAvatar(channel.avatarImageUrl)
		// A null memberChannelSettings counts as not joined. INVISIBLE keeps the mark's space, so
		// rows do not shift as membership changes.
		holder.joinedCheckMark.visibility = when (joinEntity.memberChannelSettings) {
			null -> View.INVISIBLE
			else -> View.VISIBLE
		}
		holder.nameText.text = channel.channelName
		// The channel's count selects the plural form and is also the formatted number.
		holder.memberCountText.text = holder.memberCountText.context.resources.getQuantityString(
			R.plurals.member_count,
			channel.membersCount,
			channel.membersCount
		)
	}

	override fun getItemCount(): Int {
		return differ.currentList.size
	}

	/**
	 * This class is inner so the click handler can read the enclosing adapter's differ.
	 */
	inner class ChannelsViewHolder(view: View, private val inboxAdapterInteractionListener: ChannelsListInteractionListener) : RecyclerView.ViewHolder(view) {
		val avatar: SupertextAvatarView = itemView.findViewById(R.id.avatar)
		val nameText: TextView = itemView.findViewById(R.id.channel_name)
		val memberCountText: TextView = itemView.findViewById(R.id.members_count)
		val joinedCheckMark: ImageView = itemView.findViewById(R.id.joined_check_mark)

		init {
			// Taps that arrive while the row has no position, as during removal or before layout,
			// are ignored so the list is never indexed out of range.
			view.setOnClickListener { bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { inboxAdapterInteractionListener.onChannelClick(differ.currentList[it]) } }
		}
	}

	companion object {
		val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChannelCommunityMemberDataDbJoin>() {
			override fun areItemsTheSame(old: ChannelCommunityMemberDataDbJoin, new: ChannelCommunityMemberDataDbJoin): Boolean {
				// Rows match by channel id, and their contents compare with equals, so a
				// membership change on the same channel rebinds that row in place.
				return old.channel.channelId == new.channel.channelId
			}

			override fun areContentsTheSame(old: ChannelCommunityMemberDataDbJoin, new: ChannelCommunityMemberDataDbJoin): Boolean {
				return old == new
			}
		}
	}
}
