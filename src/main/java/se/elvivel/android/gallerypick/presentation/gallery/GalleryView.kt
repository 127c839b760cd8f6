/*
 * Declares what the gallery screen offers its presenter: list items and change notifications,
 * button and popup state, errors, loading and empty states, and returning results or closing. It
 * inherits Context from BaseView.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import se.elvivel.android.gallerypick.domain.GalleryAlbum
import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.gallerypick.presentation.BaseView

interface GalleryView : BaseView {
    fun confirmSelection(selectedItems: ArrayList<GalleryMedia>, editTextIfNotMedia: Boolean)
    fun returnResults(results: GalleryPickResults)
    fun showError(errorText: String)
    fun showMessageId(stringId: Int)
    fun showLimitReached()
    fun dismissPopups()
    fun setDoodleVisible(visible: Boolean)
    fun setSelectionButtons(enabled: Boolean, quality: Boolean)
    fun setNextEnabled(enabled: Boolean)
    fun showAlbum(album: GalleryAlbum?)
    /**
     * The list received here includes the header when present, so the positions given to
     * notifyItemChanged count it.
     */
    fun setItems(items : ArrayList<GalleryAdapter.GalleryItem>)
    fun notifyDataSetChanged()
    fun notifyItemChanged(position: Int)
    fun hideLoading()
    fun showEmptyState(visible: Boolean)
    fun showSelectedItems(selectedItems: ArrayList<GalleryAlbum>)
    fun close()
}
