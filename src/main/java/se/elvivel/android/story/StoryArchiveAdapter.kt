/*
 * Renders a flat list of archive rows held by an `AsyncListDiffer`, which is the only source of
 * the current list for count, type and bind. Header rows get view type 0 and everything else gets
 * 1, which the activity relies on for span sizes. Bind shows either a formatted date or a preview
 * image with a video marker. A tile click passes its `Story` to the constructor callback.
 */
package se.elvivel.android.story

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
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.repository.Story
import se.elvivel.android.repository.StoryType
import se.elvivel.android.ui.common.image.SupertextImageRequest

class StoryArchiveAdapter(
    private val onItemClick: (Story) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Rows are matched by `id` alone, so ids must be unique across headers and media. The
         * data-class equality in `areContentsTheSame` makes a row with the same id but a changed
         * `story` or timestamp rebind instead of moving.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoryArchiveItem>() {
            override fun areContentsTheSame(
                oldItem: StoryArchiveItem,
                newItem: StoryArchiveItem
            ): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: StoryArchiveItem,
                newItem: StoryArchiveItem
            ): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun getItemCount(): Int {
        return differ.getCurrentList().size
    }

    /**
     * Any non-header row returns 1. Because `StoryArchiveItem` is sealed with only `Header` and
     * `Media`, the `Media` cast in bind holds for type 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = differ.getCurrentList()[position]
        return when (item) {
            is StoryArchiveItem.Header -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val header = differ.getCurrentList()[position] as StoryArchiveItem.Header
                val viewHolder = holder as HeaderViewHolder
                // The header's seconds timestamp is shown as the day, the full month name and a
                // four-digit year.
                val dateText = SupertextTime
                    .fromSeconds(header.dateTimestampSeconds)
                    .formatPattern("d MMMM, yyyy")
                viewHolder.title.setText(dateText)
            }
            1 -> {
                val item = differ.getCurrentList()[position] as StoryArchiveItem.Media
                val viewHolder = holder as ImageItemViewHolder
                val story = item.story
                SupertextImageRequest
                    .fromContext(holder.itemView.context, story.storyUrlPreview)
                    .loadIntoView(viewHolder.image)

                // Visibility is set in both cases because holders are recycled; a holder that last
                // showed a video would otherwise keep its icon on a photo.
                val videoIconVisibility = if (story.storyType == StoryType.VIDEO) View.VISIBLE else View.GONE
                viewHolder.videoIcon.visibility = videoIconVisibility

                // The listener is replaced on every bind so that a recycled holder reports the
                // story it now shows, not the one it showed before.
                viewHolder.container.setOnClickListener {
                    onItemClick(story)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 inflates the header layout; any other value inflates the media tile layout.
        return if (viewType == 0) {
            HeaderViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.recycler_item_header, parent, false)
            )
        } else {
            ImageItemViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.recycler_item_media, parent, false)
            )
        }
    }

    class ImageItemViewHolder(
        layoutView: View
    ) : RecyclerView.ViewHolder(layoutView) {
        val container: ConstraintLayout = layoutView.findViewById(R.id.container)
        val image: ImageView = layoutView.findViewById(R.id.image)
        val videoIcon: ImageView = layoutView.findViewById(R.id.video_icon)
    }

    class HeaderViewHolder(
        layoutView: View
    ) : RecyclerView.ViewHolder(layoutView) {
        val title: TextView = layoutView.findViewById(R.id.txt)
    }
}
