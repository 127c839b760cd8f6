/*
 * Turns touches on the record button into view-model actions. A press may start a long-press
 * toward video. A release either stops a running recording or takes a photo, and a release after
 * sliding off the button cancels. The bounds are captured on ACTION_DOWN, and ACTION_MOVE tests
 * the finger against them. The outside flag is reset after every release or cancel.
 */
package se.elvivel.android.ui.camera

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import se.mitarix.utils.livedata.Event

class RecordButtonTouchListener(private val activity: CameraXActivity) : View.OnTouchListener {

    private var bounds: Rect? = null
    private var outside = false

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The bounds are in parent coordinates, so ACTION_MOVE adds view.left and view.top
                // to the view-local event position before testing.
                bounds = Rect(view.left, view.top, view.right, view.bottom)
                activity.viewModel.let {
                    if (it.captureOptions.allowVideoRecording) {
                        it.onRecordButtonActionDown()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                activity.viewModel.apply {
                    if (outside) {
                        cancelRecording()
                    } else {
                        // A finished or absent long-press wait marks a video release, which stops
                        // the timer and recording if a timer exists. A pending wait marks a short
                        // tap, which takes a photo if allowed and cancels the wait.
                        if (
                            longPressDeferred?.isCompleted != false
                            && captureOptions.allowVideoRecording
                        ) {
                            if (timerChannel != null) {
                                stopTimer()
                                recordingEvent.value = Event(false)
                            }
                        } else {
                            if (captureOptions.allowPhoto) {
                                captureEvent.value = Event(Unit)
                            }
                            longPressDeferred?.cancel()
                        }
                    }
                }
                outside = false
            }
            MotionEvent.ACTION_MOVE -> {
                outside = bounds?.contains(view.left + event.x.toInt(), view.top + event.y.toInt()) != true
            }
            MotionEvent.ACTION_CANCEL -> {
                activity.viewModel.cancelRecording()
                outside = false
            }
        }
        return true
    }
}
