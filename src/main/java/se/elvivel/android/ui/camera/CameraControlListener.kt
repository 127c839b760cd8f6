/*
 * Handles a click on either camera control. Depending on the mode given at construction, it either
 * flips the view model between front and back camera, updates the facing icon and posts the new
 * selector as an event, or inverts the torch flag and calls toggleTorch.
 */
package se.elvivel.android.ui.camera

import android.view.View
import androidx.camera.core.CameraSelector
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R

class CameraControlListener(private val activity: CameraXActivity, private val mode: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        activity.apply {
            when(mode) {
                MODE_USE_FRONT_CAMERA -> {
                    // Only an exact match with DEFAULT_FRONT_CAMERA counts as front, so any other
                    // selector switches to the front camera.
                    val newSelector = if(viewModel.cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                        viewModel.facingIconRes.value = R.drawable.camera_front_24px
                        CameraSelector.DEFAULT_BACK_CAMERA
                    } else {
                        viewModel.facingIconRes.value = R.drawable.camera_rear_24px
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    }
                    viewModel.cameraSelector = newSelector
                    viewModel.switchCameraEvent.value = Event(newSelector)
                }
                else -> {
                    // Any mode other than MODE_USE_FRONT_CAMERA lands here, so there is no
                    // separate constant for the torch.
                    viewModel.torchEnabled = !viewModel.torchEnabled
                    viewModel.toggleTorch()
                }
            }
        }
    }

    companion object {
        const val MODE_USE_FRONT_CAMERA = 0
    }
}
