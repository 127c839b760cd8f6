/*
 * Shows one message image in a zoomable view, with a loading spinner and a bottom menu. The view
 * model turns the received message into image data. The fragment then builds a full-size image
 * request, with an optional thumbnail request, and loads it into the view. The load listener
 * writes loading, done and failure states back to the view model, whose observers toggle the
 * spinner, show an error icon or reveal the menu button. While the image is zoomed, scrolling is
 * switched off through the view model's bridge.
 */
package se.elvivel.android.imagesviewer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentSingleImageViewerBinding
import se.elvivel.android.databinding.MediaViewerBottomBarBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener
import se.elvivel.android.ui.chatview.TouchImageView
import se.elvivel.android.ui.common.image.FileLoadedListener
import se.elvivel.android.ui.common.image.SupertextImageRequest
import java.io.File

internal class ImageVisualizerFragment :
    SingleMediaVisualizerFragment(R.layout.fragment_single_image_viewer),
    BottomDialogItemSelectedListener {

    private val viewModel: ImageVisualizerViewModel by viewModel()
    val viewBinding: FragmentSingleImageViewerBinding by viewBinding(
        FragmentSingleImageViewerBinding::bind
    )

    /**
     * Supplies the bottom bar included in this layout; the isDone observer below shows or hides
     * its menu button.
     */
    override fun getBottomMenu(): MediaViewerBottomBarBinding = viewBinding.bottomBar

    override fun initMessage(message: Message, savedInstanceState: Bundle?) {
        // Observed only to keep the message flow active for this fragment's lifetime
        viewModel.onReceiveMessage(message).observe(this) { }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.imageView.setOnClickListener { viewModel.toggleToolbarVisibility() }
        viewBinding.imageView.setOnZoomingStateChangeListener(object :
            TouchImageView.OnZoomingStateChangeListener {
            override fun onZoomingStateChanged(isZooming: Boolean) {
                // Inverts the zoom state: zooming in sets scrollEnabled to false, and leaving zoom
                // sets it back to true.
                viewModel.bridge.scrollEnabled.value = !isZooming
            }
        })

        viewModel.openExternally.observe(viewLifecycleOwner, FragmentCallbackObserver(this, 0))
        viewModel.imageData.observe(viewLifecycleOwner) { imageData ->
            val imageThumbnailUrl = imageData.imageThumbnailUrl
            // A thumbnail request is built only when the image data has a thumbnail URL; otherwise
            // null goes to setThumbnailRequest.
            val thumbnailRequest = if (imageThumbnailUrl != null) {
                SupertextImageRequest.fromFragment(this, imageThumbnailUrl)
                    .apply {
                        options.skipPlaceholder = true
                        options.fitCenter = true
                    }
            } else {
                null
            }
            SupertextImageRequest
                .fromFragment(this, imageData.imageUrl)
                .apply {
                    options.skipPlaceholder = true
                    options.fitCenter = true
                    setThumbnailRequest(thumbnailRequest)
                    loadedListener = object : FileLoadedListener {
                        override fun onFileLoaded(file: File) {
                            // The callback can arrive after the fragment has been detached; in
                            // that case the loading state and the temp file are left unchanged.
                            if (isAdded && context != null) {
                                viewModel.isLoading.value = false
                                viewModel.isDone.value = true
                                messageActionViewModel.tempFile = file
                            }
                        }

                        // Stops the spinner, keeps the menu button hidden through isDone false,
                        // and emits loadFailed so its observer can show the error icon.
                        override fun onError(e: Exception) {
                            e.printStackTrace()
                            viewModel.isLoading.value = false
                            viewModel.isDone.value = false
                            viewModel.loadFailed.value = Unit
                        }
                    }
                }
                .loadIntoView(viewBinding.imageView)
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            viewBinding.loaderProgressBar.setVisibleOrGone(isLoading)
        }

        // The emitted value is Unit, so every emission replaces the image with the error drawable.
        viewModel.loadFailed.observe(viewLifecycleOwner) {
            viewBinding.imageView.setImageResource(R.drawable.ic_error_outline_light_large)
        }

        // The menu button is visible only after a successful load has set isDone to true.
        viewModel.isDone.observe(viewLifecycleOwner) { isDone ->
            getBottomMenu().menuButton.setVisibleOrGone(isDone)
        }
    }

    companion object
}
