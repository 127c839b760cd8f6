/*
 * Displays communities in a RecyclerView from an AsyncListDiffer, whose current list drives both
 * the item count and binding. onCreateViewHolder inflates item_community into a
 * CommunityListViewHolder that carries the shared click listener. onBindViewHolder fills that
 * holder from the entity at each position.
 */
package se.elvivel.android.ui.community.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.util.extensions.collapseWhitespace

class CommunitiesListAdapter(private val onCommunityClickListener: OnCommunityClickListener) :
    RecyclerView.Adapter<CommunityListViewHolder>() {

    /**
     * Public so that callers can submit new lists. Reading currentList keeps getItemCount and
     * onBindViewHolder in step with the last diff the differ has dispatched.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onBindViewHolder(holder: CommunityListViewHolder, position: Int) {
        val item = differ.currentList[position]
        // The listener is set again on every bind, because a recycled holder would otherwise keep
        // the listener for its previous item.
        holder.view.setOnClickListener(CommunityItemClickListener(1, holder, item))

        holder.nameText.text = item.communityName.stripUnsupportedCharacters()
        holder.descriptionText.text = item.description.collapseWhitespace()

        holder.memberCountText.text = item.membersCount.toString()
        holder.avatarView.loadAvatarByChatType(
            holder.view.context,
            6,
            item.avatarThumbnailUrl
        )

        // Both branches are needed, since a recycled holder may still show the mark from a joined
        // community.
        holder.joinedMarkView.visibility = if (item.isJoined) View.VISIBLE else View.GONE

        // A resource id of 0 makes setCompoundDrawablesWithIntrinsicBounds draw nothing, so an
        // unverified row clears any badge left at the end of a recycled view.
        val verifiedBadge =
            if (item.isVerified) R.drawable.ic_verified else 0
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, verifiedBadge, 0)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityListViewHolder {
        return CommunityListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_community, parent, false),
            onCommunityClickListener
        )
    }

    companion object {
        /**
         * Rows match by id. When the ids match but equals differs, the row is rebound in place
         * rather than removed and reinserted.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CommunityEntity>() {
            override fun areItemsTheSame(
                oldItem: CommunityEntity,
                newItem: CommunityEntity
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: CommunityEntity,
                newItem: CommunityEntity
            ): Boolean = oldItem == newItem
        }
    }
}
