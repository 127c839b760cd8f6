/*
 * Holds the child views of one item_community row. They are looked up once, when the holder is
 * created, so that CommunitiesListAdapter can bind each row without repeated findViewById calls.
 */
package se.elvivel.android.ui.community.list

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.SupertextAvatarView

class CommunityListViewHolder(val view: View, onCommunityClickListener: OnCommunityClickListener) :
    RecyclerView.ViewHolder(view) {
    /**
     * Kept from construction. It is the holder itself that CommunitiesListAdapter hands to
     * CommunityItemClickListener.
     */
    val clickListener: OnCommunityClickListener
    val nameText: AppCompatTextView
    val descriptionText: AppCompatTextView
    val memberCountText: AppCompatTextView
    val avatarView: SupertextAvatarView
    val joinedMarkView: ImageView

    init {

        this.clickListener = onCommunityClickListener
        nameText = view.findViewById(R.id.name)
        descriptionText = view.findViewById(R.id.description)
        memberCountText = view.findViewById(R.id.member_count)
        // The type returned by the generic findViewById is inferred from each property's declared
        // type, here SupertextAvatarView.
        avatarView = view.findViewById(R.id.avatar)
        joinedMarkView = view.findViewById(R.id.joined_mark)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
