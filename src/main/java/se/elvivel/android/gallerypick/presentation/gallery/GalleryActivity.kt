/*
 * Lets the user pick photos and videos from device storage in a four-column grid, browse them by
 * album, or shoot a new one with the camera, and hands the choice back to the caller as a
 * GalleryPickResults extra under "media_selection_results". The activity is the passive view of
 * GalleryPresenter: adapter clicks, back presses and album taps are forwarded to it, and it calls
 * back through the GalleryView methods to fill adapters, toggle buttons and show toasts. onCreate
 * reads the picker and doodle options from the launching intent, builds the album list from
 * MediaStore and restores any saved selection, and onResume then reopens the current album or the
 * full list. Chosen media go to PreviewActivity and come back through onActivityResult, while
 * camera captures return a single result and finish the activity.
 */
package se.elvivel.android.gallerypick.presentation.gallery

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.viewBinding

import java.io.File

import org.koin.java.KoinJavaComponent

import se.mitarix.doodle.core.doodle.DoodleOptions
import se.mitarix.utils.AppSP
import se.mitarix.utils.showToast
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityGalleryBinding
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.gallerypick.domain.GalleryAlbum
import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.gallerypick.domain.GalleryMediaList
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.gallerypick.presentation.preview.PreviewActivity
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.mediapicker.MediaPicker
import se.elvivel.android.util.GridSpacingItemDecoration

