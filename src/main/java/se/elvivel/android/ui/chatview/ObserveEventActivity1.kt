package se.elvivel.android.ui.chatview

import se.mitarix.utils.showToast
import se.mitarix.utils.showToastResId

class ObserveEventActivity1(private val activity: ChatViewActivity) :
    (ChatViewModel.WarningMessage) -> Unit {
    override fun invoke(warning: ChatViewModel.WarningMessage) {
        // The message and the resource are independent; when both are set, two toasts show.
        warning.message?.let { showToast(activity, it) }
        warning.stringResource?.let {
            // Formats only when a parameter is present.
            if (warning.formatParam != null) {
                showToast(activity, String.format(activity.getString(it), warning.formatParam))
            } else {
                activity.showToastResId(it)
            }
        }
    }
}
