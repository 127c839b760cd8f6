/*
 * Lists the users who reacted to a message, one row each with an avatar, a name, the reaction text
 * and either the time it was set or, for the current user, a label. Rows are read from differ, an
 * AsyncListDiffer whose list is replaced through its submitList, which computes changes in the
 * background and dispatches them to this adapter. onCreateViewHolder inflates a row whose holder
 * caches its views. onBindViewHolder fills those views from differ.currentList and sends row
 * clicks to onItemClickListener.
 */
package se.elvivel.android.ui.reactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import se.elvivel.android.R
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.Size

class ReactionsUsersListAdapter(val onItemClickListener: (ReactionUser) -> Unit) : RecyclerView.Adapter<ReactionsUsersListAdapter.UserReactionListItemHolder>() {

    companion object {
        /**
         * Rows are matched by userStId, so a changed reaction or time for the same user updates
         * the row in place instead of removing and reinserting it; contents use data-class
         * equality over reaction and every ReactionAdapterData field, with user compared by its
         * own equals.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ReactionUser>() {
            override fun areItemsTheSame(oldReactionUser: ReactionUser, newReactionUser: ReactionUser): Boolean {
                return oldReactionUser.reactionData.userStId == newReactionUser.reactionData.userStId
            }

            override fun areContentsTheSame(oldReactionUser: ReactionUser, newReactionUser: ReactionUser): Boolean {
                return oldReactionUser == newReactionUser
            }
        }
    }

    /**
     * getItemCount and onBindViewHolder both read currentList, which stays empty until a list is
     * submitted.
     */
    val differ: AsyncListDiffer<ReactionUser> = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemId(position: Int): Long {
        val item = differ.currentList[position]
        // The ID depends only on userStId, the same identity DIFF_CALLBACK uses for matching rows.
        return item.reactionData.userStId.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: UserReactionListItemHolder, position: Int) {
        val reactionUser = differ.currentList[position]
        val (reaction, reactionData) = reactionUser
        val user = reactionData.user
        holder.apply {
            // Three cases: a known user with an image loads its thumbnail, a known user without
            // one gets letters built from the display name and userStId, and a null user gets a
            // "?" avatar with a fixed unknown-reactor name.
            if (user != null) {
                if (user.hasImage()) {
                    val imageUrl = user.image?.getThumbnailUrl()!!
                    SupertextImageRequest.fromContext(itemView.context, imageUrl).apply {
                            // Width and height are both the avatar_xs dimension in pixels, and
                            // centerCrop fills that square.
                            setSize(Size(itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_xs), itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_xs)))
                            options.centerCrop = true
                            options.showPlaceholder = true
                            loadIntoView(avatarView.avatarView)
                    }
                    nameView.text = user.getDisplayName()
                } else {
                    avatarView.setLettersAvatarData(user.getDisplayName(), reactionData.userStId)
                    nameView.text = user.getDisplayName()
                }
            } else {
                avatarView.setLettersAvatarDataFromPhone("?", null)
                nameView.text = nameView.context.getString(R.string.reaction_dialog_unknown_reactor_name)
            }

            // Own reactions show a label instead of the time they were set
            val messageIsSelf = user?.isSelf ?: false
            val dateString = if (messageIsSelf) {
                "" + reactionTextView.context.getString(R.string.chat_item_reactions_label)
            } else {
                // A 24-hour time followed by the day, the full month name and the year.
                val dateFormat = DateTimeFormat.forPattern("HH:mm, d MMMM YYYY")
                dateFormat.print(reactionData.setAt)
            }
            dateView.text = dateString

            reactionTextView.text = reaction
            // The listener is set again on every bind, so a recycled holder reports the row it now
            // shows, not the one it showed before.
            this.itemView.setOnClickListener {
                onItemClickListener(reactionUser)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserReactionListItemHolder {
        return UserReactionListItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_reaction_dialog, parent, false)
        )
    }

    /**
     * onBindViewHolder destructures this as (reaction, reactionData), so the order of the two
     * properties matters.
     */
    data class ReactionUser(
            val reaction: String,
            val reactionData: ReactionAdapterData
    )

   /**
    * user may be null, and onBindViewHolder then shows an unknown reactor; setAt is shown only
    * when user is not the current user.
    */
   data class ReactionAdapterData(
        val messageStId: String,
        val chatStId: String,
        val userStId: String,
        val setAt: DateTime,
        val user: User?
   )

    /**
     * Each child view is looked up once when the holder is created, so binding never searches the
     * layout again.
     */
    class UserReactionListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: SupertextAvatarView = view.findViewById(R.id.avatar)
        val nameView: TextView = view.findViewById(R.id.name)
        val dateView: TextView = view.findViewById(R.id.date)
        val reactionTextView: AppCompatTextView = view.findViewById(R.id.reaction_text_view)
    }

}
