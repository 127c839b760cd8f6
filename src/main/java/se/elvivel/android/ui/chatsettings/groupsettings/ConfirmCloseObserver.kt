/*
 * Asks the user to confirm closing without saving. The received value is cast to a no-argument
 * function, which runs only if the user presses OK.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.R
import se.mitarix.utils.showConfirmDialogWithOk

class ConfirmCloseObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val attemptClose = p1 as () -> Unit
        activity.showConfirmDialogWithOk(
            activity.getString(R.string.close_without_saving_confirm),
            onPositive = {
                attemptClose.invoke()
            }
        )
    }
}
