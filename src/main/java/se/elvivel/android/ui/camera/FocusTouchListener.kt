/*
 * Turns touches on the preview into tap-to-focus. Every event goes to the scale detector first,
 * and while the shared zoomOngoing flag is set, touches are swallowed instead of focusing. Lifting
 * the finger clears that flag, so the lift that ends a pinch does not also trigger focusing.
 */
package se.elvivel.android.ui.camera

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import kotlin.jvm.internal.Ref

class FocusTouchListener(
    private val scaleGestureDetector: ScaleGestureDetector,
    private val zoomOngoing: Ref.BooleanRef,
    private val activity: CameraXActivity,
    private val camera: Camera
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        if (!zoomOngoing.element) {
            when(event.action) {
                // Consumed so that the following up event is delivered
                MotionEvent.ACTION_DOWN -> Unit
                MotionEvent.ACTION_UP -> {
                    val meteringPointFactory = activity.viewBinding.viewFinder.meteringPointFactory
                    // The third argument is the size of the metering area as a fraction of the
                    // preview, here 15 percent around the touch point.
                    val meteringPoint = meteringPointFactory.createPoint(event.x, event.y, 0.15f)
                    val action = FocusMeteringAction.Builder(meteringPoint).build()
                    camera.cameraControl.startFocusAndMetering(action)
                }
                else -> return false
            }
        } else {
            if(event.action == MotionEvent.ACTION_UP) {
                zoomOngoing.element = false
            }
        }
        return true

    }
}
