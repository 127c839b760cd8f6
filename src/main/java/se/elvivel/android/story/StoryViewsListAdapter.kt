/*
 * Shows the people who viewed a story, one row per viewer with an avatar, view time, joined
 * reactions and name. Lists arrive through the public AsyncListDiffer, which compares old and new
 * items off the main thread and then updates the rows.
 */
package se.elvivel.android.story

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.emoji2.widget.EmojiTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.format.DateTimeFormat
import se.elvivel.android.R
import se.elvivel.android.repository.OwnStoryViewsData
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.extensions.isNotNullOrBlank

class StoryViewsListAdapter : RecyclerView.Adapter<StoryViewsListAdapter.UserReactionListItemHolder>() {
    /**
     * getItemCount and onBindViewHolder both read differ.currentList, so the adapter keeps no list
     * of its own. New data must be submitted through this differ.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount() = differ.currentList.size

    override fun onBindViewHolder(holder: UserReactionListItemHolder, position: Int) {
        differ.currentList[position].run {
            // A null or blank URL falls back to a letters avatar built from the name and id. This
            // check is what makes the non-null assertion below hold.
            if (viewerUserAvatarUrl.isNotNullOrBlank()) {
                SupertextImageRequest.fromContext(holder.itemView.context, viewerUserAvatarUrl!!)
                    .apply { options.showPlaceholder = true }
                    .loadIntoView(holder.avatarView.avatarView)
            } else {
                holder.avatarView.setLettersAvatarData(viewerUserName, viewerUserId)
            }
            // The timestamp is stored in seconds and Joda expects milliseconds. For example, 90
            // becomes 90000.
            holder.dateView.text =
                DateTimeFormat.forPattern("HH:mm, d MMMM YYYY").print(viewTimestampSeconds * 1000)

            holder.reactionTextView.text = joinReactions()

            holder.nameView.text = viewerUserName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserReactionListItemHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return UserReactionListItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_story_views, parent, false)
        )
    }

    class UserReactionListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView = view.findViewById<SupertextAvatarView>(R.id.avatar)
        /**
         * The name, date and reaction views are asserted non-null, so a layout that lacks one of
         * these ids fails as soon as the holder is created.
         */
        val nameView = view.findViewById<TextView?>(R.id.name)!!
        val dateView = view.findViewById<TextView?>(R.id.date)!!
        val reactionTextView = view.findViewById<EmojiTextView>(R.id.reaction_text_view)!!
    }


    companion object {

        private  val DIFF_CALLBACK = object : DiffUtil.ItemCallback<OwnStoryViewsData>() {
            override fun areItemsTheSame(
                oldItem: OwnStoryViewsData,
                newItem: OwnStoryViewsData
            ): Boolean {
                // Rows are matched by viewer id alone. A viewer whose details change keeps the
                // same row, and only its contents are compared.
                return oldItem.viewerUserId == newItem.viewerUserId
            }

            override fun areContentsTheSame(
                oldItem: OwnStoryViewsData,
                newItem: OwnStoryViewsData
            ): Boolean {
                // Reactions, name, avatar and view time are compared, so a change to any of them
                // rebinds the row.
                return oldItem.viewerUserId == newItem.viewerUserId &&
                        oldItem.viewerUserName == newItem.viewerUserName &&
                        oldItem.viewerUserAvatarUrl == newItem.viewerUserAvatarUrl &&
                        oldItem.viewTimestampSeconds == newItem.viewTimestampSeconds &&
                        oldItem.joinReactions() == newItem.joinReactions()
            }

        }
    }
}
