package se.elvivel.android.ui.chatview.views

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Consumes every touch, so the audio row's seek bar shows progress but cannot be dragged.
 */
class TouchBlockListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
