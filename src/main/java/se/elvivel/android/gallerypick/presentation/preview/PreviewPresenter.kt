/*
 * Keeps the media list under preview and the page being edited, and on finish writes the view's
 * fields into that item before handing the whole list to the view.
 */
package se.elvivel.android.gallerypick.presentation.preview

import se.elvivel.android.gallerypick.domain.GalleryMediaList

class PreviewPresenter {
    lateinit var view: PreviewView
    var mediaList: GalleryMediaList? = null
    /**
     * Must match the pager's page; the activity updates it in onPageSelected.
     */
    var currentIndex = 0

    fun finishEditing(isFinal: Boolean) {
        // Nothing to save when the screen closed without any media
        if (mediaList?.media.isNullOrEmpty()) return
        mediaList!!.media!![currentIndex].label = view.text
        mediaList!!.media!![currentIndex].isLoaded = view.isSelected
        view.returnResult(mediaList!!, isFinal)
    }
}
