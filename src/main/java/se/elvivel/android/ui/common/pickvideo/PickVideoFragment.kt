/*
 * Bottom-sheet dialog that lets the user pick one video from the gallery or record one with the
 * camera, then hands its Uri to the host. A list tap goes to PickVideoViewModel, which sends the
 * stored options back as a gallery or camera request event. The fragment observes that event and
 * launches MediaPicker. MediaPicker's callbacks send either a Uri or an error reason back into the
 * view model. The Uri event notifies the host's VideoSelectionListener and dismisses the dialog.
 * The "options" argument must be present, because the view model's lateinit options field is read
 * on every tap.
 */
package se.elvivel.android.ui.common.pickvideo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import java.io.File
import java.io.Serializable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityPickAvatarBinding
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener
import se.elvivel.android.ui.bottomdialog.BottomDialogListAdapter
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment
import se.elvivel.android.ui.mediapicker.MediaPicker

import se.elvivel.android.util.extensions.FileUtils

class PickVideoFragment : ExpandedBottomSheetDialogFragment(), MediaPicker.MediaPickerCallback, BottomDialogItemSelectedListener {

  private val supertextPath: SupertextPath by inject()
  private val fileUtils: FileUtils by inject()
  private val viewBinding by viewBinding(ActivityPickAvatarBinding::bind)
  private val viewModel: PickVideoViewModel by viewModel()

  private lateinit var mediaPicker: MediaPicker
  private val bottomDialogAdapter = BottomDialogListAdapter()

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    (arguments?.getSerializable("options") as? PickVideoOptions)?.let {
      viewModel.pickVideoOptions = it
    }

    // Created here, after the view exists; the activity-result and permission overrides forward to
    // it, so they rely on this having run.
    mediaPicker = MediaPicker(requireActivity(), this, this)

    with(viewBinding.avatarList) {
      adapter = bottomDialogAdapter.apply { listener = this@PickVideoFragment }
      layoutManager = LinearLayoutManager(context)

      // Ids 0 and 1 must match the branches in onItemSelected, which route them to the gallery and
      // the camera.
      val galleryItem = BottomDialogItem(0, R.string.select_image, null, R.drawable.ic_gallery, false)
      val cameraItem = BottomDialogItem(1, R.string.shoot_image, null, R.drawable.ic_camera, false)

      bottomDialogAdapter.setItems(listOf(galleryItem, cameraItem))
    }

    viewBinding.titleText.text = getString(R.string.partner_attach_video)

    viewModel.errorEvent.observe(viewLifecycleOwner, EventObserver {
      context?.showToast(it)
    })

    /*
      Receive result with video uri and pass it to listener.
     */
    viewModel.videoUriEvent.observe(viewLifecycleOwner, EventObserver {
      ((parentFragment ?: activity) as VideoSelectionListener).onVideoSelected(it)
      dismiss()
    })

    // The gallery allows a single selection of video or GIF, with no images, and caps the duration
    // from the options.
    viewModel.galleryRequest.observe(viewLifecycleOwner, EventObserver { options ->
      mediaPicker.openGalleryToSelectMedia(
        MediaPicker.OpenPickOptions(
          includeImages = false,
          includeVideo = true,
          includeGif = true,
          enableDoodleOption = false,
          maxItemSelectionCount = 1,
          enableAddText = false,
          videoMaxDurationMilliseconds = options.videoLengthMs,
        )
      )
    })

    // The camera takes whole seconds, so milliseconds are integer-divided: 300500 becomes 300. A
    // null length stays null.
    viewModel.cameraRequest.observe(viewLifecycleOwner, EventObserver { options ->
      mediaPicker.openCameraToShootPhotoOrVideo(
        supertextPath.attachmentsTempDir.absolutePath,
        true,
         options.videoLengthMs?.let { value ->
          (value / 1000).toInt()
        },
        withPhoto = false
      )
    })
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // MediaPicker started the gallery and camera intents, so it needs these results to fire its
    // callbacks.
    mediaPicker.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.activity_pick_avatar, container, false)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
    // Any other item id is ignored.
    if (bottomDialogItem.itemId == 0) {
      viewModel.postGallery()
    } else if (bottomDialogItem.itemId == 1) {
      viewModel.postCamera()
    }
  }

  override fun onMediaSelectionResults(results: GalleryPickResults) {
    // No multiple select, not used here.
  }

  override fun onNoMediaSelected() {}

  override fun onSingleMediaSelected(pickResult: GalleryPickResults.PickResult) {
    // A result without a Uri is dropped silently.
    pickResult.uri?.let { viewModel.postResult(it) }
  }

  override fun onPhotoCaptured(file: File) {
    // No photo, handled just in video method.
  }

  override fun onVideoCaptured(file: File) {
    // The captured file is turned into a shareable Uri, and if that yields null, nothing is
    // posted.
    fileUtils.getShareableUri(file)?.let { uri ->
      viewModel.postResult(uri)
    }
  }

  override fun onError(reason: String) {
    viewModel.onError(reason)
  }

  companion object

  data class PickVideoOptions(
    val videoLengthMs: Long? = 300500L // Defaults around 5min here.
  ) : Serializable

  enum class VideoSource {
    GALLERY,
    CAMERA
  }

}
