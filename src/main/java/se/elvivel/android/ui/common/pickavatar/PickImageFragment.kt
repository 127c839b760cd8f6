/*
 * Shows a bottom sheet offering a gallery pick (item 0) or a camera shot (item 1) and turns the
 * chosen image into a cropped file. MediaPicker reports the picked or captured image back through
 * the callback methods, and the fragment passes its uri to the view model. When the view model's
 * avatarUpdatedEvent fires, the fragment launches uCrop, gets the crop back in onActivityResult
 * and hands the file to the view model. The final avatarResult or communityImageResult goes to the
 * host listener, and then the sheet is dismissed. mediaPicker and progressDialog are set up in
 * onActivityCreated, so the other callbacks depend on that having run first.
 */
package se.elvivel.android.ui.common.pickavatar

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.Serializable
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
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

class PickImageFragment : ExpandedBottomSheetDialogFragment(), MediaPicker.MediaPickerCallback,
    BottomDialogItemSelectedListener {

    /**
     * Assigned in onActivityCreated; item taps, activity results or permission results arriving
     * before that would hit an uninitialized lateinit.
     */
    private lateinit var mediaPicker: MediaPicker

    private val viewBinding by viewBinding(ActivityPickAvatarBinding::bind)

    private val viewModel by viewModel<PickAvatarViewModel>()

    private val adapter = BottomDialogListAdapter()

    /**
     * Resolved lazily from Koin and only read when the camera is opened, to get its temp
     * directory.
     */
    private val supertextPath: SupertextPath by KoinJavaComponent.inject(SupertextPath::class.java)

    companion object {
        // Options travel in the arguments under "options" (Serializable, so bundleOf accepts them)
        // and are read back in onActivityCreated.
        fun newInstance(options: PickAvatarOptions): PickImageFragment = PickImageFragment().apply {
            arguments = bundleOf("options" to options)
        }
    }

    enum class PhotoSource {
        GALLERY,
        PHOTO
    }


    data class PickAvatarOptions(
        val sizeLimit: Int = 500,
        val sourcePick: SourcePick
    ) : Serializable

    /**
     * Null before onActivityCreated and after onDestroyView; showLoading uses safe calls, so
     * loading changes at those times do nothing.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.loading_image))
        }

        (arguments?.getSerializable("options") as? PickAvatarOptions)?.let {
            // Only set when the arguments hold a PickAvatarOptions; otherwise the view model keeps
            // whatever value it already had.
            viewModel.pickAvatarOptions = it
        }



        mediaPicker = MediaPicker(requireActivity(), this, this)

        with(viewBinding) {
            avatarList.apply {
                layoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
                )
                adapter = this@PickImageFragment.adapter
            }
            adapter.listener = this@PickImageFragment
            // The ids 0 and 1 here must match the branches in onItemSelected: 0 opens the gallery
            // and 1 opens the camera.
            adapter.setItems(
                listOf(
                    BottomDialogItem(
                        0,
                        R.string.existing_photo,
                        null,
                        R.drawable.gallery_small,
                        false
                    ),
                    BottomDialogItem(
                        1,
                        R.string.photo,
                        null,
                        R.drawable.icon_camera_circle,
                        false
                    )
                )
            )
            titleText.text = getString(R.string.add_image)
        }

        // Each event carries the picked image uri together with the options that decide the crop's
        // size and shape.
        viewModel.avatarUpdatedEvent.observe(viewLifecycleOwner, EventObserver { pickResult ->
            val uri = pickResult.imageUri

            // The output is a fixed cacheDir/cropped.jpg, so each crop overwrites the previous
            // one.
            val options = UCrop.of(
                uri,
                Uri.fromFile(File(requireContext().cacheDir, "cropped.jpg"))
            )

            with(pickResult.pickAvatarOptions) {
                // Both axes share one limit, with a floor of 10: the default 500 gives 500x500,
                // and a sizeLimit of 5 gives 10x10.
                val sizeX = if (sizeLimit < 10) 10 else sizeLimit
                val sizeY = if (sizeLimit < 10) 10 else sizeLimit

                options.withMaxResultSize(sizeX, sizeY)
                when (sourcePick) {
                    // Covers crop to 16:6 without the circle overlay; all other sources crop
                    // square with a circular dimmed layer.
                    SourcePick.COMMUNITY_COVER -> {
                        options.withAspectRatio(16f, 6f)
                    }
                    SourcePick.USER_AVATAR, SourcePick.GROUP_AVATAR,
                    SourcePick.COMMUNITY_AVATAR, SourcePick.CHANNEL_AVATAR -> {
                        options.withAspectRatio(1f, 1f)
                        options.withOptions(
                            UCrop.Options().apply {
                                setCircleDimmedLayer(true)
                            }
                        )
                    }
                }
            }

            // The crop result comes back through onActivityResult with request code
            // UCrop.REQUEST_CROP.
            startActivityForResult(
                options.getIntent(requireActivity()),
                UCrop.REQUEST_CROP
            )
        })

        viewModel.errorMessage.observe(viewLifecycleOwner, EventObserver { message ->
            context?.showToast(message)
        })

        // The host (the parent fragment if there is one, else the activity) must implement
        // AvatarSelectionListener, or this cast throws.
        viewModel.avatarResult.observe(viewLifecycleOwner, EventObserver { result ->
            ((parentFragment ?: activity) as AvatarSelectionListener).onAvatarSelected(
                resultFile = result.resultFile,
                avatar = result.image,
                newAvatarId = result.newAvatarId
            )
            dismiss()
        })

        // The same host rule applies here, with CommunityImageSelectionListener.
        viewModel.communityImageResult.observe(viewLifecycleOwner, EventObserver { result ->
            ((parentFragment ?: activity) as CommunityImageSelectionListener).onCommunityImageSelected(
                resultFile = result.resultFile,
                sourcePick = result.sourcePick
            )
            dismiss()
        })

        // The dialog is not cancelable, so while loading the user cannot dismiss it.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            showLoading(isLoading)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaPicker.onActivityResult(requestCode, resultCode, data)

        // Every result reaches the media picker first; any OK result carrying the
        // uCrop output uri (UCrop.getOutput) is then treated as a finished crop.
        if (resultCode == Activity.RESULT_OK) {
            data?.let { intent ->
                val resultUri = UCrop.getOutput(intent)
                resultUri?.let {
                    // The output uri was built with Uri.fromFile, so its path is the cache file
                    // set when the crop was launched.
                    viewModel.onCropFinished(File(resultUri.path))
                }
            }
        }
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    /**
     * The dialog is dismissed and dropped before super, so it does not outlive the view it was
     * shown over.
     */
    override fun onDestroyView() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The viewBinding delegate binds to the view returned here, so it can only be read after
        // this method has returned.
        return inflater.inflate(R.layout.activity_pick_avatar, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results are forwarded without calling super, so MediaPicker alone handles
        // them.
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Ids other than 0 and 1 are ignored.
     */
    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        when (bottomDialogItem.itemId) {
            0 -> {
                mediaPicker.openGalleryToSelectMedia(
                    MediaPicker.OpenPickOptions(
                        includeImages = true,
                        includeVideo = false,
                        includeGif = false,
                        maxItemSelectionCount = 1
                    )
                )
            }
            1 -> {
                // The camera writes into the attachments temp directory.
                mediaPicker.openCameraToShootPhotoOrVideo(supertextPath.attachmentsTempDir.absolutePath, false, null)
            }
        }
    }

    /**
     * The camera path and the gallery path meet here: both give the view model an uncropped image
     * uri.
     */
    override fun onPhotoCaptured(file: File) {
        viewModel.updateCroppedImage(Uri.fromFile(file))
    }

    /**
     * The message reaches the user as a toast through the errorMessage observer, and the reason is
     * also reported as a RuntimeException.
     */
    override fun onError(reason: String) {
        viewModel.errorMessage.postEvent(
            viewModel.resourceProvider.getString(R.string.pick_foto_error) + "\n" + reason
        )
        viewModel.exceptionReporter.reportThrowable(
            RuntimeException("PickAvatarActivity.FailToLoadImage: $reason")
        )
    }

    // Not needed need only images
    override fun onVideoCaptured(file: File) {
    }

    /**
     * Left empty; this fragment only acts on single-item selections, which arrive through
     * onSingleMediaSelected.
     */
    override fun onMediaSelectionResults(imageResults: GalleryPickResults) {
    }

    override fun onSingleMediaSelected(result: GalleryPickResults.PickResult) {
        viewModel.updateCroppedImage(result.uri)
    }

    /**
     * Cancelling the picker leaves the sheet open with nothing changed.
     */
    override fun onNoMediaSelected() {
    }
}
