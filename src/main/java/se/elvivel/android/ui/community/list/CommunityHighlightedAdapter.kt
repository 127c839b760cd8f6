/*
 * Shows highlighted communities, each with a round icon, a cover image, a title and a description,
 * fed by an AsyncListDiffer that callers update with new lists. onCreateViewHolder inflates
 * item_community_highlighted into a HighlightedViewHolder. onBindViewHolder starts both image
 * loads for the entity at that position and routes taps to the shared OnCommunityClickListener.
 */
package se.elvivel.android.ui.community.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.common.image.SupertextImageRequest

/**
 * List adapter which is responsible for displaying highlighted communities.
 */
class CommunityHighlightedAdapter(private val onCommunityClickListener: OnCommunityClickListener) :
    RecyclerView.Adapter<HighlightedViewHolder>() {

    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onBindViewHolder(holder: HighlightedViewHolder, position: Int) {
        val item = differ.currentList[position]

        // The icon request sets both center crop and circle crop before loading, while the cover
        // request below uses center crop only.
        SupertextImageRequest.fromView(holder.communityIcon, item.avatarThumbnailUrl)
            .apply {
                options.centerCrop = true
                options.circleCrop = true
            }
            .loadIntoView(holder.communityIcon)

        SupertextImageRequest.fromView(holder.coverImage, item.coverImageUrl)
            .apply { options.centerCrop = true }
            .loadIntoView(holder.coverImage)

        holder.titleText.text = item.communityName
        holder.descriptionText.text = item.description

        // Unlike CommunitiesListAdapter, which passes the holder, this passes the listener itself.
        // It is set on each bind so that a recycled view acts on its current item.
        holder.itemView.setOnClickListener(CommunityItemClickListener(3, onCommunityClickListener, item))
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HighlightedViewHolder = HighlightedViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_community_highlighted,
            parent,
            false
        )
    )

    companion object {
        // Uses the same rule as CommunitiesListAdapter, with identity by id and contents by
        // equals. A community whose fields change under the same id is therefore rebound in place.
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
