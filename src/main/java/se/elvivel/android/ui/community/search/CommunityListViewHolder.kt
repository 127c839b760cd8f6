/*
 * Keeps the views of one search-result row, found once per holder in the inflated item layout.
 * CommunitySearchAdapter fills name, description, member count and avatar, and sets the joined
 * mark's visibility, on every bind.
 */
package se.elvivel.android.ui.community.search

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.SupertextAvatarView

class CommunityListViewHolder(
  val rootView: View,
  private val listener: OnCommunitySearchListener
) : RecyclerView.ViewHolder(rootView) {

  val nameView = rootView.findViewById<AppCompatTextView>(R.id.name)
  val descriptionView = rootView.findViewById<AppCompatTextView>(R.id.description)
  val memberCountView = rootView.findViewById<AppCompatTextView>(R.id.member_count)
  val avatarView = rootView.findViewById<SupertextAvatarView>(R.id.avatar)
  val joinedMarkView = rootView.findViewById<ImageView>(R.id.joined_mark)
}
