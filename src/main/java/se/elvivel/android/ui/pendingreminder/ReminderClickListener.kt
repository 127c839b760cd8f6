/*
 * Click listener for the pending invitation reminder screen, whose fixed action code picks between
 * showing the spam explanation in an alert dialog and closing the activity.
 */
package se.elvivel.android.ui.pendingreminder

import android.view.View
import se.mitarix.utils.showAlertDialog
import se.elvivel.android.R

class ReminderClickListener(private val activity: PendingInvitationReminderActivity, private val reminderAction: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // 0 explains the spam notice, any other value closes the screen
        when (reminderAction) {
            0 -> activity.showAlertDialog(activity.getString(R.string.spam_description))
            else -> activity.finish()
        }
    }
}
