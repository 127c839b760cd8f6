/*
 * Shows the given message in an alert dialog over the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.showAlertDialog

internal class ShowAlertDialogAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showAlertDialog(message)
    }
}
