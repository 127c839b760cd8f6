/*
 * Shows each emitted string in a short Snackbar anchored on the message input view.
 */
package se.elvivel.android.ui.chatview

import com.google.android.material.snackbar.Snackbar

class SnackbarObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        Snackbar.make(activity.viewBinding.inputMessage, text, Snackbar.LENGTH_SHORT).show()
    }
}
