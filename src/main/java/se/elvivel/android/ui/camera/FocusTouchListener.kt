package se.elvivel.android.ui.camera

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPoint
import kotlin.jvm.internal.Ref

/**
 * Pinch zoom and tap-to-focus share one view. zoomOngoing is a shared reference, so a flag set
 * elsewhere is seen here.
 */
class FocusTouchListener(
    private val scaleGestureDetector: ScaleGestureDetector,
    private val zoomOngoing: Ref.BooleanRef,
    private val activity: CameraXActivity,
    private val camera: Camera
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The detector gets every event, including the up that ends a pinch, so its gesture
        // tracking is never cut short.
        scaleGestureDetector.onTouchEvent(event)
        if (!zoomOngoing.element) {
            when(event.action) {
                // Consumed so that the following up event is delivered
                MotionEvent.ACTION_DOWN -> Unit
                // Focus is requested only on an up that does not end a zoom gesture.
                MotionEvent.ACTION_UP -> {
                    val meteringPointFactory = activity.viewBinding.cameraView.meteringPointFactory
                    val point2f = meteringPointFactory.a(event.x, event.y)
                    val meteringPoint = MeteringPoint().apply {
                        a = point2f.x
                        b = point2f.y
                        c = 0.15f
                        d = meteringPointFactory.a
                    }
                    val action = FocusMeteringAction(
                        FocusMeteringAction.Builder(meteringPoint)
                    )
                    camera.c().f(action)
                }
                else -> return false
            }
        } else {
            // Lifting the fingers after a pinch only clears the flag, so a zoom never ends with a
            // refocus.
            if(event.action == MotionEvent.ACTION_UP) {
                zoomOngoing.element = false
            }
        }
        return true

    }
}
