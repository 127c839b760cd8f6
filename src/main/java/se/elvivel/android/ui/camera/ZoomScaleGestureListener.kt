/*
 * Applies pinch scaling to camera zoom by multiplying the current zoom ratio by each step's scale
 * factor. It also sets the shared flag so that other touch handling can tell a pinch took place.
 */
package se.elvivel.android.ui.camera

import android.view.ScaleGestureDetector
import androidx.camera.core.Camera
import kotlin.jvm.internal.Ref

class ZoomScaleGestureListener(
    private val camera: Camera,
    private val zoomChanged: Ref.BooleanRef
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val currentZoomRatio = camera.cameraInfo.zoomState.value?.zoomRatio ?: 0F
        val delta = detector.scaleFactor
        camera.cameraControl.setZoomRatio(currentZoomRatio * delta)

        zoomChanged.element = true

        return true
    }
}
