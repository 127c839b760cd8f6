/*
 * Coordinates picking media from the gallery and capturing photos or video for a host activity,
 * optionally through a fragment. Public entry points first request a permission group. On grant,
 * the listener either launches a coroutine that loads doodle stickers and opens GalleryPick with
 * request code 100, or starts a camera screen. Results come back when the host forwards
 * onActivityResult and onRequestPermissionsResult here, and they are delivered to the
 * MediaPickerCallback. When fragment is non-null, permissions, gallery and camera are all started
 * from the fragment instead of the activity.
 */
package se.elvivel.android.ui.mediapicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.elvivel.android.gallerypick.GalleryPick
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.camera.CameraActivity
import se.elvivel.android.ui.camera.CameraXActivity
import se.elvivel.android.ui.camera.CameraXUtil
import se.elvivel.android.ui.camera.SupertextCamera
import kotlin.coroutines.CoroutineContext

class MediaPicker(
    private val activity: FragmentActivity,
    private val fragment: Fragment?,
    private val view: MediaPickerCallback,
) : CoroutineScope {

    /**
     * Computed on each access rather than stored, so it picks up job even though job is declared
     * later. Launched coroutines run on the main dispatcher as children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    // Permission request codes: 12 storage, 14 camera, 16 camera with audio
    private val storagePermission = PermissionGroup(
        activity,
        12,
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    )

    private val cameraPermission = PermissionGroup(
        activity,
        14,
        listOf(Manifest.permission.CAMERA)
    )

    /**
     * Requested for every camera launch through openCameraToShootPhotoOrVideo, including
     * photo-only ones.
     */
    private val cameraAudioPermission = PermissionGroup(
        activity,
        16,
        listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    )

    private val job = Job()

    /**
     * Resolved from Koin lazily on first access, which happens in openPicker.
     */
    private val stickerRepository: StickerRepository by KoinJavaComponent.inject(StickerRepository::class.java)

    /**
     * Implemented by the host. It is reached from the results handled in onActivityResult and from
     * camera start errors.
     */
    interface MediaPickerCallback {
        fun onNoMediaSelected()
        fun onSingleMediaSelected(selectedMedia: GalleryPickResults.PickResult)
        fun onMediaSelectionResults(selectedMedia: GalleryPickResults)
        fun onPhotoCaptured(photo: File)
        fun onVideoCaptured(video: File)
        fun onError(string: String)
    }

    /**
     * Must run inside a coroutine. The sticker list is loaded before the picker opens so
     * DoodleOptions can be built from it. onActivityResult recognizes only request code 100 as a
     * gallery result.
     */
    internal suspend fun openPicker(requestCode: Int, openPickOptions: OpenPickOptions) {

        val database = stickerRepository.getDoodleStickersList()

        val doodleOptions = DoodleOptions(database)


        val galleryPick = if (fragment != null) {
            GalleryPick(fragment)
        } else {
            GalleryPick(activity)
        }
        galleryPick.doodleOptions = doodleOptions
        galleryPick.setPickerOptions(openPickOptions)
        galleryPick.requestCode = requestCode
        galleryPick.open()
    }

    /**
     * Treats destinationPath as a directory: it is created with parents if missing. If creation
     * fails, listener is told and nothing starts. A null duration becomes 60 seconds. Any
     * exception thrown while building options or launching is printed, recorded and also passed to
     * listener.
     */
    private fun startCamera(withPhoto: Boolean, withVideo: Boolean, destinationPath: String, videoMaxDurationSeconds: Int?, listener: StartCameraListener) {
        try {
            val file = File(destinationPath)
            if (!file.exists() && !file.mkdirs()) {
                listener.onCameraError(RuntimeException("Failed to create the temp file"))
            } else {

                val options = SupertextCamera.CameraOptions(
                    file,
                    videoMaxDurationSeconds ?: 60,
                    withVideo,
                    withPhoto
                )
                if (fragment != null) {
                    SupertextCamera.startCamera(
                        fragment,
                        options
                    )
                } else {
                    // Without a fragment, the activity picks the camera screen itself. It uses
                    // CameraXActivity when Camera2 is supported, otherwise CameraActivity. The
                    // screen is launched with request code 501 and the options under the "options"
                    // extra.
                    val intent: Intent = when {
                        CameraXUtil.isCamera2Supported(activity) -> {
                            Intent(
                                activity,
                                CameraXActivity::class.java
                            )
                        }
                        else -> {
                            Intent(
                                activity,
                                CameraActivity::class.java
                            )
                        }
                    }

                    intent.putExtra("options", options)
                    activity.startActivityForResult(
                        intent,
                        501
                    )
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ExceptionReporter.recordException(
                "Unable to create file to store file from camera",
                ex
            )
            listener.onCameraError(ex)
        }
    }

    /**
     * Returns true only when the result is consumed: a capture whose output file exists, or an OK
     * result for request code 100. The capture check runs first for every request code. The
     * returns inside let leave the function, so run executes only when getCaptureResult gives
     * null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        SupertextCamera.getCaptureResult(requestCode, resultCode, data)?.let { captureResult ->

            val capturedMedia = captureResult.outputFile
            val isFileExist = capturedMedia.exists()
            val isVideo = captureResult.isVideo
            return if (isFileExist) {
                if (isVideo) {
                    view.onVideoCaptured(capturedMedia)
                } else {
                    view.onPhotoCaptured(capturedMedia)
                }
                true
            } else {
                // For a missing video file the message ends with [videotrue], since the boolean is
                // appended with no separator.
                view.onError("Impossible to create media file [video$isVideo]")
                false
            }
        } ?: run {
            when (requestCode) {
                100 -> {
                    // A cancelled or failed gallery result is not consumed and falls through to
                    // return false.
                    if (resultCode == Activity.RESULT_OK) {

                        val selectedMedia = data?.extras?.getParcelable<GalleryPickResults>(
                            "media_selection_results"
                        )

                        // An OK result with no results parcel counts as an empty selection, not an
                        // error.
                        if (selectedMedia == null) {
                            view.onNoMediaSelected()
                        } else {
                            val pickes = selectedMedia.pickResults!!
                            // Exactly one pick goes to the single-item callback. Any other count,
                            // for example 3 or 0, hands over the whole GalleryPickResults.
                            if (pickes.size == 1) {
                                view.onSingleMediaSelected(pickes[0])
                            } else {
                                view.onMediaSelectionResults(selectedMedia)
                            }
                        }
                        return true
                    }
                }
            }
        }

        return false
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passes the same arguments to all three groups whatever requestCode is; no code is
        // matched here.
        cameraAudioPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Bridges storage permission to the gallery. On grant it launches openPicker in the picker's
     * scope, so the coroutine belongs to the picker's job. A denial does nothing, and a permanent
     * denial only logs.
     */
    class GalleryPermissionListener(
        private val picker: MediaPicker,
        private val options: OpenPickOptions
    ) : PermissionRequestListener {
        override fun onGranted() {
            picker.launch {
                picker.openPicker(100, options)
            }
        }

        override fun onDenied() {}

        override fun onPermanentlyDenied() {
            Log.e("Denied permission", "")
        }
    }

    /**
     * Opens the gallery picker (request code 100) once storage access is granted; the picks come
     * back through onActivityResult.
     */
    fun openGalleryToSelectMedia(openPickOptions: OpenPickOptions) {
        val listener = GalleryPermissionListener(this, openPickOptions)
        if (fragment != null) {
            storagePermission.requestFromFragment(fragment, listener)
        } else {
            storagePermission.request(listener)
        }
    }

    /**
     * Does nothing, with no callback, when the device reports no cameras or destinationPath is
     * empty. Camera and audio are requested together even when withVideo is false. startCamera
     * runs only on grant, and its errors reach view.onError.
     */
    internal fun openCameraToShootPhotoOrVideo(
        destinationPath: String,
        withVideo: Boolean,
        videoMaxDurationSeconds: Int?,
        withPhoto: Boolean = true
    ) {
        if (Camera.getNumberOfCameras() > 0 && destinationPath.isNotEmpty()) {


            val permissionListener = object: PermissionRequestListener {
                override fun onGranted() {
                    startCamera(withPhoto, withVideo, destinationPath, videoMaxDurationSeconds, object : StartCameraListener {
                        override fun onCameraError(e: Exception) {
                            view.onError(e.message ?: "Unknown error")
                        }
                    })
                }
                override fun onDenied() {}
                override fun onPermanentlyDenied() {}
            }

            if (fragment != null) {
                cameraAudioPermission.requestFromFragment(fragment, permissionListener)
            } else {
                cameraAudioPermission.request(permissionListener)
            }
        }
    }

    /**
     * Lets startCamera report failures without depending on the callback. Both camera paths wrap
     * view.onError in it.
     */
    interface StartCameraListener {
        fun onCameraError(e: Exception)
    }

    /**
     * Starts the camera with photo on and video off, using the default 60-second duration. Errors
     * go to the picker's callback.
     */
    class PhotoPermissionListener(
        private val picker: MediaPicker,
        private val destinationPath: String
    ) : PermissionRequestListener {
        override fun onGranted() {
            picker.startCamera(true,  false, destinationPath, null, object : StartCameraListener {
                override fun onCameraError(e: Exception) {
                    picker.view.onError(e.message ?: "Unknown error")
                }
            })
        }

        override fun onDenied() {}
        override fun onPermanentlyDenied() {}

    }

    /**
     * Parcelable, and passed to GalleryPick through setPickerOptions. The video limit here is in
     * milliseconds, while startCamera takes seconds.
     */
    @Parcelize
    data class OpenPickOptions(
        val includeImages: Boolean,
        val includeVideo: Boolean,
        val includeGif: Boolean,
        val maxItemSelectionCount: Int,
        val enableDoodleOption: Boolean = true,
        val enableAddText: Boolean = true,
        val enableOnlyTextButton: Boolean = false,
        val enableQuality: Boolean = true,
        val enableAddPhoto: Boolean = false,
        val videoMaxDurationMilliseconds: Long? = null
    ) : Parcelable
}
