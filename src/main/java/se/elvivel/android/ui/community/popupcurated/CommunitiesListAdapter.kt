/*
 * Shows CommunityEntity rows in a RecyclerView and works out list changes off the main thread
 * through an AsyncListDiffer. Callers hand new lists to differ, and both the item count and
 * binding read differ.currentList, so they always agree on the list. Each bound row sends a tap to
 * onItemClick with the entity it shows.
 */
package se.elvivel.android.ui.community.popupcurated

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.util.extensions.collapseWhitespace

class CommunitiesListAdapter(
  private val onItemClick: (CommunityEntity) -> Unit
) : RecyclerView.Adapter<CommunityListViewHolder>() {

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CommunityEntity>() {
      // Runs only for rows that areItemsTheSame paired by id, so a row is redrawn when any field
      // of the entity differs.
      override fun areContentsTheSame(oldItem: CommunityEntity, newItem: CommunityEntity): Boolean {
        return oldItem == newItem
      }

      // Rows are matched by id, so an edited community moves or updates in place instead of being
      // removed and added again.
      override fun areItemsTheSame(oldItem: CommunityEntity, newItem: CommunityEntity): Boolean {
        return oldItem.id == newItem.id
      }
    }
  }

  val differ = AsyncListDiffer(this, DIFF_CALLBACK)

  override fun getItemCount(): Int {
    return differ.currentList.size
  }

  override fun onBindViewHolder(holder: CommunityListViewHolder, position: Int) {
    val item = differ.currentList[position]

    // The listener is set again on every bind so that a recycled holder reports its current item,
    // not the one it showed before.
    holder.rootView.setOnClickListener {
      onItemClick(item)
    }

    holder.nameView.text = item.communityName.stripUnsupportedCharacters()
    holder.descriptionView.text = item.description.collapseWhitespace()
    holder.avatarView.loadAvatarByChatType(holder.rootView.context, 6, item.avatarThumbnailUrl)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityListViewHolder {
    return CommunityListViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_curated_community, parent, false),
      onItemClick
    )
  }
}
