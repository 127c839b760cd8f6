/*
 * Shows the given message as a toast over the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.showToast

internal class ShowToastAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showToast(message)
    }
}
