/*
 * Runs a CameraX screen that takes photos or records videos into the options' output folder and
 * hands the captured file back to its caller. onCreate reads the serialized options, binds the
 * camera, and then wires view-model LiveData to camera actions. The record button and the other
 * controls post events on the view model, and the observers here turn those events into
 * takePicture calls, Recorder sessions, preview launches and the final setResult. Photos finish
 * straight away through captureResultEvent, while finished videos first go to VideoPreviewActivity
 * and come back through onActivityResult. The imageCapture, videoCapture and camera fields are
 * replaced each time bindCamera runs, so the handlers read them at call time.
 */
package se.elvivel.android.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.WindowManager
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import java.io.File
import kotlin.jvm.internal.Ref
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.setVisibleOrInvisible
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCamera2Binding
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.ui.camera.videopreview.VideoPreview
import se.elvivel.android.ui.camera.videopreview.VideoPreviewActivity
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.deleteFile

@SuppressLint("RestrictedApi")
class CameraXActivity : BaseActivity(R.layout.activity_camera2) {
    val viewModel: CameraXViewModel by viewModel()
    val viewBinding: ActivityCamera2Binding by viewBinding(ActivityCamera2Binding::bind)

    /**
     * The use cases are null until the provider listener in bindCamera has run. The observers
     * reach them through safe calls, so events that arrive before binding do nothing.
     */
    var imageCapture: ImageCapture? = null
    var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Holds the active session so that the stop event and cancelEvent can stop it. Each new
     * recording replaces it, and it is not cleared when a recording finalizes.
     */
    var recording: Recording? = null
    var camera: Camera? = null
    /**
     * Set in onCreate and disabled in onDestroy.
     */
    private lateinit var orientationEventListener: OrientationEventListener

    /**
     * Read from the intent in onCreate before bindCamera runs. Both the use-case group and
     * createOutputFile depend on it.
     */
    lateinit var captureOptions: SupertextCamera.CameraOptions

    /**
     * Derives the other side from the ratio. With maxDimension 1920 and a ratio of 16/9, the other
     * side is 9*1920/16 = 1080, which gives Size(1920, 1080) when portrait_mode is true and
     * Size(1080, 1920) otherwise. Integer division truncates the result.
     */
    fun computeTargetSize(
            maxDimension: Int,
            aspectRatio: Rational
    ): Size {
        val targetWidth = aspectRatio.denominator * maxDimension / aspectRatio.numerator
        return if (resources.getBoolean(R.bool.portrait_mode)) {
            Size(maxDimension, targetWidth)
        } else {
            Size(targetWidth, maxDimension)
        }
    }

    /**
     * The name is IMG_ or VID_, then the current time down to milliseconds, then .jpg or .mp4.
     */
    private fun createOutputFile(isVideo: Boolean): File {
        val prefix = if (isVideo) "VID_" else "IMG_"
        val timestamp = SupertextTime.now().formatPattern("yyyyMMdd_HHmmss_SSS")
        val ending = if (isVideo) "mp4" else "jpg"
        return File(captureOptions.outputFolder, "$prefix$timestamp.$ending")
    }

    /**
     * Builds fresh use cases and binds them on the main executor once the process camera provider
     * is ready. A null selector means the default back camera. It runs from onCreate and again for
     * each switchCameraEvent.
     */
    fun bindCamera(lensFacing: CameraSelector?) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()

            videoCapture = VideoCapture.withOutput(Recorder.Builder().build())

            // The display can be null before the view is attached, so rotation falls back to
            // ROTATION_0 until the orientation listener updates it.
            val rotation = viewBinding.viewFinder.display?.rotation ?: Surface.ROTATION_0
            imageCapture?.targetRotation = rotation
            videoCapture?.setTargetRotation(rotation)

            // Select back camera as a default
            val cameraProvider = cameraProviderFuture.get()
            // Clears the previous binding so that a lens switch binds the newly built use cases in
            // place of the old ones.
            cameraProvider.unbindAll()

