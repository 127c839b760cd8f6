/*
 * Keeps the views of one curated-community row, found once when the holder is created, so
 * CommunitiesListAdapter can set name, description and avatar on each bind without searching the
 * layout again.
 */
package se.elvivel.android.ui.community.popupcurated

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.common.image.SupertextAvatarView

class CommunityListViewHolder(
  val rootView: View,
  private val onClick: (CommunityEntity) -> Unit
) : RecyclerView.ViewHolder(rootView) {

  val nameView = rootView.findViewById<AppCompatTextView>(R.id.name)
  val descriptionView = rootView.findViewById<AppCompatTextView>(R.id.description)
  val avatarView = rootView.findViewById<SupertextAvatarView>(R.id.avatar)
}
