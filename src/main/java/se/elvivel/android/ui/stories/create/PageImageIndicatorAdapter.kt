/*
 * Shows a row of page thumbnails for a story being created and marks one of them with a border.
 * Image pages are loaded through SupertextImageRequest, and video pages show a frame read from the
 * video. The only state is the differ's current list: `setSelectedPage` rebuilds it with a new
 * selected flag, and a click on a thumbnail reports the position to the listener before selecting
 * that page.
 */
package se.elvivel.android.ui.stories.create

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.SupertextImageRequest

class PageImageIndicatorAdapter(
    private val userStatusClickListener: PreviewClickListener
) : RecyclerView.Adapter<PageImageIndicatorAdapter.PagePreviewViewHolder>() {

    companion object {

        /**
         * Both checks use full equality, so an item whose selected flag changed no longer counts
         * as the same item, and DiffUtil reports it as a removal plus an insertion, not a content
         * change.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoryIndicator>() {
            override fun areItemsTheSame(
                old: StoryIndicator,
                new: StoryIndicator
            ) =
                old == new

            override fun areContentsTheSame(
                old: StoryIndicator,
                new: StoryIndicator
            ) =
                old == new
        }
    }


    val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    /**
     * Each item is copied with `selected` set only where its index equals `position`. For three
     * pages and position 1 this gives [false, true, false], and an out-of-range position such as
     * -1 clears every border. No commit callback is passed.
     */
    fun setSelectedPage(position: Int) {
        differ.submitList(
            differ.currentList.mapIndexed { index, storyIndicator ->
                storyIndicator.withSelected(index == position)
            },
            null
        )
    }

    /**
     * Carries the adapter's click listener and a selection callback, so the click handler set in
     * `onBindViewHolder` needs nothing but the holder.
     */
    class PagePreviewViewHolder(
        view: View,
        val previewClickListener: PreviewClickListener,
        val onSelected: (position: Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        val image: ShapeableImageView = view.findViewById(R.id.preview)
        val border: View = view.findViewById(R.id.border)

        companion object {
            const val TYPE_PREVIEW = 0
        }
    }

    interface PreviewClickListener {
        fun onPreviewClicked(position: Int)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onBindViewHolder(holder: PagePreviewViewHolder, position: Int) {
        val item = differ.currentList[position]

        // The position is read when the click happens, not when the view is bound, so a moved item
        // reports where it is now. `NO_POSITION` (-1) would be forwarded and would clear the
        // selection.
        holder.itemView.setOnClickListener {
            holder.previewClickListener.onPreviewClicked(holder.adapterPosition)
            holder.onSelected(holder.adapterPosition)
        }

        if (item is StoryIndicator.ImageIndicator) {
            // A null image URI skips the load, and the view keeps whatever it showed before.
            item.imageUri?.let { imageUri ->
                SupertextImageRequest
                    .fromContextUri(
                        holder.image.context,
                        imageUri
                    )
                    .apply { options.crossFade = false }
                    .loadIntoView(holder.image)
            }
        } else if (item is StoryIndicator.VideoIndicator) {
            val context = holder.itemView.context
            val uri = item.videoUri
            // The retriever is released in `finally` even when `setDataSource` throws. Any
            // exception gives a null bitmap, and the image view is then left unchanged.
            val image: Bitmap? = try {
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(context, uri)
                    mmr.frameAtTime
                } finally {
                    mmr.release()
                }
            } catch (e: Exception) {
                null
            }
            if (image != null) {
                holder.image.setImageBitmap(image)
            }
        }

        // `View.GONE` also removes the border's space from layout, not only hides it.
        if (item.isSelected) {
            holder.border.visibility = View.VISIBLE
        } else {
            holder.border.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagePreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.image_preview,
                parent,
                false
            )
        // The selection callback is bound to this adapter's `setSelectedPage`, so a click both
        // notifies the listener and moves the border.
        return PagePreviewViewHolder(
            view,
            userStatusClickListener,
        ) { setSelectedPage(it) }
    }

    /**
     * Indicators are immutable. `withSelected` returns a data-class copy, which gives the differ a
     * new, unequal instance to compare.
     */
    sealed class StoryIndicator(open val selected: Boolean) {
        abstract fun withSelected(selected: Boolean): StoryIndicator
        open val isSelected get() = selected

        data class ImageIndicator(val imageUri: Uri?, override val selected: Boolean) :
            StoryIndicator(selected) {
            override fun withSelected(selected: Boolean): StoryIndicator {
                return copy(selected = selected)
            }
        }

        data class VideoIndicator(val videoUri: Uri, override val selected: Boolean) :
            StoryIndicator(selected) {
            override fun withSelected(selected: Boolean): StoryIndicator {
                return copy(selected = selected)
            }
        }
    }
}