            try {
                val useCaseGroup = UseCaseGroup.Builder().apply {
                    addUseCase(imageCapture!!)
                    addUseCase(Preview.Builder().build().apply {
                        setSurfaceProvider(viewBinding.viewFinder.surfaceProvider)
                    })
                    // Video capture joins the group only when the options allow it. Otherwise it
                    // is built but left unbound.
                    if (captureOptions.allowVideoRecording) {
                        addUseCase(videoCapture!!)
                    }
                    // Applies the view finder's viewport so that captures match the preview crop.
                    // This step is skipped when the view has no viewport yet.
                    viewBinding.viewFinder.viewPort?.let { setViewPort(it) }
                }.build()
                if (lensFacing == null) {
                    camera = cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, useCaseGroup)
                } else {
                    camera = cameraProvider.bindToLifecycle(this, lensFacing, useCaseGroup)
                }
                // Pinch zooms and a tap focuses on the newly bound camera.
                camera?.let {
                    // This flag is shared by both touch listeners, and ZoomScaleGestureListener
                    // sets it to true on every scale step.
                    val zoomOngoing = Ref.BooleanRef()
                    val scaleGestureDetector = ScaleGestureDetector(this, ZoomScaleGestureListener(it, zoomOngoing))
                    viewBinding.viewFinder.setOnTouchListener(FocusTouchListener(scaleGestureDetector, zoomOngoing, this, it))
                }

            } catch(exc: Exception) {
                // Binding failures are logged and otherwise ignored.
                Log.e("Camera", "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 502 is handled, which the openVideoPreviewEvent observer starts, and only with
        // RESULT_OK and a "result" extra. A discarded file is deleted. A kept one is returned
        // flagged as video.
        val result = if (requestCode == 502 &&
            resultCode == Activity.RESULT_OK &&
            data != null &&
            data.hasExtra("result")) {
            data.getSerializableExtra("result") as VideoPreview.VideoPreviewResult?
        } else {
            null
        }

        if (result != null) {
            viewModel.apply {
                if (result.discarded) {
                    result.file.deleteFile()
                } else {
                    // Posting to captureResultEvent goes through the same observer used for
                    // photos, which sets RESULT_OK and finishes the activity.
                    captureResultEvent.value = Event(SupertextCamera.CameraCaptureResult(result.file, true))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a hard cast, so the caller must put a CameraOptions under "options" or this line
        // throws.
        captureOptions = intent.extras?.getSerializable("options") as SupertextCamera.CameraOptions
        viewModel.captureOptions = captureOptions

        // Both modes allowed gives one hint, video only gives another, and photo only gives no
        // hint.
        viewModel.captureHintRes.value = when {
            captureOptions.allowVideoRecording && captureOptions.allowPhoto -> R.string.max_recording_length
            captureOptions.allowVideoRecording -> R.string.max_video_recording_length
            else -> null
        }

        bindCamera(null)

        val orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // Maps the sensor's degree reading to a Surface rotation. For example, 100 falls
                // in 45 until 135 and gives ROTATION_270. Readings below 45, readings of 315 and
                // above, and -1 for an unknown orientation all give ROTATION_0.
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }

                // Both use cases are updated only when the rotation differs from imageCapture's
                // current one.
                if (rotation != imageCapture?.targetRotation) {
                    imageCapture?.targetRotation = rotation
                    videoCapture?.setTargetRotation(rotation)
                }
            }
        }
        // It stays enabled for the whole activity lifetime, not just while the activity is
        // resumed.
        orientationListener.enable()
        this.orientationEventListener = orientationListener

        viewModel.apply {
            // true starts a new recording to a VID_ file, and false stops the current one.
            recordingEvent.observe(this@CameraXActivity, EventObserver { shouldRecord ->
                if (shouldRecord) {
                    // Create and start a new recording session

                    val file = createOutputFile(true)
                    val options = FileOutputOptions.Builder(file).build()

                    // Audio is enabled for every recording. The callback runs on the main thread
                    // and ignores every event except Finalize.
                    recording = videoCapture?.output?.prepareRecording(this@CameraXActivity, options)
                        ?.withAudioEnabled()
                        ?.start(ContextCompat.getMainExecutor(this@CameraXActivity)) { event ->
                            if (event !is VideoRecordEvent.Finalize) {
                                return@start
                            }
                            if (event.hasError()) {
                                Log.i("Camera", "Video Error: ${event.cause?.message}")
                            } else {
                                viewModel.apply {
                                    // The flag is reset here so that a cancel applies to one
                                    // recording only, and the cancelled file is deleted instead of
                                    // being previewed.
                                    if (recordingCancelled) {
                                        recordingCancelled = false
                                        file.deleteFile()
                                    } else {
                                        // A kept video opens the preview activity through
                                        // openVideoPreviewEvent rather than returning directly.
                                        openVideoPreviewEvent.value = Event(SupertextCamera.CameraCaptureResult(file, true))
                                    }
                                }
                            }
                        }
                } else {
                    // Stop current recording session
                    recording?.stop()
                }
            })

            // Each capture event writes a new IMG_ file. On success, it is posted as a non-video
            // result, which finishes the activity. Errors are logged and the screen stays open.
            captureEvent.observe(this@CameraXActivity, EventObserver {
                imageCapture?.let { imageCapture ->
                    val photoFile = createOutputFile(false)
                    val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
                    imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this@CameraXActivity),
                        object: ImageCapture.OnImageSavedCallback {
                            override fun onError(exc: ImageCaptureException) {
                                Log.e("Camera", "Photo capture failed: ${exc.message}", exc)
                            }

                            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                viewModel.captureResultEvent.value =
                                        Event(SupertextCamera.CameraCaptureResult(photoFile, false))
                            }
                        }
                    )
                }
            })

            // This only stops the recording. The Finalize callback then decides whether to delete
            // the file, based on recordingCancelled.
            cancelEvent.observe(this@CameraXActivity, EventObserver {
                recording?.stop()
            })

            captureResultEvent.observe(this@CameraXActivity, EventObserver { result ->
                setResult(Activity.RESULT_OK, Intent().also {
                    it.putExtra("capture_result", result)
                })
                finish()
            })

            openVideoPreviewEvent.observe(this@CameraXActivity, EventObserver {
                // The request code 502 must match the check in onActivityResult.
                startActivityForResult(Intent(this@CameraXActivity, VideoPreviewActivity::class.java).also { intent ->
                    intent.putExtra("file_to_open", it.outputFile)
                }, 502)
            })

            countDownText.observe(this@CameraXActivity) { data ->
                viewBinding.captureVideoProgress.setVisibleOrGone(data.visible)
                viewBinding.timeText.text = data.timeLeft
                if (data.nearLimit) {
                    // Near the limit, each update flips the circle between visible and invisible
                    // so that it blinks. Otherwise it is shown steadily.
                    viewBinding.captureVideoCountdownCircle.setVisibleOrInvisible(
                        viewBinding.captureVideoCountdownCircle.visibility == View.INVISIBLE
                    )
                } else {
                    viewBinding.captureVideoCountdownCircle.visibility = View.VISIBLE
                }
            }

            isRecording.observe(this@CameraXActivity) { recording ->
                viewBinding.recordingIcon.setImageResource(
                    if (recording)
                        R.drawable.ic_record_active
                    else
                        R.drawable.ic_record_idle
                )
            }

            canCapture.observe(this@CameraXActivity) {
                viewBinding.facingButton.setVisibleOrGone(it)
            }

            captureHintRes.observe(this@CameraXActivity) {
                // The binding exposes zoomTextView as nullable, so layouts without it skip the
                // hint.
                viewBinding.zoomTextView?.apply {
                    visibility = if (it != null) View.VISIBLE else View.GONE
                    it?.let { text = getString(it) }
                }
            }

            focusState.observe(this@CameraXActivity) { visible ->
                viewBinding.facingButton.setVisibleOrGone(visible)
            }

            facingIconRes.observe(this@CameraXActivity) {
                viewBinding.facingButton.setImageResource(it)
            }

            switchCameraEvent.observe(this@CameraXActivity, EventObserver { cameraSelector ->
                bindCamera(cameraSelector)
            })

            // The torch state is applied to whichever camera is bound at that moment.
            torchEnabledState.observe(this@CameraXActivity) { enabled ->
                camera?.cameraControl?.enableTorch(enabled)
            }

            torchIconRes.observe(this@CameraXActivity) {
                viewBinding.flashButton.setImageResource(it)
            }

            recordingProgress.observe(this@CameraXActivity) { recording ->
                viewBinding.flashButton.setVisibleOrGone(recording)
            }
        }

        viewBinding.facingButton.setOnClickListener(CameraControlListener(this, 0))
        viewBinding.flashButton.setOnClickListener(CameraControlListener(this, 1))
        // RecordButtonTouchListener decides between photo, video and cancel from the press and
        // release sequence.
        viewBinding.recordingIcon.setOnTouchListener(RecordButtonTouchListener(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        orientationEventListener.disable()
    }

    override fun onResume() {
        super.onResume()
        // These flags are set again on every resume, including the return from the video preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }
}
