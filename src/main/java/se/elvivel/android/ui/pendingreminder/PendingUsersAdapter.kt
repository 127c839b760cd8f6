/*
 * Renders users as RecyclerView rows with an avatar and display name, and hands a tapped user to
 * onUserSelected. Lists arrive through the public differ, which diffs each submitted list in the
 * background and then notifies this adapter. The item count, item ids and row binding all read
 * differ.currentList.
 */
package se.elvivel.android.ui.pendingreminder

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

class PendingUsersAdapter(private val onUserSelected: (User) -> Unit) : RecyclerView.Adapter<PendingUsersAdapter.UserListItemHolder>() {

    class UserListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: SupertextAvatarView = view.findViewById(R.id.avatar)
        val nameView: TextView = view.findViewById(R.id.name)
    }

    companion object {
        /**
         * Rows match by userId, and a matched row is rebound only when the two User objects differ
         * by equals.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<User>() {
            override fun areItemsTheSame(oldUser: User, newUser: User) =
                oldUser.userId == newUser.userId

            override fun areContentsTheSame(oldUser: User, newUser: User) =
                oldUser == newUser
        }
    }

    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount() = differ.currentList.size

    /**
     * The item id is the userId, the same key the diff uses to match rows.
     */
    override fun getItemId(position: Int) = differ.currentList[position].userId

    override fun onBindViewHolder(holder: UserListItemHolder, position: Int) {
        val user = differ.currentList[position]

        val avatar = holder.avatarView
        if (user.hasImage()) {
            SupertextImageRequest.fromContext(holder.itemView.context, user.image?.getThumbnailUrl()!!)
                .apply {
                    // Loads the thumbnail into a square with avatar_size pixels on each side,
                    // center-cropped, with a placeholder shown until the image arrives.
                    setSize(
                        Size(
                            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_size),
                            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_size)
                        )
                    )
                    options.centerCrop = true
                    options.showPlaceholder = true
                }
                .loadIntoView(avatar.avatarView)
        } else {
            // Without an image, the avatar is drawn from letters keyed by the userId and the
            // display name.
            avatar.setLettersAvatarData(user.userId, user.getDisplayName())
        }
        holder.nameView.text = user.getDisplayName()
        // This is set on every bind, so a recycled holder reports the user it now shows rather
        // than an earlier one.
        holder.itemView.setOnClickListener { onUserSelected(user) }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserListItemHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.fragment_pending_user, parent, false)

        return UserListItemHolder(view)

    }



}
