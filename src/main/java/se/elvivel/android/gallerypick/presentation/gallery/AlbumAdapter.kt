/*
 * Shows gallery albums in a RecyclerView, one list_album row per entry of the list passed in.
 * onCreateViewHolder inflates a row and looks up its three views once, and onBindViewHolder fills
 * them for a position and attaches a GalleryClickListener built from this adapter, the album, its
 * position and the constant 2. The adapter reads the caller's list by reference, so whoever
 * changes that list must notify the adapter.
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
import se.elvivel.android.gallerypick.domain.GalleryAlbum

class AlbumAdapter(private val albumsList: ArrayList<GalleryAlbum>,
                   val clickListener: GalleryAlbumClickListener)
    : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return albumsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            albumsList[position].let { album ->
                Glide.with(thumbnail.context)
                    .`as`(Drawable::class.java)
                    .load(album.thumbnail)
                    .transform(CenterCrop())
                    .sizeMultiplier(0.75f)
                    .into(thumbnail)
                title.text = album.name
                albumLayout.setOnClickListener(GalleryClickListener(this@AlbumAdapter, album, position, 2))

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_album, parent, false))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val albumLayout: RelativeLayout = view.findViewById(R.id.layout_click)
        val thumbnail: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
    }

    interface GalleryAlbumClickListener {
        fun onAlbumClick(album: GalleryAlbum)
    }
}
