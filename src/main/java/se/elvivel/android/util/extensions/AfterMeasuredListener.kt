/*
 * Listener for view-tree global layout passes; the view tree calls onGlobalLayout after each
 * layout.
 */
package se.elvivel.android.util.extensions

import android.view.ViewTreeObserver

class AfterMeasuredListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        throw NullPointerException()
    }

}
