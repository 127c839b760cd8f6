/*
 * Shows each emitted string in a message dialog whose callback does nothing.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.showMessageDialog

class ShowMessageDialogObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showMessageDialog(message, {})
    }
}
