/*
 * Shows each emitted message string as a toast on the chat screen.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.showToast

internal class ToastObserver(private val activity: ChatViewActivity):(String)->Unit{
    override fun invoke(message: String) {
        activity.showToast(message)
    }
}
