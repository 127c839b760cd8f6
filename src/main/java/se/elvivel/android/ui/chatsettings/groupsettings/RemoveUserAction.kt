/*
 * Asks the activity's member-option view model to remove the user whose id is carried in the
 * captured dialog data.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.ui.common.userprofile.UserProfileViewModel

internal class RemoveUserAction(
        private val activity: GroupSettingsActivity,
        private val data: UserProfileViewModel.RemoveUserDialogData
) : () -> Unit {

    override fun invoke() {
        activity.getMemberOptionViewModel()
                .removeUser(data.userId)
    }
}
