/*
 * When invoked, removes the user in the captured dialog data through the activity's member options
 * view model.
 */
package se.elvivel.android.ui.common.userprofile

private class RemoveUserAction(
    private val activity: UserProfileActivity,
    private val data: UserProfileViewModel.RemoveUserDialogData
) : () -> Unit {

    override fun invoke() {
        activity.memberOptionViewModel.removeUser(data.userId)
    }
}
