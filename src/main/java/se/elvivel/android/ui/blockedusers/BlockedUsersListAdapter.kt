/*
 * Shows users as rows with an avatar and display name and reports row clicks through onItemClick.
 * Lists go to differ, which compares old and new lists in the background with DIFF_CALLBACK and
 * dispatches row changes to this adapter; every count, id and bind reads differ.currentList. Each
 * holder looks up its avatar and name views once, and binding either loads the user's thumbnail or
 * falls back to a letters avatar.
 */
package se.elvivel.android.ui.blockedusers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.Size

class BlockedUsersListAdapter(
    private val onItemClick: (User) -> Unit,
) : RecyclerView.Adapter<BlockedUsersListAdapter.BlockedUsersListItemHolder>() {

    val differ: AsyncListDiffer<User> = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemId(position: Int): Long = differ.currentList[position].userId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUsersListItemHolder =
        BlockedUsersListItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_blocked_user, parent, false))

    /**
     * The click listener is reset on every bind so that a recycled row reports the user it now
     * shows, not an earlier one.
     */
    override fun onBindViewHolder(holder: BlockedUsersListItemHolder, position: Int) {
        val item = differ.currentList[position]
        if (item.hasImage()) {
            // Relies on hasImage meaning both image and its thumbnail URL are non-null; otherwise
            // this assertion throws.
            val thumbnailUrl = item.image?.getThumbnailUrl()!!
            SupertextImageRequest
                .fromContext(holder.itemView.context, thumbnailUrl).apply {
                    val avatarSize = holder.itemView.context.resources
                        .getDimensionPixelSize(R.dimen.blocked_user_avatar_size)
                    // Asks for a square image with both sides equal to the
                    // blocked_user_avatar_size dimension in pixels.
                    setSize(Size(avatarSize, avatarSize))
                    options.centerCrop = true
                    options.showPlaceholder = true
                }
                .loadIntoView(holder.avatar.avatarView)
        } else {
            // Users without an image get an avatar built from their id and display name.
            holder.avatar.setLettersAvatarData(item.userId, item.getDisplayName())
        }
        holder.name.text = item.getDisplayName()
        holder.itemView.setOnClickListener {
            onItemClick(item)
        }
    }

    companion object {
        /**
         * Rows count as the same user by userId and are rebound only when equals reports a change,
         * so a renamed user updates in place rather than being removed and re-added.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<User>() {
            override fun areContentsTheSame(oldUser: User, newUser: User): Boolean =
                oldUser == newUser

            override fun areItemsTheSame(oldUser: User, newUser: User): Boolean =
                oldUser.userId == newUser.userId
        }
    }

    class BlockedUsersListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        val name: TextView = view.findViewById(R.id.name)
    }
}
