/*
 * Feeds a RecyclerView of users who can be mentioned, keeping the list in an AsyncListDiffer so
 * that submitted lists are diffed off the main thread and applied as item changes. Each row shows
 * an avatar, either a loaded thumbnail or letters, plus the display name, and a tap hands the
 * bound item to the callback given at construction.
 */
package se.elvivel.android.ui.mentions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.composemessage.InputMessageView
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.Size

class MentionsUsersListAdapter (
    private val onUserClick: (InputMessageView.UserMentionable) -> Unit
) : RecyclerView.Adapter<MentionsUsersListAdapter.UserMentionsListItemHolder>() {
    /**
     * Callers push new lists through this differ. The item count, item IDs and binding all read
     * its currentList, so the adapter keeps no list of its own.
     */
    val differ = AsyncListDiffer<InputMessageView.UserMentionable>(this, diffCallback)


    class UserMentionsListItemHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        val avatarView: SupertextAvatarView
        val nameView: TextView

        init {
            avatarView = layoutView.findViewById(R.id.avatar)
            nameView = layoutView.findViewById(R.id.name)
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<InputMessageView.UserMentionable>() {
            // Rows are the same item when their user IDs match, so a new name or image for the
            // same user becomes a change rather than a remove plus an insert.
            override fun areItemsTheSame(oldUser: InputMessageView.UserMentionable, newUser: InputMessageView.UserMentionable): Boolean {
                return oldUser.user.userId == newUser.user.userId
            }

            override fun areContentsTheSame(oldUser: InputMessageView.UserMentionable, newUser: InputMessageView.UserMentionable): Boolean {
                // Content equality uses equals on the whole mentionable, so any differing field
                // triggers a rebind.
                return oldUser == newUser
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return differ.currentList[position].user.userId
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserMentionsListItemHolder {
        return UserMentionsListItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_oned_user, parent, false))
    }

    override fun onBindViewHolder(holder: UserMentionsListItemHolder, position: Int) {
        val userable = differ.currentList[position]

        with(userable.user) {
            if (hasImage()) {
                // The !! means that a user for whom hasImage() is true but whose image or
                // thumbnailUrl is null throws here.
                SupertextImageRequest.fromContext(holder.itemView.context, image?.thumbnailUrl!!).apply {
                    // Both sides use the same dimension, so the request asks for a square image.
                    setSize(
                        Size(
                            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_migrated_all),
                            holder.itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_migrated_all)
                        )
                    )
                    options.centerCrop = true
                    options.showPlaceholder = true
                    loadIntoView(holder.avatarView.avatarView)
                }
            } else {
                holder.avatarView.setLettersAvatarData(userId, getDisplayName())
            }

            holder.avatarView.setWithStory(hasActiveStories())
            holder.nameView.text = getDisplayName()
            // Set on every bind so that the listener captures the item now at this position, not
            // one from an earlier bind of a recycled holder.
            holder.itemView.setOnClickListener { onUserClick(userable) }
        }
    }
}
