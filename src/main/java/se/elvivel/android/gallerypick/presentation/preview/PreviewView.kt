/*
 * Contract the preview presenter uses to read and set the label and selection fields, toggle their
 * visibility, build the pages, and return the edited list with a final flag.
 */
package se.elvivel.android.gallerypick.presentation.preview

import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.gallerypick.domain.GalleryMediaList
import se.elvivel.android.gallerypick.presentation.BaseView

interface PreviewView : BaseView {
    val text: String

    var isSelected: Boolean

    fun returnResult(mediaList: GalleryMediaList, isFinal: Boolean)

    fun setTextInputVisible(isVisible: Boolean)
    fun setInputText(text: String?)

    fun showMedia(items: List<GalleryMedia>)
    fun setCheckboxVisible(isVisible: Boolean)
    fun showMediaItem(mediaItem: GalleryMedia)
}
