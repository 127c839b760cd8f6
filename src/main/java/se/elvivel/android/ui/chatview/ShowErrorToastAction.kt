/*
 * Shows an error message as a toast, the same call ShowToastAction makes.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.showToast

internal class ShowErrorToastAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showToast(message)
    }
}
