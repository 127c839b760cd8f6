/*
 * Shows the delete-user confirmation for the RemoveUserDialogData's user, with a warning when
 * showWarning is set. On confirmation it hands the whole data back to the activity's removeUser.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.ui.common.userprofile.UserProfileViewModel
import se.elvivel.android.util.extensions.showDeleteUserDialog

class RemoveUserDialogObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val dialogData = p1 as UserProfileViewModel.RemoveUserDialogData
        activity.showDeleteUserDialog(dialogData.user, dialogData.showWarning) {
            activity.removeUser(dialogData)
        }
    }
}
