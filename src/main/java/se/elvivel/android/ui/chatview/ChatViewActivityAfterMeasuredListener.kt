/*
 * Sets the input container's width to the message container width of the input message view, once
 * layout has run. It listens for global layout on that view and resizes only after a pass gives it
 * a non-zero size.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import android.view.ViewTreeObserver

import se.elvivel.android.ui.chatview.composemessage.InputMessageView

class ChatViewActivityAfterMeasuredListener(private val view: View, private val activity: ChatViewActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Runs once, as soon as the input view has a measured size
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val inputMessageView = view as InputMessageView

            with(ChatViewActivity) {
                val inputContainer = activity.binding.inputContainer
                val inputContainerParams = activity.binding.inputContainer.layoutParams
                inputContainerParams.width = activity.binding.inputMessageView.messageContainerWidth
                // Reassigning the params makes the container request a new layout pass with the
                // changed width.
                inputContainer.layoutParams = inputContainerParams
            }
        }
    }
}
