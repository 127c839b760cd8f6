/*
 * Caches one highlighted item's cover, icon, title and description views, so binding code does not
 * call findViewById on every bind.
 */
package se.elvivel.android.ui.community.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class HighlightedViewHolder(view: View): RecyclerView.ViewHolder(view) {
	val coverImage: ImageView = itemView.findViewById(R.id.image_cover)
	val communityIcon: ImageView = itemView.findViewById(R.id.icon_community)
	val titleText: TextView = itemView.findViewById(R.id.title_text)
	val descriptionText: TextView = itemView.findViewById(R.id.description_text)
}
