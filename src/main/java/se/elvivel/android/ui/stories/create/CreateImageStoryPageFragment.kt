/*
 * Hosts one image page of the story editor: a doodle canvas sized on first layout, an optional
 * background image from the arguments or the gallery, and text layers that are handed to the host
 * for editing. Picked images are resized into a temp file before they become the background. When
 * a widget or link text layer changes, its pose is stored in savedCoordinates and the layer is
 * moved toward the top center. After 250 ms the layer is hidden and the host is told about it.
 * createStory renders the canvas to a JPEG in the stories temp dir and returns it with the doodle
 * metadata.
 */
package se.elvivel.android.ui.stories.create

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import by.kirich1409.viewbindingdelegate.viewBinding

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.doodle.Doodle
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.databinding.ImageStoryFragmentBinding
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.mediapicker.MediaPicker
import se.elvivel.android.util.extensions.createParentDirectories
import se.elvivel.android.util.extensions.resizeAndSaveImage

class CreateImageStoryPageFragment : BaseFragment(R.layout.image_story_fragment),
    CreateStoryViewModel.StoryCreator, MediaPicker.MediaPickerCallback {

    /**
     * Pose of a text layer captured before it is moved for editing: position, rotation and scale.
     */
    data class SavedCoordinates(
        val textX: Float,
        val textY: Float,
        val textAngle: Float,
        val textScale: Float,
    )

    val viewBinding: ImageStoryFragmentBinding by viewBinding(ImageStoryFragmentBinding::bind)
    /**
     * Null until a widget or link text layer changes in onLayerChanged; each such change
     * overwrites the earlier value.
     */
    internal var savedCoordinates: SavedCoordinates? = null

    /**
     * Every call casts the fragment's context to this type, so a host that does not implement it
     * fails with ClassCastException.
     */
    interface StoryImagePageListener {
        fun onToolbarStateChanged(visible: Boolean)
        fun onToolActiveChanged(active: Boolean)
        fun onEditModeChanged(active: Boolean, isEmpty: Boolean)
        fun onTextLayerSelected(layer: TextLayer?)
        fun onTextLinkSelected(layer: TextLayer?)
    }

    private val supertextPath: SupertextPath by KoinJavaComponent.inject(SupertextPath::class.java)

    companion object {
        // Stores the optional image under "uri_image"; onReady reads it back and, if it is
        // non-null, sets it as the background.
        fun newInstance(imageUri: Uri?): CreateImageStoryPageFragment =
            CreateImageStoryPageFragment().apply {
                arguments = Bundle().apply { putParcelable("uri_image", imageUri) }
            }
    }

    /**
     * Margin plus 40% of the status height, truncated to Int; for example, a 48 px margin and a 60
     * px status height give 48 + 24 = 72. It is added to the 80 dp offset when a text layer is
     * moved for editing.
     */
    internal val editTextTopPadding by lazy {
        (resources.getDimensionPixelSize(R.dimen.margin) + resources.getDimensionPixelSize(R.dimen.status_height) * 0.4).toInt()
    }

    /**
     * Lazy, so requireActivity runs only on the picker's first use, after the fragment is
     * attached.
     */
    private val mediaPicker by lazy {
        MediaPicker(requireActivity(), this, this)
    }

    override fun onSingleMediaSelected(results: GalleryPickResults.PickResult) {
        val context = requireContext()
        // The random UUID in the name gives each pick its own file under storiesTempDir.
        val destination = File(
            supertextPath.storiesTempDir,
            "story_init_${UUID.randomUUID()}.jpg"
        )
        destination.createParentDirectories()

        // Resize the source image & save to a temp file
        val resized = results.uri!!.resizeAndSaveImage(
            context,
            destination
        ) ?: return

        // The background points at the resized copy, not at the picked source.
        viewBinding.doodleView.setBackgroundUri(Uri.fromFile(resized))
    }

    /**
     * Opens the gallery for one image; onSingleMediaSelected sets it as the page background.
     */
    fun selectBackgroundImage() {
        mediaPicker.openGalleryToSelectMedia(MediaPicker.OpenPickOptions(true, false, false, 1, false, false))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the picker handle its own gallery result, which then reaches
        // onSingleMediaSelected.
        mediaPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The toolbar is shown only when the history index is at least 1; history must be non-null by
     * the time the page resumes.
     */
    override fun onResume() {
        super.onResume()

        (context as StoryImagePageListener).onToolbarStateChanged(
            viewBinding.doodleView.history!!.currentIndex >= 1
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.doodleView.setInteraction(object : Doodle.DoodleInteraction {
            override fun onTouchStateChanged(canUndo: Boolean, canRedo: Boolean) {
                (context as StoryImagePageListener).onEditModeChanged(canUndo, canRedo)
            }

            override fun onHistoryChanged() {
                (context as StoryImagePageListener).onToolActiveChanged(
                    viewBinding.doodleView.history!!.currentIndex >= 1
                )
            }

            override fun onReady(doodle: Doodle) {
                val rootView = viewBinding.root
                // Compares the root's aspect with 9:16 (0.5625). For example, a 1200x1920 root
                // gives 0.625, so width = 1920 and height = 1080. A 1080x1920 root gives exactly
                // 0.5625, which is not greater, so height = 1080 and width = 1080 / 0.5625 = 1920.
                val ratio = rootView.width.toFloat() / rootView.height
                val isFullHeight = ratio > 0.5625f
                val width: Int
                val height: Int
                if (isFullHeight) {
                    width = rootView.height
                    height = (width * 0.5625f).toInt()
                } else {
                    height = rootView.width
                    width = (height / 0.5625f).toInt()
                }

                viewBinding.doodleView.resize(width, height)

                // The background from the arguments is applied only after the resize above.
                arguments?.getParcelable<Uri?>("uri_image")?.let {
                    viewBinding.doodleView.setBackgroundUri(it)
                }
            }

            override fun onCurrentLayerChanged(layerId: Int) {

            }

            // Widget and link text layers go through the same steps and differ only in which
            // listener method is called; other layer types are ignored.
            override fun onLayerChanged(layer: Layer) {
                if (layer is TextLayer) {
                    if (layer.type == TextLayer.WidgetType.Widget) {
                        // Captures the pose before animateTo changes it.
                        savedCoordinates = SavedCoordinates(
                            layer.posX,
                            layer.posY,
                            layer.rotation,
                            layer.scale
                        )

                        // Turn off interactions and reposition the text
                        layer.interactive = false
                        val bounds = layer.contentBounds
                        // Horizontal offset that centers the text: (canvas width − text width) /
                        // 2, e.g. (1080 − 400) × 0.5 = 340.
                        val halfBounds = (viewBinding.doodleView.width - bounds.width()) * 0.5f
                        layer.animateTo(
                            halfBounds,
                            80.dpToPx(requireContext()).toFloat() + editTextTopPadding,
                            0f, 1f)

                        // Reapplies the pose captured above.
                        layer.applyTransform(
                            savedCoordinates!!.textX,
                            savedCoordinates!!.textY,
                            savedCoordinates!!.textAngle,
                            savedCoordinates!!.textScale)

                        // Runs in the fragment's lifecycleScope, so it is cancelled if the
                        // fragment is destroyed within the 250 ms.
                        lifecycleScope.launch {
                            // Wait a split second before allow the real text to be edited
                            delay(250L)

                            // Hides the layer on the canvas before the host receives it.
                            layer.setVisible(false)
                            (context as StoryImagePageListener).onTextLayerSelected(layer)
                        }
                    } else if (layer.type is TextLayer.WidgetType.Link) {
                        // Same capture, move and delayed-hide sequence as the widget branch,
                        // ending in onTextLinkSelected instead.
                        savedCoordinates = SavedCoordinates(
                            layer.posX,
                            layer.posY,
                            layer.rotation,
                            layer.scale
                        )

                        // Turn off interactions and reposition the text
                        layer.interactive = false
                        val bounds = layer.contentBounds
                        val halfBounds = (viewBinding.doodleView.width - bounds.width()) * 0.5f
                        layer.animateTo(
                            halfBounds,
                            80.dpToPx(requireContext()).toFloat() + editTextTopPadding,
                            0f, 1f)

                        layer.applyTransform(
                            savedCoordinates!!.textX,
                            savedCoordinates!!.textY,
                            savedCoordinates!!.textAngle,
                            savedCoordinates!!.textScale)

                        lifecycleScope.launch {
                            // Wait a split second before allow the real text to be edited
                            delay(250L)

                            layer.setVisible(false)
                            (context as StoryImagePageListener).onTextLinkSelected(layer)
                        }
                    }

                }
            }
        })
    }

    override fun createStory(): CreateStoryViewModel.SendStoryData {
        // Deselects all layers (id -1) before the canvas is built into data.
        viewBinding.doodleView.setCurrentLayerId(-1)
        val doodleData = viewBinding.doodleView.buildDoodleData()

        val destination = File(
            supertextPath.storiesTempDir,
            "story_${UUID.randomUUID()}.jpg"
        )
        // Parent directories are not created here, so storiesTempDir must already exist.
        destination.createNewFile()

        val outputStream = FileOutputStream(destination)
        // JPEG at quality 98 of 100, written straight from the rendered bitmap.
        doodleData.bitmap.compress(Bitmap.CompressFormat.JPEG, 98, outputStream)
        outputStream.close()

        val uri = Uri.fromFile(destination)
        // The result carries the file URI plus the layer metadata taken from doodleData.
        return CreateStoryViewModel.SendStoryData.PhotoStory(
            uri,
            doodleData.metaDatumStories,
        )
    }

    /**
     * Selection callbacks other than onSingleMediaSelected do nothing on this page.
     */
    override fun onNoMediaSelected() {

    }

    override fun onMediaSelectionResults(results: GalleryPickResults) {

    }

    override fun onPhotoCaptured(file: File) {

    }

    override fun onVideoCaptured(file: File) {

    }

    override fun onError(reason: String) {

    }

}
