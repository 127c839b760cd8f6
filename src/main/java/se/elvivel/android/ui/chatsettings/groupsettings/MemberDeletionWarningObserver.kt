/*
 * Shows a message dialog warning about member deletion, with the received String formatted into
 * the text. Dismissing it does nothing further.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.showMessageDialog
import se.elvivel.android.R

class MemberDeletionWarningObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.showMessageDialog(
            activity.getString(R.string.warning_member_deletion, p1 as String)
        ) {}
    }
}
