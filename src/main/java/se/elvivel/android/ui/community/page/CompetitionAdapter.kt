/*
 * Shows competition entries and section headers in a RecyclerView, using AsyncListDiffer to diff
 * each new list off the main thread. Callers submit lists through differ, and item count, view
 * type, binding and click lookup all read differ.currentList, so they stay in step with the last
 * applied list. Entry rows show a likes count or a completion label and pass taps to the listener;
 * header rows only show a title.
 */
package se.elvivel.android.ui.community.page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.R

import se.elvivel.android.ui.common.image.SupertextAvatarView

class CompetitionAdapter(
    private val context: Context,
    private val listener: CompetitionInteractionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the shown list; new lists go in through its submitList, and DIFF_CALLBACK decides
     * which rows are rebound.
     */
    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int): Int {
        return differ.currentList[position].type.viewType
    }

    /**
     * Casts holder from item.type, so this works only if Item's viewType is 0 and Header's is 1,
     * matching the holders onCreateViewHolder builds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = differ.currentList[position]
        val isItem = item.type == CompetitionItemType.Item
        val title = item.title

        if (isItem) {
            val competitionHolder = holder as CompetitionViewHolder
            val imageUrl: String = item.avatarImageUrl ?: ""
            competitionHolder.avatar.setChannelAvatar(imageUrl)
            competitionHolder.channelName.text = title
            val isCompleted = item.isCompleted
            val isLiked = item.isLiked
            val isWinner = item.isWinner

            // Completed entries show a winner or completed label instead of likes; otherwise
            // likesCount both picks the plural form and is the number shown.
            competitionHolder.membersCount.text =
                if (isCompleted) {
                    if (isWinner) context.getString(R.string.competition_entry_winner)
                    else context.getString(R.string.competition_entry_completed)
                } else {
                    context.resources.getQuantityString(
                        R.plurals.competition_likes,
                        item.likesCount,
                        item.likesCount
                    )
                }

            competitionHolder.winner.visibility = if (isWinner) View.VISIBLE else View.GONE
            competitionHolder.liked.visibility = if (isLiked) View.VISIBLE else View.GONE
            // Only completed non-winners are dimmed: completed and not winner gives 0.5, while a
            // completed winner or any open entry stays at 1.
            competitionHolder.parentLayout.alpha = if (isCompleted && !isWinner) 0.5f else 1f

        } else if (item.type == CompetitionItemType.Header) {
            val headerHolder = holder as CompetitionHeaderViewHolder
            headerHolder.title.text = title
        }
    }

    /**
     * Any view type other than 0 or 1 throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> CompetitionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_competition, parent, false),
                listener
            )
            1 -> CompetitionHeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_competition_header, parent, false)
            )
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Inner so the click handler can read the adapter's differ list.
     */
    inner class CompetitionViewHolder(
        view: View,
        private val inboxAdapterInteractionListener: CompetitionInteractionListener,
    ) : RecyclerView.ViewHolder(view) {

        val parentLayout: ConstraintLayout = view.findViewById(R.id.parent_layout)
        val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        val channelName: TextView = view.findViewById(R.id.channel_name)
        val membersCount: TextView = view.findViewById(R.id.members_count)
        val winner: ImageView = view.findViewById(R.id.winner)
        val liked: ImageView = view.findViewById(R.id.liked)

        init {
            view.setOnClickListener {
                // NO_POSITION occurs while the row is being removed or is not yet laid out;
                // indexing the list with it would throw.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                inboxAdapterInteractionListener.onCompetitionClick(differ.currentList[position])
            }
        }
    }

    inner class CompetitionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    companion object {
        /**
         * Rows match by id, so an entry whose fields change keeps its row and is rebound; contents
         * compare the whole items with equals.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CompetitionItem>() {

            override fun areItemsTheSame(old: CompetitionItem, new: CompetitionItem): Boolean {
                return old.id == new.id
            }

            override fun areContentsTheSame(old: CompetitionItem, new: CompetitionItem): Boolean {
                return old == new
            }
        }
    }
}
