/*
 * Shows SearchCommunityApi results in a RecyclerView, diffing each new list off the main thread
 * through an AsyncListDiffer. Callers submit lists through differ, and getItemCount and
 * onBindViewHolder read the same differ.currentList. A tapped row calls listener.onCommunityClick
 * with the result it currently shows.
 */
package se.elvivel.android.ui.community.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.domain.api.SearchCommunityApi
import se.elvivel.android.util.extensions.collapseWhitespace

class CommunitySearchAdapter(
  private val listener: OnCommunitySearchListener
) : RecyclerView.Adapter<CommunityListViewHolder>() {

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchCommunityApi>() {
      // Runs only for rows paired by id, so a result is redrawn when any of its fields changes.
      override fun areContentsTheSame(oldItem: SearchCommunityApi, newItem: SearchCommunityApi): Boolean {
        return oldItem == newItem
      }

      // Results count as the same row when their ids match, even if name or member count differ.
      override fun areItemsTheSame(oldItem: SearchCommunityApi, newItem: SearchCommunityApi): Boolean {
        return oldItem.id == newItem.id
      }
    }
  }

  val differ = AsyncListDiffer(this, DIFF_CALLBACK)

  override fun getItemCount(): Int {
    return differ.currentList.size
  }

  override fun onBindViewHolder(holder: CommunityListViewHolder, position: Int) {
    val navItem = differ.currentList[position]

    // Set on each bind so a recycled holder reports the result it shows now.
    holder.rootView.setOnClickListener {
      listener.onCommunityClick(navItem)
    }

    holder.nameView.text = navItem.name.stripUnsupportedCharacters()
    holder.descriptionView.text = navItem.description.collapseWhitespace()
    holder.memberCountView.text = navItem.membersCount.toString()
    holder.avatarView.loadAvatarByChatType(holder.rootView.context, 6, navItem.avatar.url)

    // The joined mark is hidden on every bind, so no search row shows it, recycled or not.
    holder.joinedMarkView.visibility = View.GONE
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityListViewHolder {
    return CommunityListViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_search_community, parent, false),
      listener
    )
  }
}
