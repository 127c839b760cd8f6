/*
 * Holds one persona row, looking up its name, description and avatar views once at construction so
 * binding does not search again, plus the click listener.
 */
package se.elvivel.android.ui.inbox.aipersonas

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.SupertextAvatarView

class CommunityListViewHolder(
    val view: View,
    val onCommunityListener: OnAiPersonasListListener
) : RecyclerView.ViewHolder(view) {
    val nameText: AppCompatTextView = view.findViewById(R.id.name)
    val descriptionText: AppCompatTextView = view.findViewById(R.id.description)
    val avatarView: SupertextAvatarView = view.findViewById(R.id.avatar)

    companion object {
        // The chat type that the adapter passes to the avatar loader for every persona row.
        const val defaultType = 0
    }
}
