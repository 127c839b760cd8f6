/*
 * Holds one curated grid cell's views, looked up once when the holder is created, plus the
 * listener that the kind-2 click handler reads to report taps.
 */
package se.elvivel.android.ui.community.list

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.SupertextAvatarView

class CuratedGridViewHolder(
	val view: View,
	val onCommunityClickListener: OnCommunityClickListener,
) : RecyclerView.ViewHolder(view) {
	val nameText: AppCompatTextView = itemView.findViewById(R.id.name)
	val memberCountText: AppCompatTextView = itemView.findViewById(R.id.member_count)
	val avatar: SupertextAvatarView = itemView.findViewById(R.id.avatar)
}
