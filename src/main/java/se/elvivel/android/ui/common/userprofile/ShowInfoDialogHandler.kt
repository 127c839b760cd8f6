/*
 * Shows an informational dialog in the app's alert style and ignores its argument; the positive
 * button goes to a RemindersObserver bound to the activity, the negative one to a
 * DialogActionListener.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R

private class ShowInfoDialogHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        AlertDialog.Builder(activity, R.style.Widget_App_AlertDialog)
            .setMessage(R.string.info_android)
            .setPositiveButton(2131953186, RemindersObserver(activity, 0))
            .setNegativeButton(R.string.cancel_text, DialogActionListener(10))
            .show()
    }
}
