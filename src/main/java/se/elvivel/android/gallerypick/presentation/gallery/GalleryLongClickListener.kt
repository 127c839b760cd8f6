/*
 * Reports a long press on a gallery media row to the adapter's click listener, passing the
 * position captured when the listener was made.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import android.view.View

class GalleryLongClickListener(private val adapter: GalleryAdapter, private val media: GalleryAdapter.GalleryItem, private val position: Int, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        when (kind) {
            0 -> adapter.clickListener.onMediaLongClick((media as GalleryAdapter.GalleryItem.Item).galleryMedia, position)
            else -> adapter.clickListener.onMediaLongClick((media as GalleryAdapter.GalleryItem.Item).galleryMedia, position)
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
