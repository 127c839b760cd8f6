/*
 * Lists the media of the current album in a RecyclerView, optionally led by an add-photo header.
 * The presenter replaces items wholesale. Each item's viewType drives getItemViewType, and
 * onCreateViewHolder uses it to pick the header or the media layout. onBindViewHolder then either
 * wires the header to onAddPhotoClick or fills a media cell with its thumbnail, selection number
 * and video or gif badge. Click and long-click handling for media cells is delegated to
 * GalleryClickListener and GalleryLongClickListener objects, which are built per bind with this
 * adapter, the item and its position.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import se.elvivel.android.R
import java.util.concurrent.TimeUnit
import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.gallerypick.presentation.view.SquareRelativeLayout

class GalleryAdapter(val clickListener : GalleryItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This must match the viewType of AddPhotoHeader.instance (0); every other view type inflates
     * the media layout.
     */
    val viewTypeAddPhoto = 0

    /**
     * The property has no custom setter, so assigning a new list does not refresh the view; the
     * caller must notify afterwards.
     */
    var items : List<GalleryItem> = listOf()

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * The header instance reports 0 and every Item reports 1. onCreateViewHolder relies on these
     * values to choose the holder class.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            // AddPhotoHeader is not a data class, so this equality is identity with the shared
            // instance. Only that instance gets the add-photo handler.
            item == GalleryItem.AddPhotoHeader.instance -> {
                holder.itemView.setOnClickListener { clickListener.onAddPhotoClick() }
            }
            item is GalleryItem.Item -> {
                // The cast holds because an Item always reports view type 1, which
                // onCreateViewHolder turns into a ViewHolderItem.
                val itemHolder = holder as ViewHolderItem
                itemHolder.apply {
                    Glide.with(thumbnail.context)
                        .`as`(Drawable::class.java)
                        .load(item.galleryMedia.uri)
                        .transform(CenterCrop())
                        .sizeMultiplier(0.75f)
                        .into(thumbnail)
                    // Both the whole cell and its check area get click and long-click listeners.
                    // The last argument, 0 or 1, tells them apart.
                    squareLayout.setOnClickListener(GalleryClickListener(this@GalleryAdapter, item, position, 0))
                    checkLayout.setOnClickListener(GalleryClickListener(this@GalleryAdapter, item, position, 1))
                    squareLayout.setOnLongClickListener(GalleryLongClickListener(this@GalleryAdapter, item, position, 0))
                    checkLayout.setOnLongClickListener(GalleryLongClickListener(this@GalleryAdapter, item, position, 1))
                    // The presenter sets isLoaded on selected media, so the check overlay appears
                    // only for those. selectionNumber shows the 1-based pick order.
                    checkLayout.visibility = if(item.galleryMedia.isLoaded) View.VISIBLE else View.GONE
                    selectionNumber.text = item.galleryMedia.selectionIndex.toString()
                    // media type 4 shows the video badge, media type 3 the gif badge
                    videoLayout.visibility = if(item.galleryMedia.mediaType == 4) View.VISIBLE else View.GONE
                    val duration = item.galleryMedia.duration
                    // Under one second the duration shows as 00:00. For example, 125400 gives s =
                    // 125, m = 2 and sToM = 5, so the text is "02:05". Minutes are not capped at
                    // 59, so 3725000 shows "62:05".
                    val stringDuration : String = when {
                        duration < 1000 -> "00:00"
                        else -> {
                            val s = (duration / 1000).toLong()
                            val m = TimeUnit.SECONDS.toMinutes(s)
                            val sToM = s - TimeUnit.MINUTES.toSeconds(m)
                            val minutes = String.format("%02d", m)
                            val seconds = String.format("%02d", sToM)
                            "$minutes:$seconds"
                        }
                    }
                    durationText.text = stringDuration
                    gifLayout.visibility = if(item.galleryMedia.mediaType == 3) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * The view type is 0 for the header and anything else for media, matching the values returned
     * by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeAddPhoto) {
            ViewHolderAddPhoto(LayoutInflater.from(parent.context).inflate(R.layout.list_add_photo_media, parent, false))
        } else {
            ViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.list_gallery_media, parent, false))
        }
    }

    interface GalleryItemClickListener {
        fun onAddPhotoClick()
        fun onMediaClick(galleryMedia: GalleryMedia, position: Int)
        fun onMediaLongClick(galleryMedia: GalleryMedia, position: Int)
    }

    class ViewHolderAddPhoto(view: View) : RecyclerView.ViewHolder(view)

    class ViewHolderItem(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.image)
        val squareLayout: SquareRelativeLayout = view.findViewById(R.id.layout_click)
        val checkLayout: RelativeLayout = view.findViewById(R.id.layout_check)
        val selectionNumber: TextView = view.findViewById(R.id.selector_text)
        private val labelView: TextView = view.findViewById(R.id.label)
        val durationText: TextView = view.findViewById(R.id.duration)
        val videoLayout: RelativeLayout = view.findViewById(R.id.layout_video)
        val gifLayout: RelativeLayout = view.findViewById(R.id.layout_gif)
    }

    /**
     * The sealed hierarchy limits list entries to media items and the header, and each carries the
     * view type used by the adapter.
     */
    sealed class GalleryItem(val viewType: Int) {
        data class Item(val galleryMedia: GalleryMedia) : GalleryItem(1)
        class AddPhotoHeader(viewType: Int) : GalleryItem(viewType) {
            companion object {
                /**
                 * This is the single header used everywhere, and onBindViewHolder identifies the
                 * header by comparing against it.
                 */
                val instance = AddPhotoHeader(0)
            }
        }
    }
}