class GalleryActivity : BaseActivity(R.layout.activity_gallery),
        GalleryAdapter.GalleryItemClickListener,
        GalleryView,
        AlbumAdapter.GalleryAlbumClickListener,
        BottomDialogItemSelectedListener,
        MediaPicker.MediaPickerCallback {

    val viewBinding: ActivityGalleryBinding by viewBinding(ActivityGalleryBinding::bind)

    //VIEWS
    private var galleryAdapter: GalleryAdapter? = null
    private var albumAdapter: AlbumAdapter? = null

    private var albumTitleView: TextView? = null
    private var cancelButton: ImageButton? = null
    private var doneButton: ImageButton? = null

    /**
     * Built while the activity is being constructed, before onCreate, so the presenter must not
     * touch views or the context until onCreate has run.
     */
    val presenter = GalleryPresenter(ResourceProvider(this), this)

    /**
     * Resolved lazily through Koin on first use; only its attachments temp directory is read, as
     * the place where the camera writes captured files.
     */
    private val supertextPath: SupertextPath by KoinJavaComponent.inject(SupertextPath::class.java)



    //LISTENERS
    override fun onMediaClick(clickedItem: GalleryMedia, adapterPosition: Int) {
        presenter.onMediaClick(clickedItem, adapterPosition)
    }

    /**
     * A long press is handled the same way as a normal tap.
     */
    override fun onMediaLongClick(clickedItem: GalleryMedia, adapterPosition: Int) {
        presenter.onMediaClick(clickedItem, adapterPosition)
    }

    override fun showEmptyState(show: Boolean) {
        if (show) viewBinding.fabExtended.show()
        else viewBinding.fabExtended.hide()
    }

    /**
     * The adapter is created once around the list passed on the first call, and later calls only
     * notify it, so callers must change that same list in place (onCreate passes the presenter's
     * mediaBuffer) rather than hand over a new one.
     */
    override fun showSelectedItems(items: ArrayList<GalleryAlbum>) {
        if (albumAdapter == null) {
            albumAdapter = AlbumAdapter(items, this)
            viewBinding.albumsList.adapter = albumAdapter
        }

        albumAdapter!!.notifyDataSetChanged()
    }

    /**
     * Only sets the result and does not finish; closing is left to a separate close() call.
     */
    override fun returnResults(results: GalleryPickResults) {
        val returnIntent = Intent()
        returnIntent.putExtra("media_selection_results", results)

        setResult(RESULT_OK, returnIntent)
    }

    override fun hideLoading() {
        galleryAdapter!!.notifyDataSetChanged()
    }

    override fun showAlbum(album: GalleryAlbum?) {
        val name = album?.name ?: getString(R.string.all_photos)
        albumTitleView!!.text = name
        viewBinding.albumsPopup.visibility = View.GONE
    }

    override fun setSelectionButtons(zeroSelected: Boolean, moreThanOneSelected: Boolean) {
        if (zeroSelected) viewBinding.fabPrimary.show()
        else viewBinding.fabPrimary.hide()

        val fab = viewBinding.fabSecondary
        if (moreThanOneSelected) fab.show()
        else fab.hide()
    }

    /**
     * Refreshes only the rows whose media is marked loaded instead of rebinding the whole grid.
     * The scan starts at index 1, so position 0 is never refreshed, and rows that are not
     * GalleryItem.Item are skipped. With fewer than two items the range 1..size-1 is empty and
     * nothing is notified.
     */
    override fun notifyDataSetChanged() {
        val items = galleryAdapter!!.items

        val notifyPositions = ArrayList<Int>()

        for (i in 1..(items.size-1)) {
            val item = (items[i] as? GalleryAdapter.GalleryItem.Item)?.galleryMedia
            item?.let {
                if (item.isLoaded) notifyPositions.add(i)
            }
        }

        notifyPositions.forEach {
            notifyItemChanged(it)
        }
    }

    /**
     * Unlike the album list, the grid adapter has its item list replaced on every call, followed
     * by a full refresh.
     */
    override fun setItems(items: ArrayList<GalleryAdapter.GalleryItem>) {
        if (galleryAdapter == null) {
            galleryAdapter = GalleryAdapter(this)
            viewBinding.mediaGrid.adapter = galleryAdapter
        }
        galleryAdapter?.items = items
        galleryAdapter?.notifyDataSetChanged()
    }

    override fun notifyItemChanged(position: Int) {
        galleryAdapter!!.notifyItemChanged(position)
    }

    /**
     * Wraps a single captured file as a file URI with quality Undefined, sets it as the activity
     * result and finishes, bypassing preview and the presenter's selection.
     */
    fun returnPickedFile(file: File, mediaType: Int) {
        val uri = Uri.fromFile(file)

        val result = GalleryPickResults.PickResult(
            uri,
            null,
            mediaType,
            false,
            AttachmentOutgoingQuality.Undefined)

        val returnIntent = Intent()
        returnIntent.putExtra("media_selection_results", GalleryPickResults(arrayListOf(result)))

        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Selection goes to PreviewActivity first, and its answer comes back in onActivityResult under
     * requestCodeMediaSelection; the boolean is passed as "show_add_text".
     */
    override fun confirmSelection(media: ArrayList<GalleryMedia>, openDoodle: Boolean) {
        val intent = Intent(this, PreviewActivity::class.java)
        intent.putExtra("media", GalleryMediaList(media))
        intent.putExtra("show_add_text", openDoodle)
        startActivityForResult(intent, requestCodeMediaSelection)
    }

    /**
     * The duration is in milliseconds; the VibrationEffect path is used from API 26 on, and the
     * older overload below it.
     */
    private fun vibrate(intensity: Long) {
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(intensity, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            //deprecated in API 26
            v.vibrate(intensity)
        }
    }

    // popup
    override fun showError(message: String) {
        showToast(message)
    }

    override fun showMessageId(messageId: Int) {
        showToastResId(messageId)
    }

    /**
     * A long 500 ms buzz signals the limit, while dismissPopups uses a 10 ms tick.
     */
    override fun showLimitReached() {
        vibrate(500)
    }

    override fun dismissPopups() {
        vibrate(10)
    }

    override fun setNextEnabled(enabled: Boolean) {
        doneButton!!.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * The item id is both the quality value and the key of the toast shown. It is stored in
     * preferences under "attachment_outgoing_quality", the key onCreate reads back, so the choice
     * survives restarts. Ids 1, 2 and 3 each show a matching toast; any other id is stored
     * silently.
     */
    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {

        val qualityId = bottomDialogItem.itemId

        presenter.outgoingQuality = AttachmentOutgoingQuality.fromValue(qualityId)

        AppSP(presenter.view.context)
                .putInt(
                        qualityId,
                        "attachment_outgoing_quality")

        when(qualityId) {
            1 -> {
                var messageId: Int = R.string.image_quality_low
                presenter.view.showMessageId(messageId)
            }

            2 ->{
                var messageId: Int = R.string.image_quality_medium
                presenter.view.showMessageId(messageId)
            }
            3 -> {
                var messageId: Int = R.string.image_quality_high
                presenter.view.showMessageId(messageId)
            }
        }
    }

    private fun restoreSelection(items: List<GalleryMedia>) {
        presenter.restoreSelection(items)
    }

    override fun onAlbumClick(album: GalleryAlbum) {
        presenter.openAlbum(album)
        presenter.view.dismissPopups()
    }

    /**
     * The video limit is turned from milliseconds into whole seconds by integer division, so 90500
     * ms becomes 90; when no limit is set, null is passed through.
     */
    override fun onAddPhotoClick() {
        val options = presenter.openPickOptions
        val maxSecs = options.videoMaxDurationMilliseconds?.let {
            (it / 1000).toInt()
        }

        mediaPicker.openCameraToShootPhotoOrVideo(supertextPath.attachmentsTempDir.absolutePath, true, maxSecs)
    }

    /**
     * Created on first use with this activity as its callback, so capture results arrive through
     * onPhotoCaptured and onVideoCaptured below.
     */
    private val mediaPicker: MediaPicker by lazy {
        MediaPicker(this, null, this)
    }

    override fun onNoMediaSelected() {
    }

    override fun onMediaSelectionResults(results: GalleryPickResults) {
    }

    override fun onSingleMediaSelected(result: GalleryPickResults.PickResult) {
    }

    override fun onError(reason: String) {
    }

    /**
     * Captured videos are returned with media type 4 and photos with 1.
     */
    override fun onVideoCaptured(file: File) {
        returnPickedFile(file, 4)
    }


    override fun onPhotoCaptured(file: File) {
        returnPickedFile(file, 1)
    }


    override fun close() {
        finish()
    }

    override fun setDoodleVisible(visible: Boolean) {
        cancelButton!!.visibility = if (visible) View.VISIBLE else View.GONE
    }




    //HACKS
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val bounds = Rect()
        viewBinding.albumsPopup.getGlobalVisibleRect(bounds)

        if (viewBinding.albumsPopup.visibility == View.VISIBLE) {
            if (!bounds.contains(ev!!.rawX.toInt(), ev.rawY.toInt())) {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    viewBinding.albumsPopup.visibility = View.GONE

                    return true
                }
            }
        }

        return super.dispatchTouchEvent(ev) ||
                viewBinding.albumsPopup.onTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is offered to the media picker first, then the two request codes of this
        // activity are checked.
        mediaPicker.onActivityResult(requestCode, resultCode, data)

        // PreviewActivity returns the possibly edited selection as a GalleryMediaList under
        // "media"; it is restored, and when "finalize" is true the presenter completes the pick at
        // once. Without data nothing is restored or finalized.
        if (requestCode == requestCodeMediaSelection) {
            val restoredSelection = data?.let {
                (it.getSerializableExtra("media") as GalleryMediaList).media
            }

            restoredSelection?.let {
                restoreSelection(it)

                if (data?.getBooleanExtra("finalize", false) == true) {
                    presenter.finishSelection()
                }
            }
        }

        // A successful doodle replaces the whole selection. The media type comes from the file
        // extension, ignoring case, so "sketch.PNG" gives 2, ".gif" gives 3 and anything else
        // gives 1.
        if (requestCode == requestCodeDoodle && resultCode == RESULT_OK) {
            val doodlePath = data?.getParcelableExtra<Uri>("doodle_path")!!
            val mediaType = if (doodlePath.toString().endsWith(".gif", true)) {
                3
            } else if (doodlePath.toString().endsWith(".png", true)) {
                2
            } else {
                1
            }
            // The doodle is built already selected and loaded, with id -10, and is completed
            // immediately without a preview round trip.
            val doodle = GalleryMedia.Builder().apply {
                id = -10
                uri = doodlePath.toString()
                this.mediaType = mediaType
            }.build()
            doodle.isSelected = true
            doodle.isLoaded = true
            val selection = presenter.selectedItems
            selection.clear()
            selection.add(doodle)
            presenter.finishSelection()
        }


        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Inside an album, back returns to the full list. On the full list with nothing selected it
     * closes the screen; otherwise it clears the selection, marks every media item as not loaded,
     * refreshes the grid and recomputes the buttons, so a second press then closes.
     */
    override fun onBackPressed() {
        if (presenter.currentAlbum == null) {
            if (presenter.selectedItems.isEmpty()) {
                presenter.view.close()
            }
            else {
                presenter.selectedItems.clear()
                presenter.mediaItems.forEach { item ->
                    item.isLoaded = false
                }
                presenter.view.hideLoading()
                presenter.updateButtons()
            }

        }
        else presenter.clearAlbum()

    }



    /**
     * The toolbar uses a custom layout, and each of its controls and the three floating buttons
     * gets a GalleryActionListener with its own code from 0 to 6.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayShowCustomEnabled(true)
            it.setCustomView(R.layout.toolbar_gallery)
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
            it.setDisplayShowHomeEnabled(false)
            it.setHomeButtonEnabled(false)

            albumTitleView = it.customView.findViewById(R.id.galleryAlbumName)
            val albumPicker = it.customView.findViewById<RelativeLayout>(R.id.galleryAlbumPicker)!!

            albumPicker.setOnClickListener(GalleryActionListener(this, 0))

            cancelButton = it.customView.findViewById(R.id.galleryButtonCancel)
            cancelButton!!.setOnClickListener(GalleryActionListener(this, 1))

            doneButton = it.customView.findViewById(R.id.galleryButtonDone)
            doneButton!!.setOnClickListener(GalleryActionListener(this, 2))

            val cameraButton = it.customView.findViewById<ImageButton>(R.id.galleryButtonCamera)
            cameraButton.setOnClickListener(GalleryActionListener(this, 3))
        }


        viewBinding.albumsPopup.visibility = View.GONE

        viewBinding.albumsList.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        viewBinding.fabPrimary.setOnClickListener(GalleryActionListener(this, 4))
        viewBinding.fabExtended.setOnClickListener(GalleryActionListener(this, 5))
        viewBinding.fabSecondary.setOnClickListener(GalleryActionListener(this, 6))

        val spanCount = 4

        viewBinding.mediaGrid.setLayoutManager(GridLayoutManager(this, spanCount))

        viewBinding.mediaGrid.addItemDecoration(GridSpacingItemDecoration(resources.getDimension(R.dimen.gallery_grid_margin).toInt()))

        // The picker options extra must be present, because the non-null assertion throws if it is
        // missing; the doodle options fall back to an empty DoodleOptions.
        presenter.openPickOptions = intent?.extras?.getParcelable<MediaPicker.OpenPickOptions>("extra_picker_options")!!
        presenter.doodleOptions = intent?.extras?.getSerializable("extra_doodle_options") as DoodleOptions? ?: DoodleOptions(emptyList())

        presenter.clearAlbum()
        val albums = presenter.mediaBuffer
        albums.clear()


        val context = presenter.view.context
        val pickOptions = presenter.openPickOptions

        // Image albums
        val albumMap = mutableMapOf<Long, GalleryAlbum>()

        val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME
        )

        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)?.use { cursor ->
            val idColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val bucketIdColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val bucketNameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            val filenameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)

            // The first row met in each bucket becomes that album's thumbnail, and later rows of
            // the same bucket are skipped.
            while (cursor.moveToNext()) {
                val bucketId = cursor.getLong(bucketIdColumn)
                if (albumMap.containsKey(bucketId)) continue

                // When GIFs are excluded, they are skipped by file name, so a folder holding only
                // GIFs gets no album from this image pass.
                if (!pickOptions.includeGif) {
                    val filename = cursor.getString(filenameColumn) ?: ""
                    if (filename.endsWith(".gif", true)) continue
                }

                val id = cursor.getLong(idColumn)
                val bucketName = cursor.getString(bucketNameColumn) ?: ""
                val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                )

                albumMap[bucketId] = GalleryAlbum.Builder().apply {
                    this.id = bucketId
                    this.name = bucketName
                    this.thumbnail = contentUri.toString()
                }.build()
            }
        }

        // Video albums
        context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                ),
                null,
                null,
                null,
        )?.use { cursor ->
            val videoIdColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val videoBucketIdColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
            val videoBucketNameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)

            // Video rows only add buckets not already found among the images, with the first video
            // of each as thumbnail.
            while (cursor.moveToNext()) {
                val videoBucketId = cursor.getLong(videoBucketIdColumn)
                if (albumMap.containsKey(videoBucketId)) continue

                val id = cursor.getLong(videoIdColumn)
                val bucketName = cursor.getString(videoBucketNameColumn) ?: ""
                val contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                )

                albumMap[videoBucketId] = GalleryAlbum.Builder().apply {
                    this.id = videoBucketId
                    this.name = bucketName
                    this.thumbnail = contentUri.toString()
                }.build()
            }
        }

        albums.addAll(albumMap.values)
        presenter.view.showSelectedItems(albums)

        // A stored quality is restored, and 0 is used when none has been saved.
        presenter.outgoingQuality = AttachmentOutgoingQuality.fromValue(AppSP(presenter.view
                .context)
                .getInt(
                        0,
                        "attachment_outgoing_quality"))

        // After a process or configuration restart, the selection saved in onSaveInstanceState is
        // put back through the presenter.
        savedInstanceState?.let {

            val selectedItems = it.getSerializable("selectedItems") as ArrayList<GalleryMedia>
            restoreSelection(selectedItems)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Reloads every time the screen returns, for example after the camera or preview, so newly
     * added media show up.
     */
    override fun onResume() {
        super.onResume()
        presenter.currentAlbum?.let {
            presenter.openAlbum(it)
        } ?: presenter.clearAlbum()
    }

    /**
     * The presenter's selection is written under "selectedItems", the key onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("selectedItems", presenter.selectedItems)
        super.onSaveInstanceState(outState)
    }

    /**
     * The presenter reaches preferences and the content resolver through this property.
     */
    override val context: Context get() = this

    companion object {
        /**
         * Request codes used to tell the preview and doodle results apart in onActivityResult.
         */
        const val requestCodeMediaSelection = 15
        const val requestCodeDoodle = 30
    }
}
