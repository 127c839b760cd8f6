/*
 * Turns a view model warning into one or two toasts.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.showToast
import se.mitarix.utils.showToastResId

class WarningMessageObserver(private val activity: ChatViewActivity) :
    (ChatViewModel.WarningMessage) -> Unit {
    override fun invoke(warning: ChatViewModel.WarningMessage) {
        // The plain message and the string resource are handled independently, so a warning that
        // carries both shows two toasts.
        warning.message?.let { activity.showToast(it) }
        warning.stringResource?.let {
            // With a format parameter, the resource text is filled in through String.format;
            // otherwise the resource id is shown as it is.
            if (warning.formatParam != null) {
                activity.showToast(String.format(activity.getString(it), warning.formatParam))
            } else {
                activity.showToastResId(it)
            }
        }
    }
}
