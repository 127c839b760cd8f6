/*
 * Holds the state of a picking session: the open album, the media shown, the ordered selection,
 * and the chosen quality and doodle options. openAlbum and clearAlbum load media from DataProvider
 * using the include flags from openPickOptions, then pass it through showMedia to the view.
 * onMediaClick toggles an item and either renumbers the selection and refreshes the buttons, or
 * finishes immediately when only one item may be picked. finishSelection maps the selection into
 * GalleryPickResults and closes the view. openPickOptions is lateinit, so it must be assigned
 * before any of these methods runs.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import android.net.Uri
import se.elvivel.android.R
import java.util.concurrent.TimeUnit
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.gallerypick.data.DataProvider
import se.elvivel.android.gallerypick.domain.GalleryAlbum
import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.mediapicker.MediaPicker

class GalleryPresenter(private val resourceProvider: ResourceProvider, val view: GalleryView) {

    private val dataProvider = DataProvider
    var currentAlbum: GalleryAlbum? = null
    lateinit var openPickOptions: MediaPicker.OpenPickOptions
    /**
     * List order is pick order, and each item's selectionIndex is its index plus one.
     */
    val selectedItems: ArrayList<GalleryMedia> = arrayListOf()
    /**
     * This mirrors the media currently shown, without the header. restoreSelection matches against
     * it by equality.
     */
    val mediaItems: ArrayList<GalleryMedia> = arrayListOf()
    val mediaBuffer: ArrayList<GalleryAlbum> = arrayListOf()
    var doodleOptions = DoodleOptions(emptyList())
    var outgoingQuality: AttachmentOutgoingQuality = AttachmentOutgoingQuality.Undefined

    fun openAlbum(album: GalleryAlbum) {
        currentAlbum = album
        view.showAlbum(album)
        showMedia(
            dataProvider.getMedia(
                view.context,
                album.id,
                openPickOptions.includeImages,
                openPickOptions.includeGif,
                openPickOptions.includeVideo
            ), false
        )
    }

    fun clearAlbum() {
        currentAlbum = null
        view.showAlbum(null)
        // Unlike openAlbum, this passes -1 where an album id goes. It is also the only path that
        // can add the header, depending on enableAddPhoto.
        showMedia(
            dataProvider.getMedia(
                view.context,
                -1,
                openPickOptions.includeImages,
                openPickOptions.includeGif,
                openPickOptions.includeVideo
            ), openPickOptions.enableAddPhoto
        )
    }

    fun finishSelection() {
        val pickResults = selectedItems.map {
            // Every result carries the same outgoingQuality value held at the moment of finishing.
            GalleryPickResults.PickResult(Uri.parse(it.uri), it.label, it.mediaType, it.isSelected, outgoingQuality)
        }
        val results = GalleryPickResults(ArrayList(pickResults))
        view.returnResults(results)
        view.close()
    }

    fun onMediaClick(clickedItem: GalleryMedia, itemPosition: Int) {
        val maxVideoDuration = openPickOptions.videoMaxDurationMilliseconds
        // media type 4 is a video, which may be limited in length
        if (clickedItem.mediaType == 4 && maxVideoDuration != null) {
            if (clickedItem.duration > maxVideoDuration) {
                // For example, a limit of 90000 ms gives maxMinutes 1, so the minutes message says
                // 1 and the extra 30 s are dropped. A limit of 45000 ms gives 0 minutes, so the
                // seconds message with 45 is used.
                val maxMinutes = TimeUnit.MILLISECONDS.toMinutes(maxVideoDuration)
                val maxSeconds = TimeUnit.MILLISECONDS.toSeconds(maxVideoDuration)
                val errorText = if (maxMinutes != 0L) {
                    resourceProvider.getFormattedString(R.string.error_max_video_duration_minutes, maxMinutes)
                } else {
                    resourceProvider.getFormattedString(R.string.error_max_video_duration_seconds, maxSeconds)
                }
                view.showError(errorText)
                view.showLimitReached()
                return
            }
        }
        view.dismissPopups()
        val canSelectMultiple = openPickOptions.maxItemSelectionCount > 1
        // With a limit of 1 or less the toggle always happens. With a higher limit, a new pick is
        // refused once the limit is reached, while deselecting is always allowed. For example,
        // with a limit of 3 and three picks, clicking an unpicked item does nothing.
        if (!canSelectMultiple || selectedItems.size < this.openPickOptions.maxItemSelectionCount || clickedItem.isLoaded) {
            clickedItem.isLoaded = !clickedItem.isLoaded
            // An equal item already selected is replaced, which keeps the selection free of duplicates.
            if (clickedItem.isLoaded) {
                val existingIndex = selectedItems.indexOf(clickedItem)
                if (existingIndex >= 0) selectedItems[existingIndex] = clickedItem else selectedItems.add(clickedItem)
            } else {
                selectedItems.remove(clickedItem)
            }
            if (canSelectMultiple) {
                view.notifyItemChanged(itemPosition)
                // Renumbering after a removal closes gaps. For example, dropping the first of
                // three picks turns the others into 1 and 2.
                for (index in selectedItems.indices) {
                    selectedItems[index].selectionIndex = index + 1
                }
                view.notifyDataSetChanged()
                updateButtons()
            } else {
                // In single mode a pick ends the session at once. A deselect leaves the list empty
                // and does nothing further.
                if (selectedItems.size == 1) {
                    finishSelection()
                }
            }
        }
    }

    /**
     * Rebuilds the selection from a previously saved list. Entries still marked isLoaded are kept
     * and replace the equal entry in mediaItems, while unmarked ones clear the flag and label of
     * the matching shown item. The selection is then renumbered and the loading indicator hidden.
     */
    fun restoreSelection(selectedItems: List<GalleryMedia>) {
        this.selectedItems.clear()
        for (selectedItem in selectedItems) {
            val index = mediaItems.indexOf(selectedItem)
            if (selectedItem.isLoaded) {
                this.selectedItems.add(selectedItem)
                if (index >= 0) {
                    mediaItems[index] = selectedItem
                }
            } else if (index >= 0) {
                mediaItems[index].isLoaded = false
                mediaItems[index].label = null
            }
        }
        for (index in this.selectedItems.indices) {
            this.selectedItems[index].selectionIndex = index + 1
        }
        view.notifyDataSetChanged()
        updateButtons()
        view.hideLoading()
    }

    fun updateButtons() {
        val options = openPickOptions
        // onlyText is true when at most one item may be picked, and it turns off the doodle, next
        // and selection buttons.
        val onlyText = options.maxItemSelectionCount == 1
        // doodling is offered only for a single item of media type 1 (image)
        view.setDoodleVisible(
            selectedItems.size == 1
                    && selectedItems[0].mediaType == 1
                    && !onlyText
                    && options.enableDoodleOption
        )
        view.setNextEnabled(selectedItems.size >= 1 && !onlyText)
        view.setSelectionButtons(
            selectedItems.size >= 1 && !onlyText,
            selectedItems.size >= 1 && !onlyText && options.enableQuality
        )
        // The empty state shows only when nothing is selected and enableOnlyTextButton is set.
        view.showEmptyState(selectedItems.size == 0 && options.enableOnlyTextButton)
    }

    fun showMedia(media: ArrayList<GalleryMedia>, includeTextOnly : Boolean) {
        mediaItems.clear()
        val items = arrayListOf<GalleryAdapter.GalleryItem>()
        // With the header present, media at index i of mediaItems sit at adapter position i + 1.
        if(includeTextOnly) items.add(GalleryAdapter.GalleryItem.AddPhotoHeader.instance)
        items.addAll(media.map { GalleryAdapter.GalleryItem.Item(it) })
        mediaItems.addAll(media)
        view.setItems(items)
        updateButtons()
    }

    companion object
}
