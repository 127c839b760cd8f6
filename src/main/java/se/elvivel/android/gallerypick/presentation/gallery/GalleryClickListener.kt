/*
 * Routes a row click to the owning adapter's click listener, picking media or album handling by a
 * kind code fixed when the listener is made.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import se.elvivel.android.gallerypick.domain.GalleryAlbum

class GalleryClickListener(private val adapter: RecyclerView.Adapter<*>, private val target: Any, private val position: Int, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Kinds 0 and 1 both report media with the bound position; any other kind needs an
        // AlbumAdapter and a GalleryAlbum, or the casts throw ClassCastException.
        when (kind) {
            0 -> (adapter as GalleryAdapter).clickListener.onMediaClick((target as GalleryAdapter.GalleryItem.Item).galleryMedia, position)
            1 -> (adapter as GalleryAdapter).clickListener.onMediaClick((target as GalleryAdapter.GalleryItem.Item).galleryMedia, position)
            else -> (adapter as AlbumAdapter).clickListener.onAlbumClick((target as GalleryAlbum))
        }
    }
}
