/*
 * Starts a camera screen for a fragment and reads back what it captured. startCamera picks
 * CameraXActivity when Camera2 is supported and CameraActivity otherwise, and passes the options
 * as a Serializable extra. The fragment must forward its onActivityResult arguments to
 * getCaptureResult, which recognises the reply by request code 501.
 */
package se.elvivel.android.ui.camera

import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.File
import java.io.Serializable

object SupertextCamera {

    data class CameraCaptureResult(
        val outputFile: File,
        val isVideo: Boolean
    ): Serializable

    data class CameraOptions(
        val outputFolder:File,
        val videoMaxLengthSeconds: Int,
        val allowVideoRecording: Boolean,
        val allowPhoto: Boolean
    ): Serializable

    private const val CAMERA_REQUEST_CODE = 501
    private const val CAMERA_RESULT = "capture_result"
    private const val CAMERA_OPTIONS = "options"

    fun startCamera(fragment: Fragment, options: CameraOptions) {
        val cameraClass: Class<*> =
            if(CameraXUtil.isCamera2Supported(fragment.requireContext())) {
                CameraXActivity::class.java
            } else {
                CameraActivity::class.java
            }
        val intent = Intent(fragment.context, cameraClass).also {
            it.putExtra(CAMERA_OPTIONS, options)
        }
        fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    /**
     * Returns null unless the request code matches, the result is RESULT_OK and the intent carries
     * the capture_result extra, so a cancelled capture yields null.
     */
    fun getCaptureResult(requestCode: Int, resultCode: Int, data: Intent?): CameraCaptureResult? =
        if(
            requestCode == CAMERA_REQUEST_CODE &&
            resultCode == RESULT_OK &&
            data != null &&
            data.hasExtra(CAMERA_RESULT)
        ) {
            data.getSerializableExtra(CAMERA_RESULT) as CameraCaptureResult
        } else {
            null
        }
}
